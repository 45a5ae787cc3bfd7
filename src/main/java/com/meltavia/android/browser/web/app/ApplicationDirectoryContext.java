/*
 * Supplies the fixed set of subdirectories that the DirectoryContext base sets up under the given
 * directory name, one per listed DirType. Only the cache directory is marked for automatic
 * cleaning with an expiry.
 */
package com.meltavia.android.browser.web.app;

import android.content.Context;

import com.briteria.common.base.DirType;
import com.briteria.framework.fs.Directory;
import com.briteria.framework.fs.DirectoryContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ApplicationDirectoryContext extends DirectoryContext {

    public ApplicationDirectoryContext(Context context, String dirName) {
        super(context, dirName);
    }

    @Override
    protected Collection<Directory> createDirectories() {
        // Six entries are added in the order of the add calls below, and each is built by
        // createDirectory.
        List<Directory> list = new ArrayList();
        list.add(createDirectory(DirType.log));
        list.add(createDirectory(DirType.image));
        list.add(createDirectory(DirType.crash));
        list.add(createDirectory(DirType.cache));
        list.add(createDirectory(DirType.video));
        list.add(createDirectory(DirType.news));
        return list;
    }

    private Directory createDirectory(DirType type) {
        // The enum's toString becomes the directory name and its value() becomes the type code,
        // while the second constructor argument is left null.
        Directory directory = new Directory(type.toString(), null);
        directory.setType(type.value());

        // The other five types get no auto-clean flag or expiry here.
        if (type.equals(DirType.cache)) {
            directory.setAutoClean(true);
            // one day in milliseconds
            directory.setExpireTime(86400000L);
        }
        return directory;
    }
}
