package app.ui.transport;

import app.stop.TransportType;

import q5.l_2;

import u0.w_2;

/**
 * A lambda function that converts a TransportType enum to its name string.
 */
public final class EnumNameFunction extends r5.g_2 implements l_2 {
    /**
     * One shared instance is enough because the function keeps no state between calls.
     */
    public static final EnumNameFunction INSTANCE = new EnumNameFunction();

    public EnumNameFunction() { super(1); }

    @Override
    public final Object k(Object p1) {
        TransportType it = (TransportType) p1;
        w_2.d(it, "it");
        // Returns the constant name, so renaming a TransportType constant changes the string.
        return it.name();
    }
}
