/*
 * Null-tolerant string helpers built on hasText, which treats null, whitespace-only text and the
 * literal "null" as absent. When given such values, the helpers return "", null or the input
 * unchanged instead of throwing.
 */
package kr.ixtevio.lib.zoneplayer.util;

public class StringUtils {

    public static boolean containsText(String string, String text) {
        return hasText(string) && hasText(text) &&  string.contains(text);
    }

    public static boolean endsWithText(String string, String text) {
        return hasText(string) && hasText(text) && string.endsWith(text);
    }

    public static boolean equalsTrimmed(String first, String second) {
        // Two nulls count as equal; otherwise whitespace at either end is ignored, so "a " equals
        // " a".
        return (first == null) && (second == null) || (first != null) && (second != null) && first.trim().equals(second.trim());
    }

    public static boolean hasText(String string) {
        // Only the exact string "null" is rejected; " null " still counts as having text.
        return string != null && string.trim().length() > 0 && !string.equals("null");
    }

    public static boolean isBlank(String string) {
        return !hasText(string);
    }

    /**
     * Drops the last character when the string ends with the given suffix.
     */
    public static String removeSuffix(String string, String suffix) {
        return hasText(string) && hasText(suffix) && endsWithText(string, suffix) ? string.substring(0, string.length() - 1) : "";
    }

    public static String replaceSafe(String string, String target, String replacement) {
        return hasText(string) ? string.replace(target, replacement) : "";
    }

    public static boolean startsWithText(String string, String text) {
        return hasText(string) && hasText(text) && string.startsWith(text);
    }

    /**
     * Returns "" for a blank separator, but null when the input is blank or the separator is
     * absent; ("a/b/c", "/") gives "c".
     */
    public static String substringAfterLast(String string, String substring) {
        if (isBlank(substring))
            return "";
        else if (hasText(string)) {
            int i = string.lastIndexOf(substring);
            if (i > -1)
                return string.substring(i + substring.length());
            else
                return null;
        } else
            return null;
    }

    /**
     * Returns the input unchanged when nothing is cut; ("a/b/c", "/") gives "a/b".
     */
    public static String substringBeforeLast(String string, String substring) {
        if (isBlank(substring))
            return string;
        else if (hasText(string)) {
            int i = string.lastIndexOf(substring);
            if (i > -1)
                return string.substring(0, i);
        }
        return string;
    }

    public static String toLowerCaseSafe(String string) {
        return hasText(string) ? string.toLowerCase() : "";
    }

    /**
     * Each suffix is tried against the original input in order, and the first one whose cut
     * changes it under trimmed comparison wins. The cut is made at the last occurrence anywhere in
     * the string, so ("clip.mp4.bak", ".mp4") gives "clip". With no match the input is returned.
     */
    public static String trimSuffixes(String string, String... suffixes) {
        String result = string;
        for (String suffix : suffixes) {
            result = substringBeforeLast(string, suffix);
            if (!equalsTrimmed(result, string))
                break;
        }
        return result;
    }
}
