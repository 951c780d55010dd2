/*
 * Measures and empties the app's cache folders: the internal one always, and the external one when
 * external storage is mounted. Sizes are summed recursively over files and printed with one
 * decimal in K, M or G.
 */
package com.priverel.youxianwang.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class CachManager {

    /**
     * Size of the internal cache folder, plus the external one when external storage is mounted,
     * as text such as "0K", "12.5K", "1.2M" or "1.3G".
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * Empties the cache folders; the folders themselves stay.
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        // A null dir, or a null result from listFiles as for a plain file, ends the recursion.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Contents go first because File.delete removes a directory only when it is empty.
            deleteContents(file);
            file.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] files = file.listFiles();
        if (files == null) {
            // listFiles returns null for a plain file, whose length is then its size.
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    //保留一位小数
    private static String getFormatSize(long size) {
        double kiloByte = size / 1024d;
        double megaByte = kiloByte / 1024;
        // For example, 1536000 bytes is 1500 K, about 1.46 M, so it prints "1.5M"; 512 bytes stays
        // below 1 M and prints "0.5K".
        if (megaByte < 1) {
            return format(kiloByte) + "K";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return format(megaByte) + "M";
        }
        return format(gigaByte) + "G";
    }

    private static String format(double value) {
        // stripTrailingZeros drops a ".0", so 2.0 prints as "2"; toPlainString avoids exponent
        // form such as 2E+1 for 20.
        return new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
