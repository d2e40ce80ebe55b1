/*
 * A DateTimeException subtype built from a message and, optionally, an underlying cause.
 */
package b7;

public final class h_2
    extends org.threeten.bp.DateTimeException
{
    public h_2(final String message) {
        super(message);
    }

    public h_2(final String message, final Throwable cause) {
        super(message, cause);
    }

}
