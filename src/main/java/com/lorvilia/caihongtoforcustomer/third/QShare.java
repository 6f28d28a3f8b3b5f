/*
 * Shares a titled link with a summary and an image to QQ or Qzone through the Tencent SDK. Both
 * paths build the same Bundle and report through one listener that only logs, so callers get no
 * result back. The context must be an Activity, because each share casts it.
 */
package com.lorvilia.caihongtoforcustomer.third;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * QQ、QQ空间分享
 */
public class QShare {
    private static final String TAG = "QShare";
    private static final String APP_ID = "1000000000";     //QQ 互联 appId（占位）
    private static final int SHARE_TYPE_DEFAULT = 1;       //图文分享

    private Context context;

    public QShare(Context context, int flag) {
        this.context = context;
    }

    /**分享到QQ好友*/
    public void shareToQ(String title, String text, String link, String imageUrl) {
        // A new Tencent instance is created on every share call rather than kept in a field.
        Tencent.createInstance(APP_ID, context).shareToQQ((Activity) context, makeParams(title, text, link, imageUrl), listener);
    }

    /**分享到QQ空间*/
    public void shareToQZone(String title, String text, String link, String imageUrl) {
        Tencent.createInstance(APP_ID, context).shareToQzone((Activity) context, makeParams(title, text, link, imageUrl), listener);
    }

    private Bundle makeParams(String title, String text, String link, String imageUrl) {
        Bundle params = new Bundle();
        // The keys are the SDK's share parameter names; req_type selects image-and-text sharing
        // for both targets.
        params.putInt("req_type", SHARE_TYPE_DEFAULT);
        params.putString("title", title);
        params.putString("summary", text);
        params.putString("targetUrl", link);
        params.putString("imageUrl", imageUrl);
        return params;
    }

    private IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            Log.d(TAG, "分享已交给QQ");
        }

        @Override
        public void onError(String message) {
            Log.d(TAG, "分享失败:" + message);
        }
    };
}
