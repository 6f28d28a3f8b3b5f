/*
 * Both getters share one lookup over the private file "token", and each key is created
 * independently on its first read.
 */
package com.lorvilia.caihongtoforcustomer.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * aa: 本次安装的id，bb: 会话token；首次使用时生成并保存
 */
public class TokenUtil {
    public static String getAppId(Context context) {
        return get(context, "aa");
    }

    public static String getToken(Context context) {
        return get(context, "bb");
    }

    private static String get(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        String value = sp.getString(key, null);
        if (value == null) {
            // A random UUID with its dashes removed gives 32 hex characters. commit saves it
            // synchronously, so every later read returns the same value.
            value = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(key, value).commit();
        }
        return value;
    }
}
