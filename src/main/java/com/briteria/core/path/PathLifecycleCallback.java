/*
 * Notified by VisitManager after a visit path is created or destroyed.
 */
package com.briteria.core.path;

@SuppressWarnings("unused")
public interface PathLifecycleCallback {

    void onPathCreated(VisitPath path);

    void onPathDestroyed(VisitPath path);
}
