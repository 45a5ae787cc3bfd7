package com.briteria.core.path;

/**
 * the view or fragment that returns a name for track.
 */
public interface NamedSource {

    /**
     * Used by VisitHelper.formatNameWith when the object is in no visit path.
     */
    String getName();
}
