/*
 * Builds a WeChat PayReq from the order number and amount given at construction, signs its fields
 * and hands it to the WeChat app through the open SDK. Call wXPay once the object holds the
 * activity, amount and order number. The payment result comes back through the SDK's callback
 * activity, not from this class.
 */
package com.lorvilia.caihongtoforcustomer.util.country;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 微信支付
 */
public class WxPayUtil {
    public static final String APP_ID = "wx0000000000000000";     //微信开放平台应用 id（占位）
    private static final String PARTNER_ID = "0000000000";        //微信支付商户号（占位）

    private Activity activity;
    private String paySum;      //支付金额，单位为分
    private String orderNum;    //订单号

    public WxPayUtil(Activity activity, String paySum, String orderNum) {
        this.activity = activity;
        this.paySum = paySum;
        this.orderNum = orderNum;
    }

    /**发起微信支付*/
    public void wXPay() {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        // The order number goes out as the prepay id.
        req.prepayId = orderNum;
        // Each request gets a fresh random hex nonce and a timestamp in seconds.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        // The amount travels only in extData and is not among the signed fields.
        req.extData = paySum;

        //按参数名排序后签名
        Map<String, String> params = new TreeMap<>();
        params.put("appid", req.appId);
        params.put("noncestr", req.nonceStr);
        params.put("package", req.packageValue);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("timestamp", req.timeStamp);
        StringBuilder sb = new StringBuilder();
        // TreeMap yields keys in ascending order, so the string reads
        // appid=…&noncestr=…&package=…&partnerid=…&prepayid=…&timestamp=…, with '&' only between
        // pairs.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The sign is the uppercase hex MD5 of that joined string.
        req.sign = md5(sb.toString());

        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
        // The app is registered before every send, with the same app id that WXPayEntryActivity
        // uses to read the result.
        api.registerApp(APP_ID);
        api.sendReq(req);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0–255, so %02X always writes two digits;
                // byte -1 becomes "FF".
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Checked exceptions from getInstance or getBytes are rethrown unchecked, so callers
            // need no try block.
            throw new IllegalStateException(e);
        }
    }
}
