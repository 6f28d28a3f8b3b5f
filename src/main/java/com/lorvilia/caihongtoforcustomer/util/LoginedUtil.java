/*
 * Stores one boolean under the key isLogined in the private preferences file "logined". It reads
 * as false until something saves a value.
 */
package com.lorvilia.caihongtoforcustomer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录状态保存在本地
 */
public class LoginedUtil {

    public static boolean getLoginedStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences("logined", Context.MODE_PRIVATE);
        return sp.getBoolean("isLogined", false);
    }

    public static void saveLoginedStatus(Context context, boolean isLogined) {
        SharedPreferences sp = context.getSharedPreferences("logined", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isLogined", isLogined);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();
    }
}
