package app.ui.transport;

import app.stop.StopType;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A lambda function that converts a StopType enum to its quoted name string.
 */
public final class QuotedEnumNameAlt implements Function1<StopType, String> {
    public static final QuotedEnumNameAlt INSTANCE = new QuotedEnumNameAlt();

    @Override
    public final String invoke(StopType it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Gives the same output as QuotedEnumName, the constant name in single quotes, e.g. 'X'.
        return "'" + it.name() + "'";
    }
}
