/*
 * Starts an Alipay payment for an order. On the main thread it then either opens the order page in
 * the given WebView or shows a toast.
 */
package com.lorvilia.caihongtoforcustomer.util;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

/**
 * 支付宝支付
 */
public class AlipayUtil {
    private static final String PAY_SUCCESS = "9000";  //支付成功的状态码

    private Activity activity;
    private WebView webView;

    public AlipayUtil(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * 发起支付
     * @param orderNum 订单号
     * @param sum 金额，单位为元
     */
    public void pay(String orderNum, String sum) {
        // For example, pay("A1", "12.50") sends out_trade_no=A1&total_amount=12.50 with the fixed
        // subject.
        final String orderInfo = "out_trade_no=" + orderNum + "&total_amount=" + sum + "&subject=旅游订单";
        //支付是耗时操作，放到子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                // payV2 blocks until the payment flow ends, which is why it runs off the main
                // thread. The WebView and Toast work then has to hop back through runOnUiThread.
                final Map<String, String> result = payTask.payV2(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(result.get("resultStatus"));
                    }
                });
            }
        }).start();
    }

    //主线程处理支付结果
    private void showResult(String resultStatus) {
        // Calling equals on the constant keeps a missing resultStatus (null) on the toast branch
        // instead of throwing.
        if (PAY_SUCCESS.equals(resultStatus)) {   //支付成功，打开订单页面
            webView.loadUrl("http://www.travel-app.example/user/order?aa=" + TokenUtil.getAppId(activity)
                    + "&bb=" + TokenUtil.getToken(activity) + "&env=ios");
        } else {
            Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
        }
    }
}
