/*
 * Null-to-default helpers: unwrap Short and Integer values, using 0 or a given default for null,
 * optionally as a string, plus a first-non-null picker.
 */
package cz.jalmevel.et_kutils.gpx.utils;

@Deprecated
public class NVL {

    public static String shortValueAsString(Short value) {
        return String.valueOf(shortValue(value));
    }

    public static String intValueAsString(Integer value) {
        return String.valueOf(intValue(value));
    }

    public static String intValueAsString(Integer value, int d) {
        return String.valueOf(intValue(value, d));
    }

    public static int shortValue(Short value) {
        return shortValue(value, 0);
    }

    /**
     * Widens to int; null gives d, so shortValue(null, -1) is -1 and shortValueAsString(null) is
     * "0".
     */
    public static int shortValue(Short value, int d) {
        return value == null ? d : value;
    }

    public static int intValue(Integer value) {
        return intValue(value, 0);
    }

    public static int intValue(Integer value, int d) {
        return value == null ? d : value;
    }

    @SafeVarargs
    public static<T> T nvl(T... objects) {
        T result = null;
        for (T object : objects) {
            if (object != null) {
                result = object;
                break;
            }
        }
        return result;
    }
}
