package com.umeng.socialize.net.dplus.cache;

import java.io.File;

/**
 * Stand-in for the share SDK's cache helper (the SDK is not served by the registry): the app uses
 * it only to delete the entries of its cache folder.
 */
public class DplueCache {
    private DplueCache() {
    }

    /** Deletes the file, or the folder with everything in it; false when something stayed. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteFile(c);
            }
        }
        return file.delete();
    }
}
