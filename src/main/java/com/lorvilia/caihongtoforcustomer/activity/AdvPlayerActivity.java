/*
 * Shows a splash advert with a five-second countdown, then opens the next screen. initData starts
 * a background thread that downloads an image into app storage. The main-thread handler then
 * displays the saved file after both a successful and a failed download, so a file left from an
 * earlier run can still appear. Each TICKER message decrements the count, redraws and reanimates
 * the label, and schedules the next tick a second later. When the count reaches zero, getCount
 * starts the main or guide screen and finishes. onDestroy clears pending messages so the countdown
 * stops.
 */
package com.lorvilia.caihongtoforcustomer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.base.BaseActivity;
import com.lorvilia.caihongtoforcustomer.util.LoginedUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdvPlayerActivity extends BaseActivity{

    private static final int TICKER = 0;
    private static final int LOAD_SUCCESS = 1;
    private static final int LOAD_ERROR = 2;
    private GifView mGifView;
    private Animation animation;//渐变动画
    private TextView textView;
    private int mGuideSwitch;

    /**
     * Seconds left. The first TICKER fires one second after initData and shows 4, so ticks show 4,
     * 3, 2, 1, and the fifth tick, about five seconds in, reaches zero and leaves.
     */
    private int count = 5;

    /**
     * Created during construction on the main thread, so messages sent from the download thread
     * are handled there and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case TICKER:
                    textView.setText(getCount() + "");
                    // The next tick is queued before animating, so the chain keeps going until
                    // onDestroy removes it. The label shows getCount's return, which has already
                    // been decremented.
                    handler.sendEmptyMessageDelayed(TICKER, 1000);//发送TICKER消息，切换当前时间
                    animation.reset();
                    textView.startAnimation(animation);//开始动画
                    break;
                case LOAD_SUCCESS:
                    showGif();
                    break;
                // Both outcomes try the saved file. After a failed download this shows a file from
                // a previous run, or a toast if none exists.
                case LOAD_ERROR:
                    showGif();
                    break;

            }

        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        mGifView = (GifView) findViewById(R.id.adv_gif_view);
        textView = (TextView) findViewById(R.id.textView);
        SharedPreferences sp = getSharedPreferences("guideswitch", MODE_PRIVATE);
        // The default of zero means the guide has not been shown yet. getCount stores 5 once it
        // routes to the guide, so later launches skip it.
        mGuideSwitch = sp.getInt("guide",0);

    }

    @Override
    protected void initData() {
        loadeImageAdv();
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();//屏幕的宽度
        int screenHeigth = getWindowManager().getDefaultDisplay().getHeight();//屏幕的高度
        // 显示尺寸，在setGifImage前设置
        mGifView.setShowDimension(screenWidth, screenHeigth);
        // 显示类型，在setGifImage前设置
        mGifView.setGifImageType(GifView.GifImageType.COVER);//以Gif图片填充屏幕。
        animation = AnimationUtils.loadAnimation(this, R.anim.animation_text);
        textView.startAnimation(animation);
        // Starts the countdown while the download thread from loadeImageAdv runs alongside it.
        handler.sendEmptyMessageDelayed(TICKER,1000);

    }



    private void loadeImageAdv() {
        new Thread(new Runnable() {//子线程异步加载图片广告
            @Override
            public void run() {
                getPicture();
            }
        }).start();//开启线程
    }



    /**
     * 获取倒计时时间
     *
     * @return
     */
    private int getCount() {
        count--;

        if (count == 0) {
            Intent intent = new Intent();

            // A logged-in user goes to the main screen. Otherwise the guide opens only while the
            // stored flag is still zero.
            if(LoginedUtil.getLoginedStatus(AdvPlayerActivity.this)) {
                intent.setClass(AdvPlayerActivity.this, MainActivity.class);
            }else if(mGuideSwitch==0){
                intent.setClass(AdvPlayerActivity.this, GuideActivity.class);
                SharedPreferences sp = getSharedPreferences("guideswitch", MODE_PRIVATE);
                SharedPreferences.Editor editor=sp.edit();
                editor.putInt("guide", 5);
                // commit writes synchronously, so the flag is saved before this activity finishes.
                editor.commit();
            }else{
                intent.setClass(AdvPlayerActivity.this, MainActivity.class);
            }
            startActivity(intent);
            finish();
        }
        return count;

    }




    private void showGif() {


        // Same file name the download writes to. The image is always read from app-private
        // storage, never straight from the network.
        File img = new File(getFilesDir(), "ad_pic.jpg");
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(img);
            mGifView.setGifImage(fileInputStream);

        } catch (FileNotFoundException e) {
            Toast.makeText(this,"网络异常，加载图片失败！",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 此方法，请在子线程中调用
     */
    private void getPicture() {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL url = new URL("http://img3.3lian.com/2006/013/08/20051105155416881.gif");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            // Only an HTTP 200 response is saved. Any other status sends no message, so showGif is
            // not called in that case.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {//获取成功
                in = connection.getInputStream();
                File img = new File(getFilesDir(), "ad_pic.jpg");
                out = new FileOutputStream(img);
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while((len = in.read(buffer)) !=-1){
                    out.write(buffer,0,len);
                }
                out.flush();
                // Sent from the worker thread; the handler then runs showGif on the main thread.
                handler.sendEmptyMessage(LOAD_SUCCESS);
            }

        } catch (Exception e) {
            handler.sendEmptyMessage(LOAD_ERROR);
            e.printStackTrace();
        }finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out !=null) {
                    out.close();
                }
            } catch (Exception e) {
                // A failure while closing also sends LOAD_ERROR, so showGif can run twice for one
                // download.
                handler.sendEmptyMessage(LOAD_ERROR);
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes all pending messages, including the next TICKER, so getCount cannot
        // start another screen after this one is gone.
        handler.removeCallbacksAndMessages(null);   //离开页面后停止倒计时
    }

    @Override
    public int setActivityLayout() {
        return R.layout.activity_adv_player;

    }

}
