// Stand-in for Alipay's client SDK (com.alipay.sdk.app.PayTask), a billing service this machine
// cannot reach: every payment answers unpaid (6001, cancelled) unless a test set it paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paidForTest = false;

    public PayTask(Activity activity) {
    }

    /** Only tests call this. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (paidForTest && orderInfo != null && orderInfo.contains("out_trade_no=")) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
        }
        return result;
    }
}
