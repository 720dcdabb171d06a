package com.example.utils;

import com.example.base.Util;

/** What kind of file an address names, by its extension. */
public class FileTypeUtils {
    private FileTypeUtils() {
    }

    /** Whether the address names a picture. */
    public static boolean Image(String url) {
        return url != null && Util.Image(url);
    }

    /** Whether the address names a video. */
    public static boolean MP4(String url) {
        return url != null && Util.MP4(url);
    }
}
