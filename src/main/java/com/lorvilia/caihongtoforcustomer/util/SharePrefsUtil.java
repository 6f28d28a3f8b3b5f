/*
 * Typed getters and setters over the private preferences file "config". Each one reopens the file
 * by name, so all of them share one store.
 */
package com.lorvilia.caihongtoforcustomer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置的存取（同一个 SharedPreferences 文件）
 */
public class SharePrefsUtil {
    private static final String FILE_NAME = "config";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key stored with another type throws ClassCastException, so a key written by the
     * long setter must be read with getLongValue.
     */
    public static boolean getValue(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static int getValue(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static long getLongValue(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void putValue(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putValue(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }
}
