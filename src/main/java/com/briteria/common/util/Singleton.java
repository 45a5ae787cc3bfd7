package com.briteria.common.util;

/**
 * A {@link Singleton} implementation that allows to customize the instance creation.
 * Singleton class
 */

public abstract class Singleton<T> {

    private T instance;

    /**
     * Retrieves the singleton instance of the wrapped object.
     */
    public final T get() {
        // Locking on this makes create run at most once per holder. A null result is not cached,
        // so create runs again on the next get.
        synchronized(this) {
            if (instance == null) {
                instance = create();
            }
            return instance;
        }
    }

    /**
     * Called to create the internal singleton instance while none has been stored yet.
     */
    protected abstract T create();
}
