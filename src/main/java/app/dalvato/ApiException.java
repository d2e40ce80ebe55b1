/*
 * Exception that wraps a Status and builds its message from the status code and text.
 */
package app.dalvato;

import com.google.android.gms.common.api.Status;

public class ApiException extends Exception {
    @Deprecated
    public final Status status;

    public ApiException(Status status) {
        // A null status message becomes an empty string, so a Status with code 13 and no message
        // yields "13: ".
        super(status.getStatusCode() + ": " + (status.getStatusMessage() == null ? "" : status.getStatusMessage()));
        this.status = status;
    }
}
