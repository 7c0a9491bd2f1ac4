/*
 * Static emptiness checks over any object; the private constructor throws, so the class is never
 * instantiated.
 */
package com.obrito.sipapp.utils;

import java.util.Collection;

public final class EmptyUtils {

    private EmptyUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * True for null, a text of length 0 and an empty collection.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        // Anything else counts as not empty, including arrays, maps and text made only of spaces.
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
