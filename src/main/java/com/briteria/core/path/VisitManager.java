/*
 * Keeps every live VisitPath in a SparseArray keyed by an increasing id and notifies an optional
 * callback as paths are created and destroyed. A single shared instance is reached through
 * getInstance.
 */
package com.briteria.core.path;

import android.util.SparseArray;

/**
 * save all alive visit paths.
 */
@SuppressWarnings("unused")
public class VisitManager {

    final static int INVALID_ID = -1;

    /**
     * Starts at INVALID_ID so the first pre-increment in createPath gives id 0.
     */
    private int nextId = INVALID_ID;

    private PathLifecycleCallback callback;

    private SparseArray<VisitPath> paths = new SparseArray<>();

    VisitManager() {
    }


    public static VisitManager getInstance() {

        return Holder.INSTANCE;
    }

    public void setLifecycleCallback(PathLifecycleCallback callback) {

        this.callback = callback;
    }


    public VisitPath createPath(PathType type) {

        final int id = ++nextId;

        VisitPath path = new VisitPath(this, id, type);

        paths.put(id, path);

        VLog.logInfo("create path %d, type: %s", id, type);

        if (callback != null) {
            callback.onPathCreated(path);
        }

        return path;
    }

    public void destroyPath(VisitPath path) {

        destroyPathById(path.getPathId());
    }


    public void destroyPathById(int pathId) {

        VisitPath path = paths.get(pathId);
        // An unknown or already removed id is ignored, so the callback fires only once per path.
        if (path != null) {

            paths.remove(pathId);

            VLog.logInfo("destroy path %d", pathId);

            if (callback != null) {
                callback.onPathDestroyed(path);
            }
        }
    }

    public VisitPath getPath(int pathId) {

        return paths.get(pathId);
    }

    public <T> VisitPath findPath(T viewOrFragment) {

        if (paths.size() == 0) {
            return null;
        }

        // SparseArray keeps its keys in ascending order, so the oldest path that contains the
        // object wins.
        for (int i = 0, size = paths.size(); i < size; ++i) {
            VisitPath path = paths.valueAt(i);
            if (path.contains(viewOrFragment)) {
                return path;
            }
        }

        return null;
    }

    private static class Holder {

        /**
         * Built when Holder is first loaded by getInstance; class initialization ensures there is
         * a single instance.
         */
        private static final VisitManager INSTANCE = new VisitManager();
    }

}
