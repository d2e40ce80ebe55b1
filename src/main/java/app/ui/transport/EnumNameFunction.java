package app.ui.transport;

import app.stop.TransportType;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A lambda function that converts a TransportType enum to its name string.
 */
public final class EnumNameFunction implements Function1<TransportType, String> {
    /**
     * One shared instance is enough because the function keeps no state between calls.
     */
    public static final EnumNameFunction INSTANCE = new EnumNameFunction();

    @Override
    public final String invoke(TransportType it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Returns the constant name, so renaming a TransportType constant changes the string.
        return it.name();
    }
}
