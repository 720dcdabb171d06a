package com.example.tjhd.my_activity;

import java.io.File;
import java.text.DecimalFormat;

/** Sizes of files and folders on the device, as text. */
public class FileSizeUtil {
    private FileSizeUtil() {
    }

    /**
     * The size of the file, or of everything in the folder, at the path: "0B" for nothing (or
     * no such path), else in B, KB, MB or GB with up to two decimals ("1.5KB", "2.05MB").
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        return formatFileSize(size(new File(filePath)));
    }

    private static long size(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long total = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                total += size(c);
            }
        }
        return total;
    }

    private static String formatFileSize(long bytes) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024) {
            return df.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "MB";
        }
        return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }
}
