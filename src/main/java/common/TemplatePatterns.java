package common;

import java.util.regex.Pattern;

/**
 * The pattern matches ${...}. Its lazy group ends at the first closing brace, so "${a}${b}" gives
 * two matches.
 */
public final class TemplatePatterns {
    public static final int PLACEHOLDER_FLAG = 0;

    static {
        // The compiled pattern is not kept
        Pattern.compile("\\$\\{(.*?)\\}");
    }
}
