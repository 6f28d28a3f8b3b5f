/*
 * Shows the user's share link as text and as a QR code, and a second tap target opens
 * UserInventorActivity. BaseActivity runs initView before initData, so both views are found before
 * the request that fills them is queued. The request sends the two TokenUtil values. Retrofit on
 * Android runs its callbacks on the main thread, which is why the callback can touch views
 * directly.
 */
package com.lorvilia.caihongtoforcustomer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.base.BaseActivity;
import com.lorvilia.caihongtoforcustomer.model.ShareResponse;
import com.lorvilia.caihongtoforcustomer.util.EncodingUtil;
import com.lorvilia.caihongtoforcustomer.util.RetrofitUtil;
import com.lorvilia.caihongtoforcustomer.util.TokenUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 分享到朋友:把用户的分享链接显示成二维码,并进入"我邀请的"列表
 */
public class ShareActivity extends BaseActivity {

    private ImageView qrCodeIV;
    private TextView shareUrlTV;

    @Override
    protected void initView(Bundle savedInstanceState) {
        qrCodeIV = (ImageView) findViewById(R.id.share_qr_code_iv);
        shareUrlTV = (TextView) findViewById(R.id.share_url_tv);
        findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.middle_bar_text)).setText("分享到朋友");
        findViewById(R.id.share_my_invitor_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShareActivity.this, UserInventorActivity.class));
            }
        });
    }

    @Override
    protected void initData() {
        // Each call builds a fresh service. TokenUtil creates and stores both values on first use,
        // so neither is null here.
        RetrofitUtil.initRetrofit().getShareData(TokenUtil.getAppId(this), TokenUtil.getToken(this))
                .enqueue(new Callback<ShareResponse>() {
                    @Override
                    public void onResponse(Call<ShareResponse> call, Response<ShareResponse> response) {
                        // Retrofit gives a null body for a non-2xx reply or an empty one; the
                        // screen then stays blank and shows no message.
                        if (response.body() == null) {
                            return;
                        }
                        // Status 1 is the only success value; any other status shows the reply's
                        // info text as a toast.
                        if (response.body().getStatus() == 1) {
                            String url = response.body().getUrl();
                            shareUrlTV.setText(url);
                            // An encoding failure is only logged, so the link text still shows
                            // while the image stays empty.
                            try {
                                qrCodeIV.setImageBitmap(EncodingUtil.createQRCode(url, 400));
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(ShareActivity.this, response.body().getInfo(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ShareResponse> call, Throwable t) {
                        Toast.makeText(ShareActivity.this, "网络不给力,请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public int setActivityLayout() {
        return R.layout.activity_share;
    }
}
