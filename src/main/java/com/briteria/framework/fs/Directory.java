/*
 * Describes one directory for DirectoryManager: its name, its child directories, and whether files
 * older than expireTime are deleted when the manager initializes. The getters are package-private,
 * so only DirectoryManager reads them.
 */
package com.briteria.framework.fs;

import java.util.Collection;

/**
 * A named directory below a {@link DirectoryContext}'s root, with optional children and, for cache
 * directories, an age after which its files are removed.
 */
public class Directory {

    private final String name;
    /**
     * May be null, which DirectoryManager treats as having no children.
     */
    private final Collection<Directory> children;
    private int type;
    private boolean autoClean;
    /**
     * The age limit in milliseconds, compared against the current time minus a file's
     * lastModified. With autoClean on, a value of 0 deletes every file whose timestamp is in the
     * past.
     */
    private long expireTime;

    public Directory(String name, Collection<Directory> children) {
        this.name = name;
        this.children = children;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAutoClean(boolean autoClean) {
        this.autoClean = autoClean;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    String getName() {
        return name;
    }

    Collection<Directory> getChildren() {
        return children;
    }

    boolean isAutoClean() {
        return autoClean;
    }

    long getExpireTime() {
        return expireTime;
    }
}
