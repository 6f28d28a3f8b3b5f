/*
 * A started service that, while alive, listens for connectivity changes and shows a toast whenever
 * a change leaves no connected network. It offers no binding.
 */
package com.lorvilia.caihongtoforcustomer.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.widget.Toast;

/**
 * 网络监听服务：网络连接断开时提示用户
 */
public class NetworkWatchService extends Service {

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every connectivity broadcast triggers a fresh check; a reconnect passes silently.
            if (!NetworkUtils.isAvailable(context)) {
                Toast.makeText(context, "网络连接已断开", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered here and unregistered in onDestroy, which ties its lifetime
        // to the service's.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
