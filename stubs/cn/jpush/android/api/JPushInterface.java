// Stand-in for the JPush Android client (cn.jpush.android.api.JPushInterface), which is not served;
// the push service behind it is a server that can't be had. Only the members the app calls.
// It keeps, per app, the tags the service holds, and answers setTags on the main thread as the
// service would: 0 with the tags now held when the device is online, an error code when offline.
package cn.jpush.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class JPushInterface {

    /** Error code when the request can't reach the service. */
    static final int ERROR_NO_NETWORK = 1;

    private static final String TAG = "JPushInterface";
    private static boolean debugMode;
    // the service's side: tags held per app (package name)
    private static final Map<String, Set<String>> heldTags = new HashMap<String, Set<String>>();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    public static void setTags(Context context, Set<String> tags, final TagAliasCallback callback) {
        final String app = context.getPackageName();
        final Set<String> requested = new LinkedHashSet<String>(tags);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        final boolean online = info != null && info.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!online) {
                    if (debugMode) {
                        Log.d(TAG, "setTags failed: no network");
                    }
                    callback.gotResult(ERROR_NO_NETWORK, null, requested);
                    return;
                }
                heldTags.put(app, requested);
                if (debugMode) {
                    Log.d(TAG, "setTags " + requested);
                }
                callback.gotResult(0, null, new LinkedHashSet<String>(requested));
            }
        });
    }

    /** Test-visible: the tags the service holds for the app (empty when none were set). */
    public static Set<String> heldTags(Context context) {
        Set<String> tags = heldTags.get(context.getPackageName());
        return tags == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(tags);
    }
}
