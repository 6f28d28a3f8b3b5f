/*
 * Hosts the app's website in a com.tencent.smtt WebView and links it to native features: a
 * five-button bottom tab bar, login and settings screens, payment, third-party sharing, photo
 * upload and an APK update prompt. initView finds the views and reads appId and token. initData
 * then configures the WebView and loads the start page with those values appended as the aa and bb
 * query parameters. MainWebViewClient intercepts each navigation: it turns special paths into
 * native actions and re-appends the parameters to same-site links, while onPageStarted records in
 * appHostPage whether the page is on the app's host, which the payment and share handlers require.
 * Permission results reach the @PermissionYes/@PermissionNo methods by request code: 132 for the
 * picker, 101 for the download and 110 for sharing.
 */
package com.lorvilia.caihongtoforcustomer.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.base.BaseActivity;
import com.lorvilia.caihongtoforcustomer.third.QShare;
import com.lorvilia.caihongtoforcustomer.third.WeiBoShare;
import com.lorvilia.caihongtoforcustomer.third.WeiXinShare;
import com.lorvilia.caihongtoforcustomer.util.AlipayUtil;
import com.lorvilia.caihongtoforcustomer.util.DownloadAsyncTask;
import com.lorvilia.caihongtoforcustomer.util.ImagePick;
import com.lorvilia.caihongtoforcustomer.util.LoginedUtil;
import com.lorvilia.caihongtoforcustomer.util.NetWorkConnectionUtil;
import com.lorvilia.caihongtoforcustomer.util.NetworkUtils;
import com.lorvilia.caihongtoforcustomer.util.SharePrefsUtil;
import com.lorvilia.caihongtoforcustomer.util.TokenUtil;
import com.lorvilia.caihongtoforcustomer.util.UpDateUtil;
import com.lorvilia.caihongtoforcustomer.util.country.WxPayUtil;
import com.lorvilia.caihongtoforcustomer.view.CommonDialog;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.util.List;

/**
 * 主页面
 */

public class MainActivity extends BaseActivity {
    /**
     * Shown by onPageStarted, advanced by onProgressChanged while progress is below 70, and hidden
     * once it reaches 70 or more.
     */
    private ProgressBar pbProgress;
    /**
     * Share fields split on '*' in the order title, image URL, text, link prefix, link suffix;
     * kept in a field so getShareYes can rebuild the dialog after the permission request returns.
     */
    private String[] shareArgs;

    private static final String TAG = "MainActivity";
    /**
     * Set only by onReceivedError to the failing URL; the retry button in errorShowClick reloads
     * it, and it stays null until an error occurs.
     */
    private String errorUrl = null;
    /**
     * Read once in initView, then appended to every loaded page URL as aa and injected into
     * same-site pages as the script variable abc.
     */
    private String appId = null;
    /**
     * Read once in initView, appended to page URLs as bb and injected into same-site pages as the
     * script variable def.
     */
    private String token = null;
    /**
     * Query suffix built in shouldOverrideUrlLoading; it starts with '&' when the link already has
     * a '?', otherwise with '?'.
     */
    private String app_url = "";
    /**
     * Compared with KITKAT in shouldOverrideUrlLoading to choose between a javascript: URL and
     * evaluateJavascript.
     */
    private int currentapiVersion;  //当前的系统版本号
    /**
     * Replaced by the tab listener, by the wxPay extra in initData and by every link that reaches
     * the end of shouldOverrideUrlLoading; set to null in onDestroy.
     */
    private String currentURL="http://www.travel-app.example/";      //点击tab后的跳转的链接
    private CommonDialog loadingDialog;

    /**
     * Folder under the external storage root, passed to DownloadAsyncTask as the save path of the
     * update APK.
     */
    private static final String NATIVE_SAVE_PATH = Environment.getExternalStorageDirectory() + "/pistol/app/";  //native保存位置

    private FrameLayout errorShow;
    private RadioGroup tabMainRG;
    private RadioButton firstBtn;
    private RadioButton placeBtn;
    private RadioButton activeBtn;
    private RadioButton strategyBtn;
    private RadioButton mineBtn;

    private WebView webView;

    /**
     * Derived from the page's decimal amount, e.g. "19.9" gives Math.round(1989.99...) = 1990;
     * passed to WxPayUtil, while AlipayUtil gets the original decimal string.
     */
    private String paySum;  //支付金额，单位为分
    private String orderNum; //订单号

    /**
     * Time of the back press that showed the exit toast; a second press within 2000 ms of it
     * finishes the activity.
     */
    private long mExitTime;     //退出时间
    /**
     * Pending chooser callback from the openFileChooser overloads; handleCallback answers it once
     * and clears it.
     */
    private  ValueCallback<Uri> mFilePathCallback;      //单个Uri的回调
    /**
     * Pending chooser callback from onShowFileChooser; handleCallback answers it with a
     * one-element array or null and clears it.
     */
    private  ValueCallback<Uri[]> mFilePathCallbackArray;       //Uri数组的回调

    /**
     * Set by hideBar and cleared by the tab listener; when false the back key counts toward
     * exiting, when true it walks the WebView history.
     */
    private boolean webViewCanGoBack=false;  //Webview 是否可以返回
    /**
     * Written in onPageStarted and read by the JsInteration methods and both evaluateJavascript
     * helpers, which return without acting when it is false; volatile so those readers see the
     * latest write.
     */
    private volatile boolean appHostPage=false;  //当前页面是否属于本应用站点,只有本站页面可支付和分享

