/*
 * Holds the application Context and a subclass-supplied DirectoryManager behind a static instance.
 * A subclass has to assign that instance; until it does, getInstance returns null.
 */
package com.briteria.common.base;

import android.content.Context;

import com.briteria.framework.fs.DirectoryManager;

/**
 * The process-wide context of an application: its application Context and its directories. A
 * subclass creates the one instance.
 */
public abstract class ServiceContext {

    protected static ServiceContext instance;

    private final Context context;

    protected ServiceContext(Context context) {
        // Keeps the application context rather than the one passed in, so an activity given here
        // is not retained.
        this.context = context.getApplicationContext();
    }

    public static ServiceContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public abstract DirectoryManager getDirectoryManager();
}
