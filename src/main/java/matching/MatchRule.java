package matching;

/**
 * A message rule: pattern is the regular expression that PatternMatcher tests messages against.
 */
public class MatchRule {
    public String pattern;

    public MatchRule(String pattern) {
        this.pattern = pattern;
    }
}
