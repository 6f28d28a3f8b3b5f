/*
 * Posts a link with a title, text and an image through WBAPI. Each call creates a new API object
 * and registers the key on it before sharing.
 */
package com.lorvilia.caihongtoforcustomer.third;

import android.content.Context;

import com.sina.weibo.sdk.openapi.WBAPI;

/**
 * 新浪微博分享
 */
public class WeiBoShare {
    private static final String APP_KEY = "0000000000";    //微博开放平台 appKey（占位）

    private Context context;

    public WeiBoShare(Context context, int flag) {
        this.context = context;
    }

    /**分享网页到微博*/
    public void share(String title, String text, String link, String imageUrl) {
        WBAPI api = new WBAPI(context);
        api.registerApp(APP_KEY);
        api.share(title, text, link, imageUrl);
    }
}
