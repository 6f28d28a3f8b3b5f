/*
 * Robolectric tests that drive MainActivity through its WebView client, chrome client, tab bar and
 * key handling, then read the results back from shadows: the URL last loaded into the framework
 * WebView, the next started activity, and the latest dialog or toast. Each test must call open()
 * first, because it builds the activity and caches the web view, client and tab group that every
 * helper uses. tokens() rebuilds the expected query suffix from TokenUtil, so the assertions
 * follow whatever id and token the application holds. Posted work runs only when idle() moves the
 * main looper clock forward.
 */
package com.lorvilia.caihongtoforcustomer.activity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.TestSupport;
import com.lorvilia.caihongtoforcustomer.util.LoginedUtil;
import com.lorvilia.caihongtoforcustomer.util.TokenUtil;
import com.lorvilia.caihongtoforcustomer.util.UpDateUtil;
import com.lorvilia.caihongtoforcustomer.view.CommonDialog;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Site root the activity is expected to load; every expected URL in these tests is built from
     * it.
     */
    static final String H = "http://www.travel-app.example";
    Application app = RuntimeEnvironment.getApplication();
    MainActivity act;
    WebView web;
    WebViewClient client;
    RadioGroup tabs;

    /**
     * setup() runs create, start, resume and makes the activity visible, using the given intent,
     * where null means no extras. Calling open() again replaces every cached field, so any
     * reference taken earlier still points at the old activity.
     */
    void open(Intent i) {
        act = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        web = act.findViewById(R.id.main_web_view);
        client = web.getWebViewClient();
        tabs = act.findViewById(R.id.main_tab_menu);
    }

    String last() {
        // getView() gives the framework WebView beneath the com.tencent.smtt wrapper; the cast
        // lets Robolectric's WebView shadow report the argument of the most recent loadUrl.
        return shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
    }

    String tokens() {
        // This is the query suffix the activity should add to site URLs. With an id of A and a
        // token of T it reads "aa=A&bb=T&env=ios".
        return "aa=" + TokenUtil.getAppId(app) + "&bb=" + TokenUtil.getToken(app) + "&env=ios";
    }

    Intent next() {
        // Each call removes one intent from the shadow's queue, so repeated calls return the
        // starts in order and return null once the queue is empty.
        return shadowOf(act).getNextStartedActivity();
    }

    void back() {
        // Calls onKeyDown directly with a single ACTION_DOWN event, so no key-up ever reaches the
        // activity.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Clicks the positive button of the newest AlertDialog, then runs whatever that click posted
     * to the main looper.
     */
    void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    void idle(int s) {
        // Advances the paused main looper by s seconds and runs every task that falls due; idle(0)
        // runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    @Test
    public void opensHomeOrOrderPageWithTokens() {
        open(null);
        // A plain start loads the root with "/?" before the tokens; the activity also shows a
        // CommonDialog and leaves the tab bar visible.
        assertEquals(H + "/?" + tokens(), last());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof CommonDialog && d.isShowing());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // The FROM=wxPay extra switches the start page to the order page; PayShareTest shows
        // WXPayEntryActivity sending exactly this extra.
        open(new Intent(app, MainActivity.class).putExtra("FROM", "wxPay"));
        assertEquals(H + "/user/order?" + tokens(), last());
    }

    @Test
    public void tabsLoadTheirPagesAndMineNeedsLogin() {
        open(null);
        int[] ids = {R.id.main_place_btn, R.id.main_active_btn, R.id.main_strategy_btn, R.id.main_first_btn, R.id.main_mine_btn};
        // This array runs parallel to ids. The first tab's path is empty, so its expected URL is H
        // + "?" + tokens.
        String[] urls = {"/Place/index.html", "/event", "/travel", "", "/User/index.html"};
        // With the logged-in flag set, the mine tab loads its page instead of sending the user to
        // login.
        LoginedUtil.saveLoginedStatus(app, true);
        for (int i = 0; i < ids.length; i++) {
            act.findViewById(ids[i]).performClick();
            assertEquals(H + urls[i] + "?" + tokens(), last());
        }
        LoginedUtil.saveLoginedStatus(app, false);
        // The loop left the mine tab checked, so the first tab is clicked before it to make the
        // next click a real change of selection.
        act.findViewById(R.id.main_first_btn).performClick();
        act.findViewById(R.id.main_mine_btn).performClick();
        assertEquals(ThirdLoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void linksAreRouted() {
        open(null);
        // A true return means the client handled the link itself; each routed link starts an
        // activity, which next() then reads.
        assertTrue(client.shouldOverrideUrlLoading(web, H + "/user/setting"));
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
        // With no stored login flag, the publish path leads to ThirdLoginActivity.
        assertTrue(client.shouldOverrideUrlLoading(web, H + "/travel/publish"));
        assertEquals(ThirdLoginActivity.class.getName(), next().getComponent().getClassName());
        // A tel: link goes out as an intent carrying the same URI as its data.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals(Uri.parse("tel:10086"), next().getData());
        assertTrue(client.shouldOverrideUrlLoading(web, H + "/event/7"));  // only the tagged url loads
        assertEquals(H + "/event/7?" + tokens(), last());
        // The return value is not checked here. When the URL already has a query, the tokens are
        // joined with "&" rather than "?", giving H + "/event?id=7&aa=…".
        client.shouldOverrideUrlLoading(web, H + "/event?id=7");
        assertEquals(H + "/event?id=7&" + tokens(), last());
        // The login page link starts ThirdLoginActivity and also finishes MainActivity.
        assertTrue(client.shouldOverrideUrlLoading(web, H + "/Account/login.html"));
        assertEquals(ThirdLoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void isAppHostUrlOnlyAppendsTokensOnTheSite() {
        open(null);
        // null, about:blank and a foreign host all return false, and the last loaded URL stays at
        // the start page, so nothing new was loaded.
        for (String u : new String[]{null, "about:blank", "http://other.example/p"}) {
            assertFalse(client.shouldOverrideUrlLoading(web, u));
            assertEquals(H + "/?" + tokens(), last());
        }
        // The host is matched without regard to case. The URL is loaded exactly as given, with
        // only the token query appended.
        client.shouldOverrideUrlLoading(web, "HTTP://WWW.Travel-App.example/p");
        assertEquals("HTTP://WWW.Travel-App.example/p?" + tokens(), last());
    }

    @Test
    public void tabBarHidesOnDeeperPagesAndBackKeyFollows() {
        open(null);
        // Starting a page below a tab path hides the tab bar; idle(1) lets the posted visibility
        // change run.
        client.onPageStarted(web, H + "/event/7", null);
        idle(1);
        assertEquals(View.GONE, tabs.getVisibility());
        // With canGoBack forced true, the back key steps back through web history, seen as one
        // goBack call, instead of starting the exit path.
        shadowOf((android.webkit.WebView) web.getView()).setCanGoBack(true);
        back();
        assertEquals(1, shadowOf((android.webkit.WebView) web.getView()).getGoBackInvocations());
        // A tab page with a query shows the bar again. hideBarBranches shows that such a page also
        // clears webViewCanGoBack, so the next back key heads for exit.
        client.onPageStarted(web, H + "/event?" + tokens(), null);
        idle(1);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Exit needs two presses: the first back only shows a toast and keeps the activity alive,
        // and the second one finishes it.
        back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        back();
        assertTrue(act.isFinishing());
    }

    @Test
    public void hideBarBranches() throws Exception {
        open(null);
        String m = "http://m.travel-app.com/mobile";
        int f = R.id.main_first_btn, p = R.id.main_place_btn, a = R.id.main_active_btn,
                s = R.id.main_strategy_btn, u = R.id.main_mine_btn;
        // Each case pairs a URL with the tab id expected to be checked, or -1, which is what
        // RadioGroup reports when nothing is checked. The cases cover both hosts, with and without
        // a query; for example, m + "/place" and m + "/place?x" both select the place tab, while H
        // + "/a/b" selects none.
        Object[][] cases = {{H + "/Org/index.html?x", -1}, {H + "/a/b", -1},
                {H + "/?x", f}, {H + "/Index/index.html?x", f}, {m + "/index?x", f}, {m, f}, {m + "?x", f},
                {H + "/Place/index.html?x", p}, {m + "/place", p}, {m + "/place?x", p},
                {H + "/event?x", a}, {m + "/event", a}, {m + "/event?x", a},
                {H + "/travel?x", s}, {m + "/travel", s}, {m + "/travel?x", s},
                {H + "/User/index.html?x", u}, {m + "/user", u}, {m + "/user?x", u}};
        // Reflection reads the private webViewCanGoBack field, which should be true exactly for
        // the cases where no tab matched.
        Field back = MainActivity.class.getDeclaredField("webViewCanGoBack");
        back.setAccessible(true);
        for (Object[] c : cases) {
            // Clearing the group first means a case that matches no tab reads -1, instead of the
            // tab left over from the previous case.
            tabs.clearCheck();
            client.onPageStarted(web, (String) c[0], null);
            // The URL serves as the assertion message, so a failure names the case that broke.
            assertEquals((String) c[0], c[1], tabs.getCheckedRadioButtonId());
            assertEquals((String) c[0], c[1].equals(-1), back.get(act));
        }
    }

    @Test
    public void uploadHandsPickedImageToPageOrNull() {
        open(null);
        // One-slot arrays act as mutable holders, because the anonymous callbacks can capture only
        // effectively final locals.
        Uri[][] got = new Uri[1][];
        boolean[] answered = {false};
        // These are passed back through onRequestPermissionsResult, and the grant array decides
        // the outcome: -1 is PERMISSION_DENIED, and new int[3] holds zeros, which is
        // PERMISSION_GRANTED.
        String[] perms = {ACCESS_NETWORK_STATE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE};
        web.getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] v) {
                answered[0] = v == null;
            }
        }, null);
        // When the request is refused, the page callback receives null, and that null is what sets
        // answered[0] to true.
        act.onRequestPermissionsResult(132, perms, new int[]{-1, -1, -1});
        assertTrue("a refused permission answers the page", answered[0]);
        web.getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] v) {
                got[0] = v;
            }
        }, null);
        // The second chooser request asks for permissions again under the same request code, 132.
        assertEquals(132, shadowOf(act).getLastRequestedPermission().requestCode);
        // The shadow grant lets any later permission checks inside the activity pass as well as
        // the result callback.
        shadowOf(app).grantPermissions(perms);
        act.onRequestPermissionsResult(132, perms, new int[3]);
        // Item 1 of the chooser list starts an ACTION_PICK, and item 2, clicked further down,
        // answers the page with null.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri img = Uri.parse("content://media/external/images/media/5");
        // -1 is RESULT_OK; the picked Uri arrives as the intent's data and reaches the page as a
        // one-element array.
        shadowOf(act).receiveResult(pick, -1, new Intent().setData(img));
        assertArrayEquals(new Uri[]{img}, got[0]);

        Uri[] single = {img};
        ((MainActivity.MainWebChromeClient) web.getWebChromeClient()).openFileChooser(new ValueCallback<Uri>() {
            public void onReceiveValue(Uri v) {
                single[0] = v;
            }
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle(0);
        // single[0] started out as img, so finding it null proves the callback really received
        // null.
        assertNull(single[0]);
    }

    @Test
    public void updateDialogDownloadsApkAndStartsInstaller() throws Exception {
        // The server's response body is 3000 zero bytes; the final length check compares the saved
        // file against this size.
        byte[] apk = new byte[3000];
        try (AutoCloseable server = TestSupport.serveThroughProxy("/", apk)) {
            // Storing a Version_Code one above the app's own version code makes the start show the
            // update dialog.
            app.getSharedPreferences("config", 0).edit()
                    .putInt("Version_Code", UpDateUtil.getAppVersionCode(app) + 1).commit();
            open(null);
            // NATIVE_SAVE_PATH is fixed by the first test that loaded MainActivity; the provider must see it
            Field path = MainActivity.class.getDeclaredField("NATIVE_SAVE_PATH");
            path.setAccessible(true);
            // Moves Robolectric's external storage root two directory levels above
            // NATIVE_SAVE_PATH.
            ShadowEnvironment.setExternalStorageDirectory(new File((String) path.get(null)).getParentFile().getParentFile().toPath());
            // Accepting the update leads to a WRITE_EXTERNAL_STORAGE request under request code
            // 101.
            ok();
            String[] perms = {WRITE_EXTERNAL_STORAGE};
            assertEquals(101, shadowOf(act).getLastRequestedPermission().requestCode);
            shadowOf(app).grantPermissions(perms);
            act.onRequestPermissionsResult(101, perms, new int[1]);
            // The download runs off the main thread, so the test polls until the latest toast
            // shows the completion text.
            TestSupport.idleUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
            Intent install = next();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installer receives a FileProvider content URI, whose authority is the package
            // name plus ".fileprovider" and whose path segment is "apk", rather than a file path.
            assertEquals("content://" + app.getPackageName() + ".fileprovider/apk/travelapp_2.2.0.apk", install.getDataString());
            assertEquals(3000, new File((String) path.get(null), "travelapp_2.2.0.apk").length());
        }
    }

    @Test
    public void updateLaterIsNotAskedAgainWithinThreeDays() {
        // 99999 stays above any real version code, so an update is always offered.
        app.getSharedPreferences("config", 0).edit().putInt("Version_Code", 99999).commit();
        open(null);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // After the negative button is pressed, a second start shows no new alert, so the latest
        // alert remains d.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        open(null);
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void errorPageShowsOfflineAndRetryReloadsFailedUrl() {
        open(null);
        // A null active network makes the app see the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The error is reported and then the page finishes, and together they bring up the error
        // view.
        client.onReceivedError(web, -2, "net", H + "/event/9");
        client.onPageFinished(web, H + "/event/9");
        View error = act.findViewById(R.id.error_show);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Retry reloads the failed URL exactly as it was recorded, without tokens, and shows a
        // dialog.
        act.findViewById(R.id.neterror_again_btn).performClick();
        assertEquals(H + "/event/9", last());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineStartShowsErrorPageAndRetryLoads() {
        // The device goes offline before the activity is built, so the error page is already
        // showing at start.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(null);
        assertEquals(View.VISIBLE, act.findViewById(R.id.error_show).getVisibility());
        client.onReceivedError(web, -2, "net", H + "/?" + tokens());
        // Loading a blank page first proves that the retry below really loads the failed start URL
        // again.
        web.loadUrl("about:blank");
        act.findViewById(R.id.neterror_again_btn).performClick();
        assertEquals(H + "/?" + tokens(), last());
    }

    @Test
    public void storedRefusalShowsSettingsDialogAtStart() {
        // With the stored refusePremission flag set, the start shows a dialog whose positive
        // button opens the app's details screen in system settings for a result.
        app.getSharedPreferences("config", 0).edit().putBoolean("refusePremission", true).commit();
        open(null);
        ok();
        Intent i = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:" + app.getPackageName(), i.getDataString());
    }
}
