/*
 * Checks a message against a rule's regular expression, compiled through this matcher's own
 * 100-entry PatternCache; an empty pattern never matches.
 */
package app.regex;

import matching.MatchRule;

import java.util.regex.Matcher;

public final class PatternMatcher {
    public final PatternCache cache = new PatternCache(100);

    public boolean matches(CharSequence message, MatchRule rule, boolean allowPrefixMatch) {
        String pattern = rule.pattern;
        if (pattern.length() == 0) return false;
        Matcher matcher = cache.getPattern(pattern).matcher(message);
        if (matcher.lookingAt()) {
            // For pattern "ab" on "abc" only the prefix matches, so the result is
            // allowPrefixMatch.
            return matcher.matches() || allowPrefixMatch;
        }
        return false;
    }
}
