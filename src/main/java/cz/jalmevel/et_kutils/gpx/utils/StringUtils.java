/*
 * String checks and number formatting. Blankness for String trims first, while StringBuilder and
 * StringBuffer count only length; the varargs checks loop with those tests and stop at the first
 * deciding element. Every fmtNumber overload returns "" for null and otherwise formats through a
 * new DecimalFormat for the pattern in the default locale.
 */
package cz.jalmevel.et_kutils.gpx.utils;

import java.text.DecimalFormat;

@Deprecated
public class StringUtils {

    /**
     * At least one integer digit, no grouping, and zero, one or two fixed decimals, so 3.14159
     * gives "3", "3.1" and "3.14".
     */
    public static final String FMT_NUMBER_INT       = "###0";
    public static final String FMT_NUMBER_FLOAT_ONE = "###0.0";
    public static final String FMT_NUMBER_FLOAT     = "###0.00";

    /**
     * With no arguments this gives false, while isAllEmpty and both isAllNotEmpty forms give true.
     */
    public static boolean isOneEmpty(String... string) {
        boolean result = false;
        for (String candidate : string) {
            if (isEmpty(candidate)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isAllEmpty(String... string) {
        boolean result = true;
        for (String candidate : string) {
            if (isNotEmpty(candidate)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * A builder holding only spaces passes here, since builder emptiness does not trim.
     */
    public static boolean isAllNotEmpty(StringBuilder... string) {
        boolean result = true;
        for (StringBuilder candidate : string) {
            if (isEmpty(candidate)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean isAllNotEmpty(String... string) {
        boolean result = true;
        for (String candidate : string) {
            if (isEmpty(candidate)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean isEmpty(String string) {
        return string == null || string.trim().length() == 0;
    }

    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }

    public static boolean isEmpty(StringBuilder string) {
        return string == null || string.length() == 0;
    }

    public static boolean isEmpty(StringBuffer string) {
        return string == null || string.length() == 0;
    }

    public static boolean isNotEmpty(StringBuilder string) {
        return !isEmpty(string);
    }

    public static boolean isNotEmpty(StringBuffer string) {
        return !isEmpty(string);
    }

    public static String trim(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Strips Character.isWhitespace characters from both ends, so "  ab \n" gives "ab" and
     * all-whitespace input gives an empty subsequence; null throws NullPointerException from
     * length().
     */
    public static CharSequence trim(CharSequence charSequence) {
        int l = charSequence.length();
        int off;
        for (off = 0; off < l && Character.isWhitespace(charSequence.charAt(off)); ++off) { }
        while (l > off && Character.isWhitespace(charSequence.charAt(l-1))) { --l; }
        return charSequence.subSequence(off, l);
    }

    /**
     * Returns the toString of the first non-null argument, or "" when all are null.
     */
    public static String nvl(Object... objects) {
        String result = "";
        for (Object object : objects) {
            if (object != null) {
                result = object.toString();
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first non-blank argument untrimmed, so nevl(" ", " a") gives " a"; "" when none
     * qualifies.
     */
    public static String nevl(String... objects) {
        String result = "";
        for (String candidate : objects) {
            if (isNotEmpty(candidate)) {
                result = candidate;
                break;
            }
        }
        return result;
    }

    public static String fmtNumber(Integer number, String pattern) {
        if (number == null) return "";
        return decimalFormat(pattern).format(number);
    }

    public static String fmtNumber(Short number, String pattern) {
        if (number == null) return "";
        return decimalFormat(pattern).format(number);
    }

    public static String fmtNumber(Long number, String pattern) {
        if (number == null) return "";
        return decimalFormat(pattern).format(number);
    }

    public static String fmtNumber(Float number, String pattern) {
        if (number == null) return "";
        return decimalFormat(pattern).format(number);
    }

    public static String fmtNumber(Double number, String pattern) {
        if (number == null) return "";
        return decimalFormat(pattern).format(number);
    }

    /**
     * A new instance on each call, so no formatter is shared between callers or threads.
     */
    public static DecimalFormat decimalFormat(String pattern) {
        return new DecimalFormat(pattern);
    }

    /**
     * Null passes through as null; case mapping uses the default locale.
     */
    public static String toUpperCase(String string) {
        if (string == null) return null;
        return string.toUpperCase();
    }

    public static String toLowerCase(String string) {
        if (string == null) return null;
        return string.toLowerCase();
    }


}
