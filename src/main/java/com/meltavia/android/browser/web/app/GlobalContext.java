package com.meltavia.android.browser.web.app;

import android.content.Context;

import com.briteria.common.base.ServiceContext;
import com.briteria.framework.fs.DirectoryContext;
import com.briteria.framework.fs.DirectoryManager;

/**
 * This context represent a common accessible space for all the actions
 * inside application
 */
public class GlobalContext extends ServiceContext {
    /**
     * The same folder name is used for Glide's disk cache root.
     */
    static final String directoryName = "privacy_browser";
    private DirectoryManager directoryManager = null;
    private static boolean initialized = false;

    static boolean init(Context applicationContext) {
        // Returns early only after a successful setup. A failed setup still publishes the instance
        // but leaves initialized false, so the next call builds a new context.
        if (initialized && instance != null) {
            return true;
        }

        GlobalContext context = new GlobalContext(applicationContext);

        instance = context;
        initialized = context.initDirectories();
        return initialized;
    }

    private GlobalContext(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    public DirectoryManager getDirectoryManager() {
        // Null if directory setup failed.
        return this.directoryManager;
    }

    /**
     * Initialize the directory cfg using the default directory context provider
     *
     * @return true on successful setup; otherwise false.
     */
    private boolean initDirectories() {
        Context context = this.getContext();
        DirectoryContext directoryContext
                = new ApplicationDirectoryContext(context, directoryName);
        DirectoryManager manager = new DirectoryManager(directoryContext);

        // The manager is stored only after init succeeds, so callers never get a half-initialised
        // one.
        if (!manager.init()) {
            return false;
        }

        this.directoryManager = manager;
        return true;
    }
}
