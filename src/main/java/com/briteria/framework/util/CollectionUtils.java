/*
 * Treats a null collection as empty: isEmpty returns true and size returns 0 for null.
 */
package com.briteria.framework.util;

import java.util.Collection;

/**
 * Null-safe collection helpers.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
