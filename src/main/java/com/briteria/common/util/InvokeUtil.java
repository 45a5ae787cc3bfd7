/*
 * Calls a public no-argument method by name through reflection. getMethod also finds inherited
 * public methods, and lookup or invocation failures propagate to the caller.
 */
package com.briteria.common.util;

/**
 * Reflection helpers.
 */
public final class InvokeUtil {

    private InvokeUtil() {
    }

    /** Calls the public no-argument method {@code name} of {@code target}. */
    public static Object invokeMethod(Object target, String name) throws Exception {
        return target.getClass().getMethod(name).invoke(target);
    }
}
