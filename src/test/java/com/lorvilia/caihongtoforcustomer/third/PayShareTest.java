/*
 * Tests MainActivity's JsInteration bridge for payment and sharing, and the WXPayEntryActivity
 * callback. page(url) builds a MainActivity, reports a page start at url so the bridge knows which
 * page is calling, and creates a bridge instance bound to that activity. handedTo collects the
 * intents the app sends to other packages from the application's start queue, waiting on
 * background threads. The paid flag set through PayTask.setPaidForTest is reset after each test.
 */
package com.lorvilia.caihongtoforcustomer.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.TestSupport;
import com.lorvilia.caihongtoforcustomer.activity.MainActivity;
import com.lorvilia.caihongtoforcustomer.util.TokenUtil;
import com.lorvilia.caihongtoforcustomer.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pay and share from the web pages. */
@RunWith(RobolectricTestRunner.class)
public class PayShareTest {
    // 页面给的分享参数：标题*图片*内容*链接*用户
    private static final String PAGE = "旅行*img*一起去*http://www.travel-app.example/Venue/7?aa=1*fromid=9";
    /**
     * The shared link the tests expect from PAGE: its "aa=1" query is dropped, its user part
     * "fromid=9" becomes the query, and ",and" is appended, turning ".../Venue/7?aa=1" and
     * "fromid=9" into ".../Venue/7?fromid=9,and".
     */
    private static final String LINK = "http://www.travel-app.example/Venue/7?fromid=9,and";

    private MainActivity activity;

    @After
    public void unpaid() {
        PayTask.setPaidForTest(false);
    }

    private MainActivity.JsInteration page() {
        return page("http://www.travel-app.example/Venue/7");
    }

    /** The bridge as the page at url calls it. */
    private MainActivity.JsInteration page(String url) {
        // Each call builds a new activity and overwrites the field, so later asserts use the
        // newest one.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.main_web_view);
        // The bridge acts on the URL recorded here; foreignPageCannotPayOrShare shows that a
        // foreign host blocks both paying and sharing.
        web.getWebViewClient().onPageStarted(web, url, null);
        // JsInteration is an inner class, so it needs an outer MainActivity instance.
        return activity.new JsInteration();
    }

