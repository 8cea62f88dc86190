package print.io;

import android.util.Patterns;

public class StringUtils {

    /** Checks if the string is {@code null} or zero length */
    public static boolean isEmpty(String str) { return (str == null) || (str.length() == 0); }

    /** Checks if the string is not {@code null} and is not zero length */
    public static boolean isNotEmpty(String str) { return !isEmpty(str); }

    /** Checks if the string is {@code null}, zero length or only whitespace */
    public static boolean isBlank(String str) {
        // Uses Character.isWhitespace. For example, " \t\n" counts as blank.
        int len;
        if (str == null || (len = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Checks if the string is not {@code null} and is not zero length and not only whitespace */
    public static boolean isNotBlank(String str) { return !isBlank(str); }

    /**
     * Null passes through unchanged. Case mapping uses the default locale, so results depend on
     * the device language.
     */
    public static String toUpperCase(String str) {
        if (str != null) {
            return str.toUpperCase();
        }
        return null;
    }

    public static String toLowerCase(String str) {
        if (str != null) {
            return str.toLowerCase();
        }
        return null;
    }

    /**
     * Null passes through unchanged. Otherwise leading and trailing characters up to U+0020 are
     * removed.
     */
    public static String trim(String str) {
        if (str != null) {
            return str.trim();
        }
        return null;
    }

    /**
     * Null passes through unchanged. The first letter of each word is upper-cased, the rest is
     * kept, e.g. "united states" gives "United States".
     */
    public static String capitalize(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str);
        for (int i = 0; i < sb.length(); i++) {
            if (i == 0 || Character.isWhitespace(sb.charAt(i - 1))) {
                sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * value must not be null. The whole string must match, not just a part of it.
     */
    public static boolean isWebUrl(String value) {
        return Patterns.WEB_URL.matcher(value).matches();
    }

}
