package app.ui.transport;

import app.stop.StopType;

import q5.l_2;

import u0.w_2;

/**
 * A lambda function that converts a StopType enum to its quoted name string.
 */
public final class QuotedEnumName extends r5.g_2 implements l_2 {
    public static final QuotedEnumName INSTANCE = new QuotedEnumName();

    public QuotedEnumName() { super(1); }

    @Override
    public final Object k(Object p1) {
        StopType it = (StopType) p1;
        w_2.d(it, "it");
        // Wraps the constant name in single quotes: a constant named X yields the string 'X'.
        return "'" + it.name() + "'";
    }
}
