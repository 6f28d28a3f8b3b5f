/*
 * Sums and deletes the files under the app's internal and external cache directories. A missing
 * external cache (null) counts as zero and is skipped.
 */
package com.lorvilia.caihongtoforcustomer.util;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存(内部缓存目录和外部缓存目录)的大小计算与清除
 */
public class DataCleanUtil {

    //缓存总大小,如 "0MB"、"1.5MB"
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        size += getFolderSize(context.getExternalCacheDir());
        // Rounded to one decimal: 1,572,864 bytes gives 15 tenths, so "1.5MB". 2,097,152 gives
        // 2.0, which the whole-number branch prints as "2MB"; 0 bytes gives "0MB".
        double mb = Math.round(size * 10.0 / (1024 * 1024)) / 10.0;
        return (mb == (long) mb ? String.valueOf((long) mb) : String.valueOf(mb)) + "MB";
    }

    //清除内部和外部缓存目录下的内容
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    private static void deleteDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Children are emptied before delete, because File.delete fails on a non-empty
            // directory. The top cache directory itself is kept.
            deleteDir(file);
            file.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }
}
