/*
 * Null and emptiness tests for single values and varargs groups. isEmpty(Object) picks the check
 * by runtime type: strings go to StringUtils, then builders, buffers and collections, and anything
 * else counts as empty only when null. Each group method loops over its values with one of these
 * checks and stops at the first value that decides the answer.
 */
package cz.jalmevel.et_kutils.gpx.utils;

import java.util.Collection;

@Deprecated
public class EmptinessChecker {

    public static boolean isEmpty(Collection<?> collection) {
        return (collection == null || collection.isEmpty());
    }

    public static boolean isEmpty(String string) {
        return StringUtils.isEmpty(string);
    }

    public static boolean isEmpty(StringBuilder string) {
        return StringUtils.isEmpty(string);
    }

    public static boolean isEmpty(StringBuffer string) {
        return StringUtils.isEmpty(string);
    }

    /**
     * Strings count as empty when blank after trimming, so " " is empty, while StringBuilder and
     * StringBuffer are empty only at length zero; other types, arrays included, are empty only
     * when null.
     */
    public static boolean isEmpty(Object object) {
        boolean result;
        if (object instanceof String) result = isEmpty((String) object);
        else if (object instanceof StringBuilder) result = isEmpty((StringBuilder) object);
        else if (object instanceof StringBuffer) result = isEmpty((StringBuffer) object);
        else if (object instanceof Collection) result = isEmpty((Collection<?>) object);
        else result = isNull(object);
        return result;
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

    public static boolean isNotNull(Object object) {
        return !isNull(object);
    }

    /**
     * Delegates to the Object overload, so the runtime type decides and a String held in an Object
     * variable is still checked for blankness.
     */
    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }
    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }
    public static boolean isNotEmpty(StringBuilder string) {
        return !isEmpty(string);
    }

    public static boolean isOneNull(Object... objects) {
        boolean result = false;
        for (Object object : objects) {
            if (isNull(object)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isAllNull(Object... objects) {
        boolean result = true;
        for (Object object : objects) {
            if (isNotNull(object)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean isAllNotNull(Object... objects) {
        boolean result = true;
        for (Object object : objects) {
            if (isNull(object)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean isNoneNull(Object... objects) {
        return isAllNotNull(objects);
    }

    /**
     * True as soon as one value is empty; with no arguments the loop never runs and the result is
     * false.
     */
    public static boolean isOneEmpty(Object... objects) {
        boolean result = false;
        for (Object object : objects) {
            if (isEmpty(object)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Negation of isAllEmpty, so with no arguments this gives false.
     */
    public static boolean isOneNotEmpty(Object... objects) {
        return !(isAllEmpty(objects));
    }

    /**
     * With no arguments this returns true, as isAllNull and isAllNotEmpty also do.
     */
    public static boolean isAllEmpty(Object... objects) {
        boolean result = true;
        for (Object object : objects) {
            if (isNotEmpty(object)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean isAllNotEmpty(Object... objects) {
        boolean result = true;
        for (Object object : objects) {
            if (isEmpty(object)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean isNoneEmpty(Object... objects) {
        return isAllNotEmpty(objects);
    }

    /**
     * One-argument form, the same as isNull.
     */
    public static boolean isAllNull(Object object) {
        return isNull(object);
    }

    public static boolean isNull(Object object) {
        return object == null;
    }
}
