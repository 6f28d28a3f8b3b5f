// Stand-in for the Sina Weibo share SDK (io.github.sinaweibosdk:core), whose registerApp loads an
// ARM-only native library: it hands the share to the Weibo app as an Intent, as the SDK does.
package com.sina.weibo.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class WBAPI {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Context context;
    private String appKey;

    public WBAPI(Context context) {
        this.context = context;
    }

    public void registerApp(String appKey) {
        this.appKey = appKey;
    }

    /** Returns false when the Weibo app cannot take the share. */
    public boolean share(String title, String text, String actionUrl, String imageUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra("appKey", appKey);
        intent.putExtra("title", title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("actionUrl", actionUrl);
        intent.putExtra("imageUrl", imageUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
