/*
 * Stand-in for com.yanzhenjie.permission.AndPermission: the served versions (1.0.7, 1.1.0, 1.1.2)
 * lack onRequestPermissionsResult and the send-without-callback form this app uses. Only the
 * members called. It asks Android for the permissions, hands the result to the target's methods
 * marked @PermissionYes / @PermissionNo, and its settings dialog opens this app's settings page.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AndPermission {

    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    /** 全部授予时调用 @PermissionYes(requestCode) 方法，否则调用 @PermissionNo(requestCode) 方法 */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Method method : target.getClass().getDeclaredMethods()) {
            PermissionYes yes = method.getAnnotation(PermissionYes.class);
            PermissionNo no = method.getAnnotation(PermissionNo.class);
            if (denied.isEmpty() && yes != null && yes.value() == requestCode) {
                invoke(target, method, granted);
            } else if (!denied.isEmpty() && no != null && no.value() == requestCode) {
                invoke(target, method, denied);
            }
        }
    }

    private static void invoke(Object target, Method method, List<String> permissions) {
        try {
            method.setAccessible(true);
            method.invoke(target, permissions);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    /** 有被拒绝且不再提示（shouldShowRequestPermissionRationale 为 false）的权限 */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!hasPermission(activity, permission)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
        return new SettingDialog(activity, requestCode);
    }

    public static class Request {
        private final Activity activity;
        private int requestCode;
        private String[] permissions;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * The library's send first checks which permissions are still missing, and calls the
         * granted callback straight away when none are. This stub always asks Android through
         * ActivityCompat.requestPermissions, so the outcome comes back only through the activity's
         * onRequestPermissionsResult.
         */
        public void send() {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static class SettingDialog {
        private final Activity activity;
        private final int requestCode;

        SettingDialog(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        public void show() {
            new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle("权限申请失败")
                    .setMessage("您拒绝了必要的权限，请到设置中开启。")
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivityForResult(intent, requestCode);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }
}
