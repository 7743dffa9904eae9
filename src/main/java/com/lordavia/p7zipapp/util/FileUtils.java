package com.lordavia.p7zipapp.util;

import java.io.File;

/**
 * File operations used by the explorer and the cache.
 */
public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it; returns whether the file itself went.
     */
    public static boolean delete(File file) {
        if (file.isDirectory()) {
            // listFiles gives null when the folder can't be listed. The folder's own delete then
            // fails unless it is empty.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children's results are ignored. Any child left behind makes the folder's own
                    // delete fail.
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Renames a file within its parent folder.
     */
    public static boolean rename(File file, String newName) {
        return file.renameTo(new File(file.getParentFile(), newName));
    }

    /**
     * Size in bytes of a file, or the total of all files under a folder.
     */
    public static long getFileSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Folders that can't be listed add 0.
                size += getFileSize(child);
            }
        }
        return size;
    }
}
