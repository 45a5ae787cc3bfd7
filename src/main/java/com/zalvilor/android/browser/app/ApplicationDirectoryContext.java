/*
 * Supplies the storage layout for the app's files. createDirectories returns one Directory per
 * DirType in a fixed order: log, image, crash, cache, video, news. Each is named by its type's
 * string form and tagged with its type value. Only the cache entry gets automatic cleaning with an
 * expiry.
 */
package com.zalvilor.android.browser.app;

import android.content.Context;

import com.briteria.common.base.DirType;
import com.briteria.framework.fs.Directory;
import com.briteria.framework.fs.DirectoryContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ApplicationDirectoryContext extends DirectoryContext {

    /**
     * Package-private, so only code in this package builds it; GlobalContext passes its directory
     * name here.
     */
    ApplicationDirectoryContext(Context context, String name) {
        super(context, name);
    }

    @Override
    protected Collection<Directory> createDirectories() {
        List<Directory> list = new ArrayList<>();
        list.add(createDirectory(DirType.log));
        list.add(createDirectory(DirType.image));
        list.add(createDirectory(DirType.crash));
        list.add(createDirectory(DirType.cache));
        list.add(createDirectory(DirType.video));
        list.add(createDirectory(DirType.news));
        return list;
    }

    private Directory createDirectory(DirType type) {
        Directory directory;
        directory = new Directory(type.toString(), null);
        directory.setType(type.value());
        // cache files expire after one day
        if (type.equals(DirType.cache)) {
            directory.setAutoClean(true);
            // 86400000 ms is 24 × 60 × 60 × 1000 ms.
            directory.setExpireTime(86400000L);
        }
        return directory;
    }
}
