/*
 * Process-wide ServiceContext that owns the app's DirectoryManager, built over an
 * ApplicationDirectoryContext named privacy_browser. init creates the instance, publishes it in
 * the inherited static instance field, then sets up directories; later calls return true at once
 * after a successful init.
 */
package com.zalvilor.android.browser.app;

import android.content.Context;

import com.briteria.common.base.ServiceContext;
import com.briteria.framework.fs.DirectoryManager;

public class GlobalContext extends ServiceContext {

     private DirectoryManager directoryManager = null;
    public static final String directoryName = "privacy_browser";
    public static boolean initialized;

    public static boolean init(Context context) {
        // A failed init leaves initialized false, so the next call builds a new instance and
        // retries.
        if (initialized && instance != null) {
            return true;
        }

        GlobalContext globalContext = new GlobalContext(context);
        // Published before directory setup, so after a failure instance is still set while
        // getDirectoryManager returns null.
        instance = globalContext;
        initialized = globalContext.initDirectories();
        return initialized;
    }

    private GlobalContext(Context context) {
        super(context);
    }

    @Override
    public DirectoryManager getDirectoryManager() {
        return directoryManager;
    }

    private boolean initDirectories() {
        Context context = getContext();
        DirectoryManager manager = new DirectoryManager(new ApplicationDirectoryContext(context, directoryName));
        // On failure directoryManager stays null.
        if (!manager.init())
            return false;
        directoryManager = manager;
        return true;
    }
}
