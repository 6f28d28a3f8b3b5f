/*
 * Receives the WeChat pay result: onCreate hands the start intent to the SDK, which calls back
 * onReq or onResp. A pay response opens MainActivity with FROM set to "wxPay" and closes this
 * screen.
 */
package com.lorvilia.caihongtoforcustomer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorvilia.caihongtoforcustomer.activity.MainActivity;
import com.lorvilia.caihongtoforcustomer.util.country.WxPayUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same app id that WxPayUtil registered when sending the request.
        api = WXAPIFactory.createWXAPI(this, WxPayUtil.APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {   //支付结果，打开订单页面
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("FROM", "wxPay");
            startActivity(intent);
            // Finishing removes this screen, so back does not return to it.
            finish();
        }
    }
}
