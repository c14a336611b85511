/*
 * Stand-in for the host platform's QFilter, written from its callers: one condition on a property
 * path, with the compare operator "=", "in" (value is a collection) or "like" (SQL % wildcards).
 * QueryServiceHelper's stand-in reads the path's values and asks test() of each.
 */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.regex.Pattern;

public class QFilter {

    private final String property;
    private final String compareOperator;
    private final Object value;

    public QFilter(String property, String compareOperator, Object value) {
        this.property = property;
        this.compareOperator = compareOperator;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    /** Whether a stored value, given as its text, meets this condition. Values compare by their text. */
    public boolean test(String text) {
        switch (compareOperator) {
            case "=":
                return text.equals(String.valueOf(value));
            case "in":
                for (Object candidate : (Collection<?>) value) {
                    if (text.equals(String.valueOf(candidate))) {
                        return true;
                    }
                }
                return false;
            case "like":
                StringBuilder regex = new StringBuilder();
                for (String piece : String.valueOf(value).split("%", -1)) {
                    regex.append(regex.length() == 0 ? "" : ".*").append(Pattern.quote(piece));
                }
                return text.matches(regex.toString());
            default:
                throw new UnsupportedOperationException(
                        "compare operator not in the stand-in: " + compareOperator);
        }
    }
}
