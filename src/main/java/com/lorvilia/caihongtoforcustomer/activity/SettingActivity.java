/*
 * Settings screen that toggles push notifications through JPush tags, shows and clears cache,
 * opens the share and about screens, and logs out after confirmation. The switch state is mirrored
 * in the "jpushtag" preferences under "canpush" (default true). The switch listener sends a tag
 * only when the new state differs from the saved one, and the tag callback saves the confirmed
 * state or resets the switch on failure. Logout uses the app id and token read in initData, clears
 * the logged-in flag and opens MainActivity with an "isLogout" extra.
 */
package com.lorvilia.caihongtoforcustomer.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.base.BaseActivity;
import com.lorvilia.caihongtoforcustomer.model.LoginOutResponse;
import com.lorvilia.caihongtoforcustomer.util.DataCleanUtil;
import com.lorvilia.caihongtoforcustomer.util.LoginedUtil;
import com.lorvilia.caihongtoforcustomer.util.RetrofitUtil;
import com.lorvilia.caihongtoforcustomer.util.TokenUtil;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Appended to the app files directory to form one of the two web cache folders removed by
     * cleanWebViewCache.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";//APP缓存的子目录

    private Switch informSwith;
    private LinearLayout cleanCacheLL;
    private LinearLayout shareLL;
    private LinearLayout aboutUsLL;
    private TextView cacheSizeTV;
    private Button exitButton;

    /**
     * Reused for every tag request; setJpushTag clears it first so exactly one tag, "open" or
     * "close", is sent each time.
     */
    private Set<String> sets = new LinkedHashSet<>();

    private String token;
    private String appId;

    @Override
    protected void initView(Bundle savedInstanceState) {
        informSwith = (Switch)findViewById(R.id.setting_inform_switch);
        cleanCacheLL = (LinearLayout)findViewById(R.id.setting_clean_cache_ll);
        shareLL = (LinearLayout)findViewById(R.id.setting_share_ll);
        aboutUsLL = (LinearLayout)findViewById(R.id.setting_about_lorvilia);
        cacheSizeTV = (TextView)findViewById(R.id.setting_cache_size_tv);
        exitButton = (Button)findViewById(R.id.setting_exit_account_btn);

        cleanCacheLL.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        shareLL.setOnClickListener(this);
        aboutUsLL.setOnClickListener(this);

        initTitleBar();
        initSwitchClick();
    }

    private void initTitleBar(){
        findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.finish();
            }
        });
        ((TextView)findViewById(R.id.middle_bar_text)).setText("设置");
    }

    //初始化switch 开关的点击事件
    private void initSwitchClick(){

        // The switch is set from the saved preference before its listener is attached, so this
        // initial setChecked sends no tag request.
        if(getPushTagFromSP()){
            informSwith.setChecked(true);
        }else {
            informSwith.setChecked(false);
        }

        informSwith.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == getPushTagFromSP()) {     //与已保存状态相同(失败后恢复开关)时不再请求
                    return;
                }
                // Checked sends "open", unchecked sends "close"; the saved preference is changed
                // only later, when the callback reports success.
                if (b){
                    setJpushTag("open");
                }else {
                    setJpushTag("close");
                }
            }
        });
    }

    private void savePushTagToSP(Boolean isOpenPush){
        SharedPreferences sp = getSharedPreferences("jpushtag", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("canpush",isOpenPush);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    private boolean getPushTagFromSP(){
        SharedPreferences sp = getSharedPreferences("jpushtag", Context.MODE_PRIVATE);
        // Defaults to true, so with nothing saved yet the switch starts on and turning it off is
        // the first request sent.
        return sp.getBoolean("canpush",true);
    }

    private void setJpushTag(final String key){
        sets.clear();
        sets.add(key);

        JPushInterface.setTags(SettingActivity.this,sets,new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                // Code 0 means success; only the first tag of the returned set is used. The switch
                // already shows that state, so setChecked fires no change, and the preference is
                // then saved to match; for example, switching off leads to "close" and a saved
                // false.
                if (i==0){
                    Iterator<String> iterator = set.iterator();
                    // 只处理第一个标签
                    if (iterator.hasNext()) {
                        String str = iterator.next();
                        if (str.equals("open")||str=="open"){
                            informSwith.setChecked(true);
                            savePushTagToSP(true);
                        }
                        if (str.equals("close")||str=="close"){
                            informSwith.setChecked(false);
                            savePushTagToSP(false);
                        }
                        Toast.makeText(SettingActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // Reverting the switch to the saved state fires the change listener, which
                    // sends nothing because the state is the saved one.
                    informSwith.setChecked(getPushTagFromSP());
                    Toast.makeText(SettingActivity.this,"网络异常,请稍后再试",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void initData() {
        //显示系统缓存
        cacheSizeTV.setText(getCacheSize());

        // Read here, after initView, and used only by callAccountLoginOut.
        appId = TokenUtil.getAppId(this);
        token = TokenUtil.getToken(this);
    }

    @Override
    public int setActivityLayout() {
        return R.layout.activity_setting;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_clean_cache_ll:
                //清除缓存
                DataCleanUtil.clearAllCache(SettingActivity.this);
                cacheSizeTV.setText(getCacheSize());
                cleanWebViewCache();
                Toast.makeText(SettingActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show();
                break;

            case R.id.setting_share_ll:
                //进入分享到朋友的页面
                startActivity(new Intent(SettingActivity.this,ShareActivity.class));

                break;

            case R.id.setting_about_lorvilia:
                //进入关于页面

                startActivity(new Intent(SettingActivity.this,
                        AboutLorviLiaActivity.class));
                break;

            case R.id.setting_exit_account_btn:
                //确认后退出当前账号
                accountLoginOutDialog();
                break;

            default:

                break;

        }

    }

    /**
     * Enqueues the logout request asynchronously; it is reached only through the positive button
     * of the confirmation dialog.
     */
    public void callAccountLoginOut(){
        RetrofitUtil.initRetrofit().accountLoginOut(appId,token)
                .enqueue(new Callback<LoginOutResponse>() {
                    @Override
                    public void onResponse(Call<LoginOutResponse> call,
                                           Response<LoginOutResponse> response) {
                        // A null body (non-2xx or unparsed reply) shows nothing. With status true
                        // the logged-in flag is cleared before MainActivity is opened with
                        // "isLogout" set; with status false only a toast is shown.
                        if (response.body()!=null){
                            if (response.body().isStatus()){
                                //返回主页面
                                LoginedUtil.saveLoginedStatus(SettingActivity.this,false);
                                Intent intent=new Intent(SettingActivity.this,MainActivity.class);
                                intent.putExtra("isLogout",true);
                                startActivity(intent);
                                Toast.makeText(SettingActivity.this,"账号已退出",
                                        Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(SettingActivity.this,
                                        "服务器异常请稍后再试",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginOutResponse> call, Throwable t) {
                        Toast.makeText(SettingActivity.this,"网络不给力,请稍后再试",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }


    //获取缓存大小
    private String getCacheSize(){
        // "0MB" is returned when computing the size throws, so the label always gets some text.
        String cachesize="0MB";
        try {
            cachesize=DataCleanUtil.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cachesize;
    }

    //删除WebView 缓存
    private void cleanWebViewCache() {

        try {
            // deleteDatabase reports a missing database by returning false rather than throwing,
            // so absent files are skipped quietly.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //WebView 缓存文件
        File appCacheDir = new File(getFilesDir().getAbsolutePath()+APP_CACAHE_DIRNAME);
        File webviewCacheDir = new File(getCacheDir().getAbsolutePath()+"/webviewCache");

        //删除webview 缓存目录
        if(webviewCacheDir.exists()){
            deleteFile(webviewCacheDir);
        }
        //删除webview 缓存目录
        if(appCacheDir.exists()){
            deleteFile(appCacheDir);
        }
    }


    /**
     * Depth-first delete that removes children before their parent, since a directory can only be
     * deleted once it is empty. It overloads Context.deleteFile(String) by taking a File.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if ( file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    //确认退出账号弹框
    private void accountLoginOutDialog(){
        // The positive button runs callAccountLoginOut; the negative button has an empty handler,
        // so the dialog just closes.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("确认要退出当前账号吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callAccountLoginOut();
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).show();
    }
}
