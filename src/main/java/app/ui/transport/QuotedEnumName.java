package app.ui.transport;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A lambda function that converts an enum constant (StopType, PathStep) to its quoted name string.
 */
public final class QuotedEnumName implements Function1<Enum<?>, String> {
    public static final QuotedEnumName INSTANCE = new QuotedEnumName();

    @Override
    public final String invoke(Enum<?> it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Wraps the constant name in single quotes: a constant named X yields the string 'X'.
        return "'" + it.name() + "'";
    }
}
