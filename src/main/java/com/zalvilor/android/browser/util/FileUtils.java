/*
 * Whole-file text IO in UTF-8. Reading reports every failure as null; writing creates missing
 * parent directories, replaces any existing content and only logs failures, so neither method
 * throws IOException to its caller.
 */
package com.zalvilor.android.browser.util;

import com.briteria.framework.log.NLog;
import com.briteria.framework.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes whole text files.
 */
public class FileUtils {

    /** @return the file's text, or null when there is no such file */
    public static String readFile(String path) {
        // A directory or a missing path is rejected here, before any stream is opened, so only
        // regular files are read.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return IOUtils.readString(in, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public static void writeFile(String path, String content) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            // Opened without append, FileOutputStream truncates an existing file, so the new
            // content replaces the old rather than extending it.
            out = new FileOutputStream(file);
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            NLog.printStackTrace(e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
}
