/*
 * Shares a web page to a WeChat chat or to Moments. The two public methods differ only in the
 * scene passed to shareWeb. shareWeb builds the message, attaches a downloaded thumbnail when
 * possible and sends the request with the app id from WxPayUtil. makeThumb does blocking network
 * I/O on the calling thread.
 */
package com.lorvilia.caihongtoforcustomer.third;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorvilia.caihongtoforcustomer.util.country.WxPayUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信分享（在子线程中调用：缩略图需要下载）
 */
public class WeiXinShare {
    private static final int THUMB_SIZE = 120;     //缩略图边长

    private Context context;

    public WeiXinShare(Context context, int flag) {
        this.context = context;
    }

    /**分享网页到微信好友*/
    public void shareWebToFriend(String title, String text, String link, String imageUrl) {
        shareWeb(title, text, link, imageUrl, SendMessageToWX.Req.WXSceneSession);
    }

    /**分享网页到朋友圈*/
    public void shareWebToZone(String title, String text, String link, String imageUrl) {
        shareWeb(title, text, link, imageUrl, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void shareWeb(String title, String text, String link, String imageUrl, int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(link));
        msg.title = title;
        msg.description = text;
        msg.thumbData = makeThumb(imageUrl);    //下载失败时不带缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current time gives each request its own transaction tag.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;

        IWXAPI api = WXAPIFactory.createWXAPI(context, WxPayUtil.APP_ID, false);
        api.registerApp(WxPayUtil.APP_ID);
        api.sendReq(req);
    }

    //下载图片并压缩为缩略图
    private byte[] makeThumb(String imageUrl) {
        HttpURLConnection conn = null;
        try {
            // Any failure here, from a bad URL to a 5-second connect or read timeout, lands in the
            // catch and yields null. The share then still goes out, without a thumbnail.
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream returns null for data that is not a decodable image.
            if (bitmap == null) {
                return null;
            }
            // The image is scaled to exactly 120 by 120 whatever its shape, so a 240 by 120 image
            // is squashed horizontally. It is then encoded as JPEG at quality 80.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