    private ImagePick imagePick;

    /**
     * 3 × 1000 × 60 × 60 × 24 = 259,200,000 ms, i.e. three days, which still fits in an int before
     * widening to long.
     */
    private static final long UPDATE_SPACE_TIME = 3 * 1000 * 60 * 60 * 24;   //设置版本更新的时间间隔


    /**
     * Runs before initData; loadingDialog, appId, token and the retry listener must be ready here
     * because initData and the WebView callbacks use them.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        errorShow = (FrameLayout) findViewById(R.id.error_show);
        webView = (WebView) findViewById(R.id.main_web_view);

        tabMainRG = (RadioGroup) findViewById(R.id.main_tab_menu);
        firstBtn = (RadioButton) findViewById(R.id.main_first_btn);
        placeBtn = (RadioButton) findViewById(R.id.main_place_btn);
        activeBtn = (RadioButton) findViewById(R.id.main_active_btn);
        strategyBtn = (RadioButton) findViewById(R.id.main_strategy_btn);
        mineBtn = (RadioButton) findViewById(R.id.main_mine_btn);
        pbProgress = (ProgressBar) findViewById(R.id.pb_progress);     //进度条


        currentapiVersion = android.os.Build.VERSION.SDK_INT;   //获取系统版本号

        initLoading();  //初始化加载框

        appId = TokenUtil.getAppId(this);   //获取appId
        token = TokenUtil.getToken(this);   //获取token

        errorShowClick();
        errorShow.setVisibility(View.GONE);

        // Reads the refusePremission flag that getShareNo stores after a permanent denial, and if
        // set opens the settings dialog on each launch.
        showRefusePremissionDialog();   //拒绝过权限时显示设置对话框

    }

    @Override
    protected void initData() {
        // Shows the error overlay up front when offline; isNetErrorShow re-evaluates it after each
        // page finishes.
        if(!NetworkUtils.isAvailable(this)){
            errorShow.setVisibility(View.VISIBLE);     //无网络时显示错误页面,加载失败后可重试
        }

        WebSettings webSettings=webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webSettings.setBuiltInZoomControls(true);//支持缩放
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSavePassword(true);
        webSettings.setSupportZoom(true);
        // Exposes JsInteration to page script under the name control, so pages can call
        // control.onSumResult and control.onShareResult.
        webView.addJavascriptInterface(new MainActivity.JsInteration(),"control");   //跟 html联系
        //隐藏滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // A FROM extra of "wxPay" switches the start page to the order page; any other value, or
        // no extras, keeps the home URL.
        if(getIntent().getExtras()!=null){
            String from_url= getIntent().getExtras().getString("FROM");   //获取intent传递的值
            if(from_url!=null&&!from_url.equals("")){
                if(from_url.equals("wxPay")){
                    currentURL="http://www.travel-app.example/user/order";
                }
            }
        }
        // With appId "A" and token "T" this loads currentURL followed by "?aa=A&bb=T&env=ios".
        webView.loadUrl(currentURL+"?aa="+ appId +"&bb="+ token +"&env=ios");
        // Dismissed by onProgressChanged at 70 percent, by onPageFinished, or by onReceivedError.
        loadingDialog.show();   //显示缓冲条
        tabMainRG.setVisibility(View.VISIBLE);     //显示tab 栏
        // Clients are attached after loadUrl; the navigation callbacks in MainWebViewClient act on
        // the pages that load once they are attached.
        webView.setWebViewClient(new MainWebViewClient());
        webView.setWebChromeClient(new MainWebChromeClient());      //监听页面
        // The tab listener is registered after the initial load, so later setChecked calls from
        // hideBar fire it and reload the checked tab's page.
        setRadioGroupClick();   //设置点击tab监听器

        //检查版本更新
        checkVersionUpDate();

    }
    /**获取拍照权限*/

    @PermissionYes(132)
    private void getPickerYes(List<String> grantPermissions) {
        // Called by AndPermission when the picker permissions (code 132) are granted; opens the
        // picker for the pending file-chooser callback.
        showImagePicker();
    }

