/*
 * Supplies DirectoryManager with a Context, the name of the root directory, and the tree of
 * Directory objects that a subclass builds in createDirectories.
 */
package com.briteria.framework.fs;

import android.content.Context;

import java.util.Collection;

/**
 * Names the root directory of an application and the directories to create below it.
 */
public abstract class DirectoryContext {

    private final Context context;
    private final String rootName;

    protected DirectoryContext(Context context, String rootName) {
        this.context = context;
        this.rootName = rootName;
    }

    /**
     * Called on each DirectoryManager.init; a null result means there are no subdirectories.
     */
    protected abstract Collection<Directory> createDirectories();

    Context getContext() {
        return context;
    }

    String getRootName() {
        return rootName;
    }
}
