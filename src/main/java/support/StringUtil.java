/*
 * Three joins: concat appends all parts in order, appendSeparator returns a builder holding text
 * then separator for more appends, and concatWithSeparator returns text plus separator.
 */
package support;

/**
 * Joins strings for SQL fragments and titles.
 */
public class StringUtil {

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static StringBuilder appendSeparator(String text, String separator) {
        return new StringBuilder(text).append(separator);
    }

    public static String concatWithSeparator(String text, String separator) {
        return text.concat(separator);
    }
}
