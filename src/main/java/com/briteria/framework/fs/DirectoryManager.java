/*
 * Builds the directory tree described by a DirectoryContext. The root goes on external storage
 * when it is mounted, and otherwise in the app's files directory. init creates the root, then
 * create walks the tree depth-first: it makes each directory, prunes expired files from auto-clean
 * ones, and recurses into the children. The first directory that cannot be made stops the walk,
 * and init returns false.
 */
package com.briteria.framework.fs;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Collection;

/**
 * Creates a {@link DirectoryContext}'s directories under its root on external storage (or in the
 * app's files directory when external storage is not mounted) and removes expired files from the
 * auto-cleaned ones.
 */
public class DirectoryManager {

    private final DirectoryContext directoryContext;

    public DirectoryManager(DirectoryContext directoryContext) {
        this.directoryContext = directoryContext;
    }

    /**
     * @return false when a directory could not be created
     */
    public boolean init() {
        Context context = directoryContext.getContext();
        File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        File root = new File(base, directoryContext.getRootName());
        return makeDir(root) && create(root, directoryContext.createDirectories());
    }

    private boolean create(File parent, Collection<Directory> directories) {
        if (directories == null) {
            return true;
        }
        // Taken once per level, so all files in a level are aged against the same instant.
        long now = System.currentTimeMillis();
        for (Directory directory : directories) {
            File dir = new File(parent, directory.getName());
            if (!makeDir(dir)) {
                return false;
            }
            if (directory.isAutoClean()) {
                File[] files = dir.listFiles();
                // listFiles returns null on an I/O error or when the path is not a directory; the
                // empty array then skips cleaning.
                for (File file : files == null ? new File[0] : files) {
                    // Only plain files are removed; subdirectories are kept. For example, an
                    // expireTime of 86400000 deletes a file last modified 25 hours ago and keeps
                    // one from 23 hours ago. A failed delete is ignored.
                    if (file.isFile() && now - file.lastModified() > directory.getExpireTime()) {
                        file.delete();
                    }
                }
            }
            if (!create(dir, directory.getChildren())) {
                return false;
            }
        }
        return true;
    }

    private static boolean makeDir(File dir) {
        // An existing directory counts as success, and mkdirs also creates any missing parents.
        return dir.isDirectory() || dir.mkdirs();
    }
}
