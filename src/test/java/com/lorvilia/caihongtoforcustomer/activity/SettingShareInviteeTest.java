/*
 * Robolectric tests for SettingActivity, AboutLorviLiaActivity, ShareActivity and
 * UserInventorActivity, run against a backend from TestSupport.backend() that is started before
 * each test and stopped after it. Several tests first create server state over plain HTTP through
 * post() and register(), using the app's own session keys aa and bb, so the activities then find a
 * registered user. Off-thread results are awaited by polling with TestSupport.idleUntil, through
 * toast() and nextStarted().
 */
package com.lorvilia.caihongtoforcustomer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.TestSupport;
import com.lorvilia.caihongtoforcustomer.util.LoginedUtil;
import com.lorvilia.caihongtoforcustomer.util.TokenUtil;
import com.lorvilia.caihongtoforcustomer.view.RefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class SettingShareInviteeTest {

    private BackendServer server;
    private Application app;
    /**
     * These hold the app's own id and token, so register(aa, bb, …) ties the account to the same
     * session the activities send.
     */
    private String aa;
    private String bb;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        aa = TokenUtil.getAppId(app);
        bb = TokenUtil.getToken(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String post(String path, String form) throws Exception {
        // setDoOutput(true) turns the request into a POST, and the form bytes become its body.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // The "\\A" delimiter matches only at the start of the input, so next() returns the whole
        // response as one token; it throws if the body is empty.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Registers a phone account through the site's register form under the session a/b. */
    private void register(String a, String b, String mobile, String fromid) throws Exception {
        // The captcha is fetched first so the server holds a code for this session. The order must
        // stay captcha, then SMS code, then register, because each step reads the code the step
        // before it created.
        new URL(server.baseUrl() + "/utility/captcha/index?aa=" + a + "&bb=" + b).openStream().close();
        String ab = "aa=" + a + "&bb=" + b + "&mobile=" + mobile;
        post("/ajax/send_sms_code", ab + "&act=send_sms_code&unique=1&verify_code=" + server.captchaCode(a, b));
        // fromid is empty for a plain account, or holds an inviter's share id to link the new
        // account to that inviter.
        post("/account/do_register", ab + "&sms_verify=" + server.smsCode(mobile)
                + "&user_pwd=secret1&user_pwd_confirm=secret1&fromid=" + fromid);
    }

    private static void toast(String text) {
        // Polls until the latest toast shows the given text, which allows for toasts posted from
        // background work.
        TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // Polls because the start may come from a network callback; each poll consumes one queued
        // intent.
        TestSupport.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void pushSwitchSavesTagAndTurnsBackWhenOffline() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch sw = a.findViewById(R.id.setting_inform_switch);
        SharedPreferences sp = a.getSharedPreferences("jpushtag", Context.MODE_PRIVATE);
        assertTrue(sw.isChecked());

        // The first click turns push off, which should toast success and store canpush as false.
        sw.performClick();
        toast("修改成功");
        assertFalse(sp.getBoolean("canpush", true));

        // Clears the recorded toasts before the offline attempt, so the wait below can match only
        // the new toast.
        ShadowToast.reset();
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, the click tries to turn push on: the switch reverts to off and canpush stays
        // false.
        sw.performClick();
        toast("网络异常,请稍后再试");
        assertFalse(sw.isChecked());
        assertFalse(sp.getBoolean("canpush", true));
    }

    @Test
    public void cleanCacheEmptiesCachesAndShowsNewSize() throws Exception {
        // Writes 1536 KiB into a file in the cache directory and another under files/webcache.
        File cached = new File(app.getCacheDir(), "img.bin");
        File web = new File(app.getFilesDir(), "webcache/page.html");
        web.getParentFile().mkdirs();
        for (File f : new File[]{cached, web}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[1536 * 1024]);
            }
        }
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = a.findViewById(R.id.setting_cache_size_tv);
        assertEquals("1.5MB", size.getText().toString());

        // Cleaning deletes both files and updates the label at once, so no waiting is needed.
        a.findViewById(R.id.setting_clean_cache_ll).performClick();
        assertEquals("0MB", size.getText().toString());
        assertFalse(cached.exists());
        assertFalse(web.exists());
    }

    @Test
    public void logoutAfterConfirmClearsFlagAndOpensMain() throws Exception {
        // A registered account gives the logout a live session to end.
        register(aa, bb, "13800000001", "");
        LoginedUtil.saveLoginedStatus(app, true);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();

        a.findViewById(R.id.setting_exit_account_btn).performClick();
        // Confirming the dialog opens MainActivity and clears the stored logged-in flag.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertFalse(LoginedUtil.getLoginedStatus(app));
    }

    @Test
    public void aboutAsksCallPermissionThenDials() {
        AboutLorviLiaActivity a = Robolectric.buildActivity(AboutLorviLiaActivity.class).setup().get();
        assertEquals("V 2.2.0", ((TextView) a.findViewById(R.id.app_version)).getText().toString());

        a.findViewById(R.id.about_customer_tel).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // Dialing first asks for CALL_PHONE under request code 2.
        assertEquals(2, request.requestCode);
        shadowOf(a).getNextStartedActivity(); // the system's permission prompt
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric never delivers permission results on its own, so the handler is called
        // directly with a grant.
        a.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Once permission is granted, a confirm dialog appears, and its positive button places an
        // ACTION_CALL to the customer line.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("要拨打客服电话吗?", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = nextStarted(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void sharePageShowsQrCodeAndOpensInvitees() throws Exception {
        register(aa, bb, "13800000002", "");
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ImageView qr = a.findViewById(R.id.share_qr_code_iv);
        // The QR code is produced off-thread, so the test waits for a drawable and then checks
        // that the bitmap is 400 pixels wide.
        TestSupport.idleUntil(() -> qr.getDrawable() != null);
        assertEquals(400, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());

        a.findViewById(R.id.share_my_invitor_tv).performClick();
        assertEquals(UserInventorActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    private static TextView attention(RefreshListView list) {
        // The first data row sits after the header views, so its child index equals the header
        // count; this works only once the list has laid out its rows.
        return list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.user_attention_text);
    }

    @Test
    public void inviteesErrorStatusClosesLoading() throws Exception {
        HttpServer none = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);  // 404 to every path
        none.start();
        // Points the site.base.url property at the empty server; the activity's list request then
        // gets an error status and should toast and close its loading dialog.
        System.setProperty("site.base.url", "http://127.0.0.1:" + none.getAddress().getPort());
        try {
            Robolectric.buildActivity(UserInventorActivity.class).setup();
            toast("服务器异常,请稍后再试");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            none.stop(0);
        }
    }

    @Test
    public void inviteesPageToTheEndAndFollowRoundTrip() throws Exception {
        register(aa, bb, "13800000003", "");
        // Asks the backend for this user's share data; the regex keeps the text after "fromid=" up
        // to the next quote or "&".
        String share = post("/ajax/app_fromid", "aa=" + aa + "&bb=" + bb);
        String fromid = share.replaceAll("(?s).*fromid=([^\"&]*).*", "$1");
        // Registers twelve invitees with i running from 10 to 21; each uses its own session keys
        // and the phone number "139000000" + i.
        for (int i = 10; i < 22; i++) {
            register("x" + i, "y" + i, "139000000" + i, fromid);
        }
        UserInventorActivity a = Robolectric.buildActivity(UserInventorActivity.class).setup().get();
        RefreshListView list = a.findViewById(R.id.invitor_list);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first page fills 10 rows and the second adds 2 more, making 12; a third load finds
        // nothing and shows the no-more-data toast.
        TestSupport.idleUntil(() -> rows.getCount() == 10);
        a.onLoadingMore();
        TestSupport.idleUntil(() -> rows.getCount() == 12);
        a.onLoadingMore();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        // Waits for a layout pass so that getChildAt can find the first data row.
        TestSupport.idleUntil(() -> list.getChildCount() > 1);
        assertEquals("添加关注", attention(list).getText().toString());
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.user_attention_ib).performClick();
        TestSupport.idleUntil(() -> "取消关注".equals(attention(list).getText().toString()));
        // The server confirms the follow: the first invitee on page 1, with page size 1, now
        // reports focus 1.
        assertTrue(post("/ajax/app_refbyuser", "aa=" + aa + "&bb=" + bb + "&page=1&pagesize=1").contains("\"focus\":1"));
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.user_attention_ib).performClick();
        TestSupport.idleUntil(() -> "添加关注".equals(attention(list).getText().toString()));
    }
}
