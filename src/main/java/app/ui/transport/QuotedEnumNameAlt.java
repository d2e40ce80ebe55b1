package app.ui.transport;

import app.stop.StopType;

import q5.l_2;

import u0.w_2;

/**
 * A lambda function that converts a StopType enum to its quoted name string.
 */
public final class QuotedEnumNameAlt extends r5.g_2 implements l_2 {
    public static final QuotedEnumNameAlt INSTANCE = new QuotedEnumNameAlt();

    public QuotedEnumNameAlt() { super(1); }

    @Override
    public final Object k(Object p1) {
        StopType it = (StopType) p1;
        w_2.d(it, "it");
        // Gives the same output as QuotedEnumName, the constant name in single quotes, e.g. 'X'.
        return "'" + it.name() + "'";
    }
}
