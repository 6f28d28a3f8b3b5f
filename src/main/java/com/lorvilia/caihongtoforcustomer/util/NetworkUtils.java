/*
 * Starts NetworkWatchService and checks connectivity. isAvailable, used by that service's
 * receiver, is false when there is no active network or when it is not yet connected.
 */
package com.lorvilia.caihongtoforcustomer.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetworkUtils {

    /**
     * 启动网络监听服务
     */
    public static void startNetService(Context context) {
        context.startService(new Intent(context, NetworkWatchService.class));
    }

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