    @PermissionNo(132)
    private void getPickerNo(List<String> deniedPermissions) {
        // After a permanent denial, the settings dialog is the only way left to grant the
        // permissions, so it is opened here.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, 1).show();
        }
        // Answers the pending file chooser with null so the page's upload request ends instead of
        // staying open.
        handleCallback(null);
        Toast.makeText(this, "权限已拒绝,无法选择照片或拍照", Toast.LENGTH_SHORT).show();
    }

    //显示imagePick
    private void showImagePicker() {
        // One ImagePick is created lazily and reused; onActivityResult and onKeyDown also use this
        // same instance.
        if(imagePick==null){
            imagePick=new ImagePick(this);
        }
        // The cancel listener is set on every show, so dismissing the picker without choosing
        // sends null to the page.
        imagePick.setCancel(new ImagePick.MyDismiss() {
            @Override
            public void dismiss() {
                handleCallback(null);
            }
        });
        imagePick.show();
    }

    /**判断是否有过拒绝权限*/
    private void showRefusePremissionDialog() {
        boolean refuseUpdatePremission = SharePrefsUtil.getValue(this, "refusePremission", false);
        if(refuseUpdatePremission){
            AndPermission.defaultSettingDialog(this,1).show();      //跳到权限与应用管理
        }
    }

    /**
     * 版本更新
     */
    private void checkVersionUpDate(){
        // Stored version code compared with the installed one; the prompt is considered only when
        // the stored value is higher, and the default 0 never triggers it.
        int version =SharePrefsUtil.getValue(this,"Version_Code",0);
        if (version>UpDateUtil.getAppVersionCode(this)){       //获取服务器版本号

            //上次选择暂不更新的时间
              long time = SharePrefsUtil.getLongValue(this,"Last_UpDate_Time",0L);
                // A deferral two days ago gives about 172,800,000 ms, below 259,200,000, so no
                // prompt appears until three days have passed.
                if(System.currentTimeMillis()-time>UPDATE_SPACE_TIME) {
                    new AlertDialog.Builder(this).setTitle("更新提示:")
                            .setMessage("       发现新版本,是否更新?").setCancelable(false)
                            .setPositiveButton("现在下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The APK is written to external storage, so the download
                                    // starts directly only with the write permission; otherwise
                                    // getDownloadYes starts it after request code 101 is granted.
                                    if (AndPermission.hasPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        doDownloadNewApk();
                                    } else {
                                        AndPermission.with(MainActivity.this)
                                                .requestCode(101)
                                                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                .send();
                                    }
                                }
                            })
                            .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Records the deferral time that the three-day check above
                                    // reads on later launches.
                                    SharePrefsUtil.putValue(MainActivity.this, "Last_UpDate_Time", System.currentTimeMillis());
                                }
                            })
                            .show();
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // AndPermission matches requestCode to the @PermissionYes/@PermissionNo methods of this
        // activity; without this forwarding none of them would run.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**获取下载权限*/
    @PermissionYes(101)
    private void getDownloadYes(List<String> grantPermissions) {
        // Runs after the storage permission requested with code 101 is granted.
        doDownloadNewApk();
    }
    @PermissionNo(101)
    private void getDownloadNo(List<String> deniedPermissions) {
        // The settings dialog opens only for permanent denials; the toast below is shown in every
        // denied case.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, 1).show();
        }
        Toast.makeText(this, "权限已拒绝,请到应用商店下载!", Toast.LENGTH_SHORT).show();
    }

    private void doDownloadNewApk(){
        // The task's parameters are positional: index 0 is the request URL, index 1 the save
        // folder, index 2 the file name.
        String[] param = new String[3];    //参数
        //param[0]请求路径
        //param[1]文件保存路径
        //param[2]文件名
        param[0] = "http://www.travel-app.example/public/androidapk/6cc043563be7528213bbfa585245a5f9.apk";               //请求路径
        param[1] = NATIVE_SAVE_PATH;            //保存地址
        // Uses the installed package's versionName, e.g. "1.2" gives travelapp_1.2.apk.
        param[2] = "travelapp_"+ getPackageInfo().versionName+".apk";

        //执行AsyncTask
        DownloadAsyncTask task = new DownloadAsyncTask(MainActivity.this);
        // DownloadAsyncTask receives the three positional parameters in this order and does the
        // download.
        task.execute(param);
    }

    /**设置点击tab切换页面*/
    private void setRadioGroupClick(){
        tabMainRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case sets the target URL and highlights its button; the load itself happens
                // once, after the switch.
                switch (checkedId){
                    case R.id.main_first_btn:   //首页
                        changeTextColor(firstBtn);
                        currentURL="http://www.travel-app.example";
                        break;
                    case R.id.main_place_btn:
                        currentURL="http://www.travel-app.example/Place/index.html";
                        changeTextColor(placeBtn);
                        break;
                    case R.id.main_active_btn:
                        currentURL="http://www.travel-app.example/event";
                        changeTextColor(activeBtn);
                        break;
                    case R.id.main_strategy_btn:
                        currentURL="http://www.travel-app.example/travel";
                        changeTextColor(strategyBtn);
                        break;
                    case R.id.main_mine_btn:
                        // When not logged in, the login screen opens and currentURL is left
                        // unchanged, so the load below repeats whatever page was current.
                        if(LoginedUtil.getLoginedStatus(MainActivity.this)){
                            currentURL="http://www.travel-app.example/User/index.html";
                            changeTextColor(mineBtn);
                        }else{
                            Intent intent=new Intent(MainActivity.this,ThirdLoginActivity.class);
                            startActivity(intent);
                        }
                        break;
                }
                // Tab pages count as the root level, so the back key afterwards counts toward
                // exiting instead of navigating history.
                webViewCanGoBack=false;
                // Same parameter suffix as the initial load in initData, built from the appId and
                // token read at startup.
                webView.loadUrl(currentURL+"?aa="+appId+"&bb="+token+"&env=ios");
            }

        });
    }

    /**
     * 判断是否隐藏tabRG
     * @return
     */
    private boolean hideBar(String url){
        // Classifies a URL by ordered substring tests, first match wins. It returns true (hide the
        // tab bar, back navigates history) for Org/index.html and any URL no rule matches. It
        // returns false for tab pages after checking that tab's button; checking a button not yet
        // checked fires the tab listener, which reloads that tab's page.
        if(url.contains("Org/index.html")){
            webViewCanGoBack=true;
            return true;
        }

        // Home tab rules: contains tests with a trailing '?' match the page with a query, endsWith
        // matches the bare path.
        if(url.contains(".example/?")){
            firstBtn.setChecked(true);
            webViewCanGoBack=false;
            return false;
        }

        if(url.contains("Index/index.html?")){
            firstBtn.setChecked(true);
            webViewCanGoBack=false;
            return false;
        }

        if(url.contains(".com/mobile/index?")){
            firstBtn.setChecked(true);
            webViewCanGoBack=false;
            return false;
        }

        if(url.endsWith(".com/mobile")){
            firstBtn.setChecked(true);
            webViewCanGoBack=false;
            return false;
        }

        if(url.contains(".com/mobile?")){
            firstBtn.setChecked(true);
            webViewCanGoBack=false;
            return false;
        }


        // Place tab rules, in the same query and bare-path forms as the home rules.
        if(url.contains("Place/index.html?")){
            placeBtn.setChecked(true);
            webViewCanGoBack=false;
            return false;
        }

        if(url.endsWith(".com/mobile/place")){
            placeBtn.setChecked(true);
            webViewCanGoBack=false;
            return false;
        }

        if(url.contains(".com/mobile/place?")){
            placeBtn.setChecked(true);
            webViewCanGoBack=false;
            return false;
        }


        // Event tab rules, mapped to activeBtn.
        if(url.contains(".example/event?")){
            activeBtn.setChecked(true);
            webViewCanGoBack=false;
            return false;
        }

        if(url.endsWith(".com/mobile/event")){
            activeBtn.setChecked(true);
            webViewCanGoBack=false;
            return false;
        }

        if(url.contains(".com/mobile/event?")){
            activeBtn.setChecked(true);
            webViewCanGoBack=false;
            return false;
        }

        // Travel tab rules, mapped to strategyBtn.
        if(url.contains(".example/travel?")){
            strategyBtn.setChecked(true);
            webViewCanGoBack=false;
            return false;
        }

        if(url.endsWith(".com/mobile/travel")){
            strategyBtn.setChecked(true);
            webViewCanGoBack=false;
            return false;
        }
        if(url.contains(".com/mobile/travel?")){
            strategyBtn.setChecked(true);
            webViewCanGoBack=false;
            return false;
        }

        // User tab rules, mapped to mineBtn.
        if(url.contains("User/index.html?")){
            mineBtn.setChecked(true);
            webViewCanGoBack=false;
            return false;
        }
        if(url.endsWith(".com/mobile/user")){
            mineBtn.setChecked(true);
            webViewCanGoBack=false;
            return false;
        }
        if(url.contains(".com/mobile/user?")){
            mineBtn.setChecked(true);
            webViewCanGoBack=false;
            return false;
        }

        // Any other page is treated as a sub-page: the bar hides and back navigates the WebView
        // history.
        webViewCanGoBack=true;
        return true;
    }

    /**改变Radiobutton 字体颜色
     * @param texView*/
    private void changeTextColor(RadioButton texView) {
        // All five buttons are reset to gray before the chosen one turns black, so exactly one tab
        // is highlighted after each call.
        firstBtn.setTextColor(this.getResources().getColor(R.color.text_gray));
        placeBtn.setTextColor(this.getResources().getColor(R.color.text_gray));
        activeBtn.setTextColor(this.getResources().getColor(R.color.text_gray));
        strategyBtn.setTextColor(this.getResources().getColor(R.color.text_gray));
        mineBtn.setTextColor(this.getResources().getColor(R.color.text_gray));
        texView.setTextColor(this.getResources().getColor(R.color.text_black));
    }

    /**获取应用版本名等信息*/
    private PackageInfo getPackageInfo() {
        // Returns null if the lookup throws, since the exception is only printed.
        PackageInfo pi = null;
        try {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }


    /**
     * 初始化等待条
     */
    private void initLoading(){
        // A non-cancelable, untitled dialog, so the back key cannot close it; the WebView
        // callbacks and onKeyDown dismiss it.
        loadingDialog = new CommonDialog(this, R.layout.dialog_loading);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        loadingDialog.setCancelable(false);//返回键不能取消
    }

    private void dismissLoading(){
        // Tolerates a null dialog and one that is already hidden.
        if(loadingDialog==null){
            return;
        }
        if (loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

     /**
     * 根据是否有网络显示错误页面
     */
    private void isNetErrorShow(){
        // Called after each page finishes, so the overlay follows the connection state at that
        // moment.
        if(NetWorkConnectionUtil.isNetworkConnected(this)){
            errorShow.setVisibility(View.GONE);
        }else{
            errorShow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击事件
     */
    private void errorShowClick() {
        Button btnAgin = (Button) findViewById(R.id.neterror_again_btn);    //重新连接网络请求
        btnAgin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the last failing URL and shows the loading dialog until progress reaches
                // 70 or the page finishes.
                webView.loadUrl(errorUrl);
                loadingDialog.show();
            }
        });
    }

    private String checkStr(String arg){
        // Returns a default invitation text when the value is null or contains "undefined";
        // otherwise it removes the literal two-character escape sequences backslash-n, -t, -s and
        // -r, e.g. "Hi\nthere" written with a real backslash becomes "Hithere".
        return (arg!=null&&!arg.contains("undefined"))?(arg
                .replace("\\n","").replace("\\t","").replace("\\s","")
                .replace("\\r","")):"旅游助手邀你同游世界!";
    }

    //检查默认图片
    private String checkImagrUrl(String url){
        // Falls back to a fixed icon image when the page gives no usable image URL (null or
        // containing "undefined").
        return (url!=null&&!url.contains("undefined"))?url:"http://img.wdjimg.com/mms/icon/v1/9/30/8c763d93877f5468b962aefae5ab0309_256_256.png";
    }

    /**判断链接是否属于本应用站点*/
    private boolean isAppHostUrl(String url){
        // Null URLs, and URLs without a host such as tel: links, count as off-site.
        if(url==null){
            return false;
        }
        String host=Uri.parse(url).getHost();
        // The host must equal the app's host, ignoring case; any other host, including another
        // subdomain, is off-site.
        return host!=null&&host.equalsIgnoreCase("www.travel-app.example");
    }

    /**拼接分享链接*/
    private String addShareUserInfo(String locationPre,String locaytionAfter){
        // Cuts the prefix at the first "aa" anywhere in it and appends the suffix plus ",and",
        // e.g. prefix "p?aa=1" and suffix "x=2" give "p?x=2,and"; with no "aa" the whole prefix is
        // kept.
        int end=locationPre.indexOf("aa");
        return (end<0?locationPre:locationPre.substring(0,end))+locaytionAfter+",and";

    }

    //供html调用的接口
    public class JsInteration  {
        /**
         * Bridge entry for payment results from the page, expected as "amount*order*type"; ignored
         * unless the current page is on the app's host.
         */
        @JavascriptInterface
        public void onSumResult(String result) {
            if(!appHostPage){
                return;
            }
            // Strips double quotes so a JSON-quoted string from the page splits cleanly.
            String rResult = result.replace("\"", "");
            if (rResult.contains("*")) {
                // Indexes 0 to 2 are read without a length check, so the string needs at least
                // three '*'-separated fields.
                String[] rResults = rResult.split("\\*");
                String sum = rResults[0];
                Double dSum=Double.parseDouble(sum);
                // "19.9" times 100 is 1989.99... in floating point; rounding gives 1990 fen rather
                // than truncating to 1989.
                paySum= String.valueOf(Math.round(dSum*100));       //转为分,四舍五入
                orderNum = rResults[1];
                String payType = rResults[2];
                // Only "alipay" and "wxweb" start a payment; any other type shows an error toast.
                if (payType=="alipay" || payType.equals("alipay")) {
                    AlipayUtil alipayUtil=new AlipayUtil(MainActivity.this,webView);
                    alipayUtil.pay(orderNum,sum);
                }else if(payType=="wxweb"||payType.equals("wxweb")){
                    WxPayUtil wxPayUtil=new WxPayUtil(MainActivity.this,paySum,orderNum);
                    wxPayUtil.wXPay();
                }else{
                    Toast.makeText(MainActivity.this, "操作有误，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A result without '*' carries no order data and is reported as a network problem.
                Toast.makeText(MainActivity.this, "网络不给力,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * 接收分享参数
         */
        @JavascriptInterface
        public void onShareResult(String result){
            // Bridge entry for share data; pages off the app's host cannot open the share dialog.
            if(!appHostPage){
                return;
            }
           // Removes quotes and every "undefined" substring, so values the page left undefined
           // become empty fields.
           String rShareResult=result.replace("\"","").replace("undefined","");

            if(rShareResult.contains("*")){
                // Limit -1 keeps trailing empty fields: "t*i*c*p*" yields five fields with the
                // last one "", which passes the length check.
                shareArgs=rShareResult.split("\\*",-1);
                if(shareArgs.length<5){
                    return;
                }
                // Unlike getShareEvaluateJavascript, this path opens the dialog without checking
                // permissions first.
                showShareDialog(shareArgs[0],checkStr(shareArgs[2]),addShareUserInfo(shareArgs[3],shareArgs[4]),checkImagrUrl(shareArgs[1]));   //显示分享页面
            }
        }
    }


    //第三方分享
    private void showShareDialog(final String title, final String shareContext, final String result,final String imageUrl) {
        // Builds a bottom sheet with five share targets and a cancel text; every target receives
        // the same title, text, link and image.
        View shareView =  LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
        // The shareDialog style supplies the dialog's look instead of the activity theme.
        final  Dialog shareDialog = new Dialog(this, R.style.shareDialog);       //用style 跟主体解耦
        shareDialog.setContentView(shareView);
        shareDialog.show();

        //点击分享按钮响应监听
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch starts its share action, and every click then reaches the dismiss
                // call after the switch.
                switch (v.getId()) {
                    case R.id.share_dimiss:     //取消
                        shareDialog.dismiss();
                        break;
                    case R.id.weichat_icon_ll:      //分享到微信会话界面
                        /**开启线程，不阻塞主线程*/
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on a new thread and the toast appears at once, so it means
                                // the share started, not that it succeeded.
                                new WeiXinShare(MainActivity.this,19).shareWebToFriend(title,shareContext,result,imageUrl);
                            }
                        }).start();
                        Toast.makeText(MainActivity.this, "正在分享到微信好友", Toast.LENGTH_LONG).show();
                        break;
                    case R.id.friend_circle_icon_ll:        //分享到微信朋友圈
                        /**开启线程，不阻塞主线程*/
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new WeiXinShare(MainActivity.this,19).shareWebToZone(title,shareContext,result,imageUrl);
                            }
                        }).start();
                        Toast.makeText(MainActivity.this, "正在分享到微信朋友圈", Toast.LENGTH_LONG).show();

                        break;
                    case R.id.sina_icon_ll:     //分享到新浪微博
                        /**开启线程，不阻塞主线程*/
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new WeiBoShare(MainActivity.this,19).share(title,shareContext,result,imageUrl);
                            }
                        }).start();
                        Toast.makeText(MainActivity.this, "正在分享到新浪微博", Toast.LENGTH_LONG).show();
                        break;
                    case R.id.qq_icon_ll:       //分享到QQ
                        // The QShare calls run on the UI thread, unlike the three threaded share
                        // calls above.
                        new QShare(MainActivity.this,19).shareToQ(title,shareContext,result,imageUrl);
                        Toast.makeText(MainActivity.this, "正在分享到QQ", Toast.LENGTH_LONG).show();
                        break;
                    case R.id.qzone_icon_ll:        //分享到Q空间
                        new QShare(MainActivity.this,19).shareToQZone(title,shareContext,result,imageUrl);
                        Toast.makeText(MainActivity.this, "正在分享到QQ空间", Toast.LENGTH_LONG).show();
                        break;
                }
                // Any click, including one on the cancel text, closes the dialog.
                shareDialog.dismiss();
            }
        };
        LinearLayout weiChatShareLL = (LinearLayout) shareView.findViewById(R.id.weichat_icon_ll);
        LinearLayout friendCircleShareLL = (LinearLayout) shareView.findViewById(R.id.friend_circle_icon_ll);
        LinearLayout sinaShareLL = (LinearLayout) shareView.findViewById(R.id.sina_icon_ll);
        LinearLayout qqShareLL = (LinearLayout) shareView.findViewById(R.id.qq_icon_ll);
        LinearLayout qzoneShareLL = (LinearLayout) shareView.findViewById(R.id.qzone_icon_ll);
        TextView disMissShareTV = (TextView) shareView.findViewById(R.id.share_dimiss);
        weiChatShareLL.setOnClickListener(listener);
        friendCircleShareLL.setOnClickListener(listener);
        sinaShareLL.setOnClickListener(listener);
        qzoneShareLL.setOnClickListener(listener);
        qqShareLL.setOnClickListener(listener);
        disMissShareTV.setOnClickListener(listener);
        Window dialogWindow = shareDialog.getWindow();
        // Removing the decor padding together with MATCH_PARENT lets the sheet span the full
        // screen width.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        //宽度铺满，显示在底部
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

    }

    @PermissionYes(110)
    private void getShareYes(List<String> grantPermissions) {
        // Uses the shareArgs stored before the code 110 request, so it shows the same content the
        // page sent.
        showShareDialog(shareArgs[0],checkStr(shareArgs[2]),addShareUserInfo(shareArgs[3],shareArgs[4]),checkImagrUrl(shareArgs[1]));       //分享事件
    }
    //当没有phone权限时 就进入逻辑判断处理流程
    @PermissionNo(110)
    private void getShareNo(List<String> deniedPermissions) {
        // Only a permanent denial sets the flag that showRefusePremissionDialog reads on the next
        // launch.
        if(AndPermission.hasAlwaysDeniedPermission(this,deniedPermissions)){        //禁止过该权限
            SharePrefsUtil.putValue(this,"refusePremission",true);
        }
        Toast.makeText(this, "权限已拒绝,该功能无法使用", Toast.LENGTH_SHORT).show();
    }

    /**是否隐藏bar*/
    private void hideOrShowBar(String url) {
        // Changes the tab bar only when its current visibility differs from the wanted one, and
        // applies the change after 1000 ms on the UI thread.
        if(hideBar(url)){
            //设置为隐藏
            if(tabMainRG.getVisibility()==View.VISIBLE){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {  //解决子线程对主线程操作
                            @Override
                            public void run() {
                                tabMainRG.setVisibility(View.GONE);
                            }
                        });
                    }
                },1000);
            }
        }else{
            //设置为显示
            if(tabMainRG.getVisibility()==View.GONE){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {  //解决子线程对主线程操作
                            @Override
                            public void run() {
                                tabMainRG.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                },1000);
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //图片选择返回的两种请求码
        switch (requestCode) {
            case ImagePick.REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // On success ImagePick turns the camera result into a Uri and passes it to
                    // handleCallback.
                    imagePick.onActivityResult(requestCode, resultCode, data, new ImagePick.MyUri(){
                        @Override
                        public void getUri(Uri uri) {
                            handleCallback(uri);
                        }
                    });
                } else {
                    // Cancelled or failed capture still answers the page with null so its upload
                    // request ends.
                    handleCallback(null);
                }
                break;
            case ImagePick.REQUEST_ALBUM:
                if (resultCode == RESULT_OK) {
                    // The album result uses the same conversion path as the camera result.
                    imagePick.onActivityResult(requestCode, resultCode, data, new ImagePick.MyUri(){
                        @Override
                        public void getUri(Uri uri) {
                            handleCallback(uri);
                        }
                    });
                } else {
                    handleCallback(null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handle callback from Activity
     * @param uri
     */
    private void handleCallback(Uri uri) {

        // The array callback receives a one-element array for a chosen image or null for none;
        // clearing the field afterwards keeps a later call from answering it again.
        if(mFilePathCallbackArray!=null){
            if (uri != null) {      //选择图片
                mFilePathCallbackArray.onReceiveValue(new Uri[]{uri});    //请求结果
            } else {        //未选择图片
                mFilePathCallbackArray.onReceiveValue(null);    //请求结果
            }
            mFilePathCallbackArray=null;
        }
        if(mFilePathCallback!=null){
            // The single-Uri callback receives the Uri, or null when nothing was chosen.
            mFilePathCallback.onReceiveValue(uri);    //单个Uri的请求结果
            mFilePathCallback=null;
        }
    }

    /**
     * Checks in shouldOverrideUrlLoading run in order and the first match wins, so a URL matching
     * both the login and settings paths is treated as login.
     */
    private class MainWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url!=null&&url.contains("/Account/login.html")){
                Intent intent=new Intent(MainActivity.this,ThirdLoginActivity.class);
                startActivity(intent);
                // The login page replaces this activity, so MainActivity is finished; the settings
                // and publish cases keep it in the back stack.
                finish();
                return true;
            }
            if(url!=null&&url.contains("/user/setting")){   //设置页面
                Intent intent=new Intent(MainActivity.this,SettingActivity.class);
                startActivity(intent);
                return true;
            }
            // Publishing requires login; logged-in users fall through and load the publish page
            // normally.
            if(url!=null && url.contains("/travel/publish")&&!LoginedUtil.getLoginedStatus(MainActivity.this)){
                Intent intent=new Intent(MainActivity.this,ThirdLoginActivity.class);
                startActivity(intent);
                return true;
            }
            // tel: links go to the system dialer through ACTION_VIEW instead of loading in the
            // WebView.
            if(url!=null&&url.startsWith("tel:")){
                Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                startActivity(intent);
                return true;
            }
            /**获取支付金额相关*/
            if(url!=null&&url.contains("/payment/pay")) {
                // Below API 19 the page function sumAndOidJava runs through a javascript: URL;
                // from 19 on evaluateJavascript calls getSumAndOid and returns its value directly.
                if(currentapiVersion<Build.VERSION_CODES.KITKAT){ //4.4 以下使用loadUrl 的调用方式
                    view.loadUrl("javascript:sumAndOidJava()");
                }else{  //4.4 以上使用evaluateJavascript的调用方式
                    getPriceEvaluateJavascript(view);
                }

                // Returning true keeps the payment URL itself from loading.
                return true;
            }

            /**获取分享相关事件*/
            if(url!=null&&url.contains("Venue/chtShare")){
                if(currentapiVersion<Build.VERSION_CODES.KITKAT){ //4.4 以下使用loadUrl 的调用方式
                    view.loadUrl("javascript:shareAndOidJava()");
                }else{  //4.4 以上使用evaluateJavascript的调用方式
                    getShareEvaluateJavascript(view);
                }

                return true;
            }

            // Assigned before the host check, so off-site links also become currentURL.
            currentURL=url;
            if(!isAppHostUrl(currentURL)){
                // Returning false lets the WebView load off-site links itself, without the aa, bb
                // and env parameters.
                return false;
            }
            // A link "p?x=1" becomes "p?x=1&aa=…&bb=…&env=ios", and a link "p" becomes
            // "p?aa=…&bb=…&env=ios".
            if(currentURL.contains("?")){
                app_url="&aa="+appId+"&bb="+token+"&env=ios";
            }else{
                app_url="?aa="+appId+"&bb="+token+"&env=ios";
            }
            view.loadUrl(currentURL+app_url);

            // The link is reloaded with the parameters added instead of being loaded as given.
            return true;
        }
        //获取价格
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void getPriceEvaluateJavascript(final WebView view){
            // Same host gate as the bridge methods, checked before the page is asked for payment
            // data.
            if(!appHostPage){
                return;
            }
            view.evaluateJavascript("getSumAndOid()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                    // evaluateJavascript returns a JSON value, so a string arrives wrapped in
                    // double quotes, which are removed here.
                    String rResult = value.replace("\"","");
                    if (rResult.contains("*")) {
                        // Same parsing and rounding as onSumResult, but the Alipay helper gets the
                        // WebView passed to this callback.
                        String[] rResults = rResult.split("\\*");
                        String sum = rResults[0];
                        Double dSum=Double.parseDouble(sum);
                        paySum= String.valueOf(Math.round(dSum*100));       //转为分,四舍五入
                        orderNum = rResults[1];
                        String payType = rResults[2];
                        if (payType=="alipay" || payType.equals("alipay")) {
                            AlipayUtil alipayUtil=new AlipayUtil(MainActivity.this,view);
                            alipayUtil.pay(orderNum,sum);
                        }else if(payType=="wxweb"||payType.equals("wxweb")){
                            WxPayUtil wxPayUtil=new WxPayUtil(MainActivity.this,paySum,orderNum);
                            wxPayUtil.wXPay();
                        }else{
                            Toast.makeText(MainActivity.this, "操作有误，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "网络不给力,请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        //获取分享参数
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void getShareEvaluateJavascript(WebView view){
            if(!appHostPage){
                return;
            }

            view.evaluateJavascript("getShareAndOid()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // Same cleanup and length rule as onShareResult.
                    String rShareResult = value.replace("\"","").replace("undefined","");
                    if(rShareResult.contains("*")){
                        shareArgs=rShareResult.split("\\*",-1);
                        if (shareArgs.length<5) {
                            return;
                        }
                        // The dialog opens only when all three permissions are held; otherwise
                        // request code 110 is sent and getShareYes reopens it from the stored
                        // shareArgs.
                        if (AndPermission.hasPermission(MainActivity.this, Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE)) {
                            showShareDialog(shareArgs[0],checkStr(shareArgs[2]),addShareUserInfo(shareArgs[3],shareArgs[4]),checkImagrUrl(shareArgs[1]));       //分享事件
                        } else {
                            AndPermission.with(MainActivity.this)
                                    .requestCode(110)
                                    .permission(Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE)
                                    .send();
                        }
                    }
                }
            });
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Recomputed at the start of each navigation, so the payment and share gates follow
            // the page being loaded.
            appHostPage=isAppHostUrl(url);
            // Page starts decide both the tab bar's visibility and the back key behaviour through
            // hideBar.
            hideOrShowBar(url);
            pbProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Runs on every resource load; each script hides the first element with that class
            // name, and the app_setTop function is redefined by each line.
            view.loadUrl("javascript:function app_setTop(){document.getElementsByClassName('banner-Bottom')[0].style.display = 'none';}app_setTop();");
            view.loadUrl("javascript:function app_setTop(){document.getElementsByClassName('bannerPerson')[0].style.display = 'none';}app_setTop();");
            view.loadUrl("javascript:function app_setTop(){document.getElementsByClassName('bannerR')[0].style.display = 'none';}app_setTop();");
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Recording the failing URL lets the retry button reload that exact page.
            errorUrl=failingUrl;
            if (loadingDialog!=null&&loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isAppHostUrl(url)) {
                // Only same-site pages get the appId and token as the script globals abc and def.
                view.loadUrl("javascript:function app_setAa(){abc='" + appId + "';}app_setAa();");         //赋值   javascript 接口赋值
                view.loadUrl("javascript:function app_setBb(){def='" + token + "';}app_setBb();");         //赋值   javascript 接口赋值
            }
            if (loadingDialog!=null&&loadingDialog.isShowing()) {
                dismissLoading();
            }
            // Decides whether the offline overlay shows after each page finishes.
            isNetErrorShow();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            super.onPageFinished(view, url);
        }
    }

    public class MainWebChromeClient extends WebChromeClient{
        @Override
        public boolean onJsAlert(WebView webView, String s, String mString, JsResult jsResult) {
            // Alerts whose text mentions 404, a server error or a lost connection are dropped;
            // others appear as toasts.
            if(!mString.contains("404")&&!mString.contains("服务器异常")&&!mString.contains("网络无法连接")){
                Toast.makeText(MainActivity.this, mString, Toast.LENGTH_LONG).show();
            }
            // The alert is always confirmed and true is returned, so the page's script continues
            // and no native dialog appears.
            jsResult.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {      //加载进度
            // The loading dialog and progress bar go away at 70 percent, before the page finishes
            // loading.
            if(newProgress>=70){
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                pbProgress.setVisibility(View.GONE);
            }else{
                pbProgress.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsBeforeUnload(WebView webView, String s, String s1, JsResult jsResult) {
            return super.onJsBeforeUnload(webView, s, s1, jsResult);
        }

        // 文件选择回调
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // All three openFileChooser overloads ignore the accept type and capture arguments and
            // go through handle.
            handle(uploadMsg);
        }

        // 文件选择回调（带类型）
        public void openFileChooser(ValueCallback uploadMsg, String acceptType)
        {
            handle(uploadMsg);
        }

        // 文件选择回调（带类型和拍摄参数）
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                    String capture) {

            handle(uploadMsg);
        }

        // Android 5.0+ 的文件选择回调
        @Override
        public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams){
            // A previous unanswered array callback gets null first, so no earlier request is left
            // open when a new one is stored.
            if(mFilePathCallbackArray!=null){
                mFilePathCallbackArray.onReceiveValue(null);
            }
            mFilePathCallbackArray=filePathCallback;
            showDialog();
            // Returning true means the app, through handleCallback, will answer the callback.
            return true;
        }
        //保存回调并显示选择框
        private void handle(ValueCallback<Uri> commonCallback){
            // Same replacement rule as onShowFileChooser, for the single-Uri callback.
            if(mFilePathCallback!=null){
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = commonCallback;

            showDialog();
        }
        //显示图片选择
        public void showDialog(){
            /**判断是否具有所需权限*/
            if (AndPermission.hasPermission(MainActivity.this, Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE)) {
                // Requires the same three permissions as sharing; if any is missing, request code
                // 132 is sent and getPickerYes or getPickerNo continues.
                showImagePicker();
            } else {
                AndPermission.with(MainActivity.this)
                        .requestCode(132)
                        .permission(Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE)
                        .send();
            }

        }


    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: it closes the image picker if one exists, then either
        // navigates history or handles the exit toast.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //显示过dialog 时需隐藏
            if(imagePick!=null){
                imagePick.dismissImagePick();
            }

            if(!webViewCanGoBack){      //为MainActivity
                //然后再处理响应逻辑
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    //完全退出
                    finish();
                }
            }else{
                // When the WebView has no history, the press is consumed and nothing changes.
                if(webView.canGoBack()){
                    webView.goBack();
                }
            }
            return true;

        }
        // Other keys dismiss a visible loading dialog and return false, so they still reach the
        // default handling.
        if (loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loadingDialog!=null){
            loadingDialog=null;
        }
        currentURL=null;
        // clearCache(true) also deletes the WebView's disk cache files, not only those held in
        // memory.
        webView.clearCache(true);
    }

    @Override
    public int setActivityLayout() {
        // The base class inflates this layout; initView looks up its views after that.
        return R.layout.activity_main;
    }
}