    private boolean shareDialogShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The share dialog is told apart by its share_dimiss view, which the start-up dialog does
        // not contain.
        return d.isShowing() && d.findViewById(R.id.share_dimiss) != null;
    }

    /** The intent handed to another app (pkg), waiting for background threads. */
    private Intent handedTo(String pkg) {
        Intent[] found = new Intent[1];
        TestSupport.idleUntil(() -> {
            // Each poll drains every started intent and keeps the last one for pkg. The package
            // comes from the component when the intent is explicit and from getPackage()
            // otherwise.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                String p = i.getComponent() != null ? i.getComponent().getPackageName() : i.getPackage();
                if (pkg.equals(p)) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void share(int entry) {
        page().onShareResult(PAGE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Every entry, cancel included, is expected to close the dialog after the click.
        dialog.findViewById(entry).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alipayNotPaidSaysSo() {
        // The bridge takes amount, order number and pay type, in that order, joined by "*".
        page().onSumResult("12.5*NO1001*alipay");
        TestSupport.idleUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void alipayPaidOpensOrderPage() {
        PayTask.setPaidForTest(true);
        page().onSumResult("12.5*NO1001*alipay");
        // After a completed payment, the order page loads with the token query, the same URL a
        // FROM=wxPay start opens.
        String order = "http://www.travel-app.example/user/order?aa=" + TokenUtil.getAppId(activity)
                + "&bb=" + TokenUtil.getToken(activity) + "&env=ios";
        WebView web = (WebView) activity.findViewById(R.id.main_web_view);
        android.webkit.WebView sys = (android.webkit.WebView) web.getView();
        TestSupport.idleUntil(() -> order.equals(shadowOf(sys).getLastLoadedUrl()));
    }

    @Test
    public void wxPayHandsOrderToWeChat() {
        MainActivity.JsInteration page = page();
        // 支付需要已安装的微信：它在 meta-data 里声明支付入口
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // The pay entry meta-data lets the SDK treat the com.tencent.mm package as an installed
        // payment target.
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        page.onSumResult("19.99*NO1001*wxweb");
        Bundle req = handedTo("com.tencent.mm").getExtras();
        assertEquals("NO1001", req.getString("_wxapi_payreq_prepayid"));
        // The amount goes out as hundredths with no decimal point, so 19.99 becomes "1999".
        assertEquals("1999", req.getString("_wxapi_payreq_extdata"));
        assertEquals("Sign=WXPay", req.getString("_wxapi_payreq_packagevalue"));
    }

    @Test
    public void otherPayTypeAndBrokenResultToast() {
        // An unknown pay type gives one toast, and the literal result "null" gives a different
        // one.
        page().onSumResult("12.5*NO1001*card");
        assertEquals("操作有误，请稍后再试", ShadowToast.getTextOfLatestToast());
        activity.new JsInteration().onSumResult("null");
        assertEquals("网络不给力,请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void foreignPageCannotPayOrShare() {
        MainActivity.JsInteration page = page("http://other.example/p");
        page.onSumResult("12.5*NO1001*card");
        page.onShareResult(PAGE);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(shareDialogShown());
        WebView web = (WebView) activity.findViewById(R.id.main_web_view);
        // A payment link is still intercepted, but no JavaScript runs on the foreign page.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.travel-app.example/payment/pay"));
        assertNull(shadowOf((android.webkit.WebView) web.getView()).getLastEvaluatedJavascript());
    }

    @Test
    public void shareWithMissingPartsShowsOrIsIgnored() {
        // A share is still shown when the user part is empty or the link has no query, and ignored
        // when only two parts arrive.
        page().onShareResult("旅行*img*一起去*http://www.travel-app.example/Venue/7?aa=1*");
        assertTrue(shareDialogShown());
        ShadowDialog.getLatestDialog().dismiss();
        activity.new JsInteration().onShareResult("旅行*img*一起去*http://www.travel-app.example/Venue/7*fromid=9");
        assertTrue(shareDialogShown());
        ShadowDialog.getLatestDialog().dismiss();
        activity.new JsInteration().onShareResult("旅行*img");
        assertFalse(shareDialogShown());
    }

    private void assertWeChat(int entry, int scene) {
        share(entry);
        Bundle msg = handedTo("com.tencent.mm").getExtras();
        assertEquals("旅行", msg.getString("_wxobject_title"));
        assertEquals("一起去", msg.getString("_wxobject_description"));
        assertEquals(LINK, msg.getString("_wxwebpageobject_webpageUrl"));
        // The scene value is the only thing that separates sharing to friends from sharing to the
        // timeline.
        assertEquals(scene, msg.getInt("_wxapi_sendmessagetowx_req_scene"));
    }

    @Test
    public void shareToWeChatFriends() {
        assertWeChat(R.id.weichat_icon_ll, SendMessageToWX.Req.WXSceneSession);
    }

    @Test
    public void shareToWeChatMoments() {
        assertWeChat(R.id.friend_circle_icon_ll, SendMessageToWX.Req.WXSceneTimeline);
    }

    @Test
    public void shareToWeibo() {
        share(R.id.sina_icon_ll);
        Intent weibo = handedTo("com.sina.weibo");
        assertEquals("旅行", weibo.getStringExtra("title"));
        assertEquals("一起去", weibo.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(LINK, weibo.getStringExtra("actionUrl"));
        assertEquals("img", weibo.getStringExtra("imageUrl"));
    }

    private Intent assertQQ(int entry) {
        share(entry);
        Intent qq = handedTo("com.tencent.mobileqq");
        assertEquals("旅行", qq.getStringExtra("title"));
        assertEquals("一起去", qq.getStringExtra("summary"));
        assertEquals(LINK, qq.getStringExtra("targetUrl"));
        assertEquals("img", qq.getStringExtra("imageUrl"));
        return qq;
    }

    @Test
    public void shareToQQ() {
        assertEquals("shareToQQ", assertQQ(R.id.qq_icon_ll).getStringExtra("action"));
    }

    @Test
    public void shareToQZone() {
        assertEquals("shareToQzone", assertQQ(R.id.qzone_icon_ll).getStringExtra("action"));
    }

    @Test
    public void cancelClosesShareDialog() {
        share(R.id.share_dimiss);
    }

    @Test
    public void wxPayResultOpensOrderPage() {
        PayResp resp = new PayResp();
        resp.prepayId = "NO1001";
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");   // 微信回调时带的标记
        // MMessageActV2.send passes the response bundle to this app's WXPayEntryActivity as an
        // intent, which handedTo captures and the entry activity is then built from.
        MMessageActV2.Args args = new MMessageActV2.Args();
        String app = RuntimeEnvironment.getApplication().getPackageName();
        args.targetPkgName = app;
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = b;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent fromWeChat = handedTo(app);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        // The entry activity starts MainActivity with FROM=wxPay and then finishes itself.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wxPay", next.getStringExtra("FROM"));
        assertTrue(entry.isFinishing());
    }
}
