/*
 * Reads this package's versionCode from PackageManager and returns 0 if the package lookup fails.
 */
package com.lorvilia.caihongtoforcustomer.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本更新相关
 */
public class UpDateUtil {

    /** 获取本应用的版本号 */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
