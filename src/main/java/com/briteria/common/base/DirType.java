/*
 * Lists the directory kinds. value() is the declaration index, so reordering the constants changes
 * the numbers.
 */
package com.briteria.common.base;

/**
 * The kinds of application directory; each name is the directory's name.
 */
public enum DirType {
    log, image, crash, cache, video, news;

    public int value() {
        return ordinal();
    }
}
