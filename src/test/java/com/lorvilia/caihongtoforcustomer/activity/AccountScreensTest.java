/*
 * Drives the login, register, password-reset and country-pick screens against a local backend
 * server, started before each test and stopped after it. The helpers type into fields, click, wait
 * for the resulting toast or started activity, and read captcha and SMS codes back from the
 * server. Tests that need an account create one first through quick register, since each test gets
 * its own server.
 */
package com.lorvilia.caihongtoforcustomer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.TestSupport;
import com.lorvilia.caihongtoforcustomer.util.LoginedUtil;
import com.lorvilia.caihongtoforcustomer.util.TokenUtil;
import com.lorvilia.caihongtoforcustomer.util.country.CountryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private BackendServer server;
    private Context app;

    @Before
    public void setUp() {
        // backend() also points the app's base url at this server, so the test's network calls
        // reach it.
        server = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Without an intent, null lets Robolectric build a default one.
     */
    private static <T extends Activity> T open(Class<T> c, Intent... i) {
        return Robolectric.buildActivity(c, i.length > 0 ? i[0] : null).setup().get();
    }

    /**
     * setText fires the field's text watchers, as typing would.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks and waits for the toast the click leads to. */
    private static void say(Activity a, int id, String toast) {
        // Clears old toasts, so a toast with the same text left by an earlier click cannot end the
        // wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // Polls the main looper until that toast shows, failing after ten seconds.
        TestSupport.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String started(Activity a) {
        // A one-slot array, because the lambda cannot assign a local variable; it keeps the intent
        // that ended the wait.
        Intent[] i = new Intent[1];
        TestSupport.idleUntil(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0].getComponent().getClassName();
    }

    /** What the user reads off the captcha image: the test loads it from the stand-in itself. */
    private String captcha() throws Exception {
        // The app's id and token; the server keys the captcha it draws to this pair.
        String aa = TokenUtil.getAppId(app), bb = TokenUtil.getToken(app);
        // Requests the image once so the server has a code, then reads that code back instead of
        // reading the picture.
        new URL(server.baseUrl() + "/utility/captcha/index?aa=" + aa + "&bb=" + bb).openStream().close();
        return server.captchaCode(aa, bb);
    }

    private static void quickRegister(String name, String pwd) {
        Activity a = open(NewAccountRegisterActivity.class);
        type(a, R.id.account_login_input_tel_et, name);
        type(a, R.id.input_password_et, pwd);
        type(a, R.id.second_input_password_et, pwd);
        say(a, R.id.quick_account_login_btn, "注册成功");
        assertEquals(MainActivity.class.getName(), started(a));
    }

    @Test
    public void quickRegisterLogsIn() {
        // A name that is not a phone number is accepted by quick register.
        quickRegister("lily", "secret1");
        assertTrue(LoginedUtil.getLoginedStatus(app));
    }

    @Test
    public void accountLogin() {
        quickRegister("13800000001", "secret1");
        // Logs out locally so the login screen's own result can be checked.
        LoginedUtil.saveLoginedStatus(app, false);
        Activity a = open(ThirdLoginActivity.class);
        // The order matters: empty fields, then a wrong password, then the right one, with login
        // status staying false until the last.
        say(a, R.id.account_login_btn, "账号或密码不能为空");
        type(a, R.id.account_login_input_tel_et, "13800000001");
        type(a, R.id.input_password_et, "secret2");
        say(a, R.id.account_login_btn, "账号或密码错误");
        assertFalse(LoginedUtil.getLoginedStatus(app));
        type(a, R.id.input_password_et, "secret1");
        a.findViewById(R.id.account_login_btn).performClick();
        assertEquals(MainActivity.class.getName(), started(a));
        assertTrue(LoginedUtil.getLoginedStatus(app));
        // A successful login also finishes the login screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginLinks() {
        Activity a = open(ThirdLoginActivity.class);
        // ids and to are parallel arrays: the i-th click must start the i-th class, and each click
        // pops its own started intent.
        int[] ids = {R.id.thirdlogin_tel_num_login_btn, R.id.thirdlogin_forget_pw_tv,
                R.id.thirdlogin_register_account_tv, R.id.quick_register, R.id.thirdlogin_close_iv};
        Class<?>[] to = {LoginByTelNumActivity.class, FindPWActivity.class, RegisterActivity.class,
                NewAccountRegisterActivity.class, MainActivity.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(to[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void smsCodeThenPhoneLogin() throws Exception {
        quickRegister("13800000002", "secret1");
        LoginedUtil.saveLoginedStatus(app, false);
        Activity a = open(LoginByTelNumActivity.class);
        TextView getCode = a.findViewById(R.id.tel_num_get_var_tv);
        type(a, R.id.tel_num_input_tel_num_et, "13800000002");
        // No captcha has been typed yet, so the request is refused with this toast.
        say(a, R.id.tel_num_get_var_tv, "手机号码或验证码不能为空");
        type(a, R.id.tel_num_input_captcha_et, "0000");
        // A wrong captcha is refused, and after the looper runs the button is still enabled.
        say(a, R.id.tel_num_get_var_tv, "图片验证码错误");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(getCode.isEnabled());
        // The real captcha lets the SMS go out and disables the button for its countdown.
        type(a, R.id.tel_num_input_captcha_et, captcha());
        say(a, R.id.tel_num_get_var_tv, "短信已发送");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(getCode.isEnabled());
        // The server reports the SMS code it sent to this number.
        type(a, R.id.tel_num_input_var_code_et, server.smsCode("13800000002"));
        a.findViewById(R.id.tel_num_login_btn).performClick();
        assertEquals(MainActivity.class.getName(), started(a));
        assertTrue(LoginedUtil.getLoginedStatus(app));
        // Sixty-one seconds of looper time ends the countdown, so the button is enabled again with
        // its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        Activity a = open(RegisterActivity.class);
        type(a, R.id.register_tel_num_et, "13800000003");
        type(a, R.id.register_input_captcha_et, captcha());
        say(a, R.id.register_get_var_code_tv, "短信已发送");
        type(a, R.id.registr_var_code_et, server.smsCode("13800000003"));
        type(a, R.id.register_password_et, "secret1");
        type(a, R.id.register_confirm_password_et, "secret1");
        a.findViewById(R.id.register_btn).performClick();
        assertEquals(MainActivity.class.getName(), started(a));
        assertTrue(LoginedUtil.getLoginedStatus(app));

        // After registering, the terms link still works; its intent opens the terms screen, and
        // that screen's back button finishes it.
        a.findViewById(R.id.register_lorvilia_user_word).performClick();
        Activity terms = open(ForUserWordActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("会员条款", text(terms, R.id.middle_bar_text));
        terms.findViewById(R.id.title_bar_back).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void findPasswordHandsPhoneBack() throws Exception {
        quickRegister("13800000004", "secret1");
        Activity login = open(ThirdLoginActivity.class);
        login.findViewById(R.id.thirdlogin_forget_pw_tv).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        Activity find = open(FindPWActivity.class, request);
        // The captcha image is requested from an https address through ImageLoader as soon as the
        // screen opens.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) find.findViewById(R.id.find_captcha_iv)).startsWith("https://"));
        type(find, R.id.find_pw_input_tel_num_et, "13800000004");
        type(find, R.id.find_input_captcha_et, captcha());
        say(find, R.id.find_pw_get_var_code_tv, "短信已发送");
        type(find, R.id.find_pw_input_var_code_et, server.smsCode("13800000004"));
        type(find, R.id.find_pw_input_new_pw_et, "newpass1");
        type(find, R.id.find_pw_input_confirm_pw_et, "newpass1");
        say(find, R.id.find_pw_find_btn, "成功找回密码");
        assertTrue(find.isFinishing());
        // A successful reset returns RESULT_OK with an intent that carries the phone number.
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());

        // Hands that result to the login screen, which fills in the phone field; the new password
        // then logs in.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(find).getResultIntent());
        assertEquals("13800000004", text(login, R.id.account_login_input_tel_et));
        type(login, R.id.input_password_et, "newpass1");
        login.findViewById(R.id.account_login_btn).performClick();
        assertEquals(MainActivity.class.getName(), started(login));
    }

    @Test
    public void countryPickFillsAreaCode() {
        // Trimming first makes the row count equal the resource array, one row per country.
        TestSupport.trimCountries();
        Activity login = open(LoginByTelNumActivity.class);
        login.findViewById(R.id.tel_num_choose_country_tv).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        Activity pick = open(CountryActivity.class, request);
        ListView list = pick.findViewById(R.id.country_lv);
        assertEquals(app.getResources().getStringArray(R.array.country_code_list_ch).length, list.getCount());
        // After sorting, the first row starts with 阿.
        assertTrue(list.getItemAtPosition(0).toString().startsWith("阿"));
        type(pick, R.id.country_search_et, "日本");
        assertEquals(1, list.getCount());
        // Row 0 of the filtered list is 日本, so the result carries its name and "+81".
        list.performItemClick(null, 0, 0);
        assertTrue(pick.isFinishing());
        Intent data = shadowOf(pick).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("日本", data.getStringExtra("countryName"));
        assertEquals("+81", data.getStringExtra("countryNumber"));

        // The login screen copies the picked code and name into its fields.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, data);
        assertEquals("+81", text(login, R.id.tel_num_country_tel_code_et));
        assertEquals("日本", text(login, R.id.tel_num_choose_country_tv));
    }

    private static void passwords(Activity a, int first, int second, int button, String p1, String p2, String toast) {
        type(a, first, p1);
        type(a, second, p2);
        say(a, button, toast);
    }

    @Test
    public void passwordRules() {
        Activity r = open(RegisterActivity.class);
        int p = R.id.register_password_et, q = R.id.register_confirm_password_et, b = R.id.register_btn;
        // Unequal passwords give the mismatch toast; equal passwords of 5 and of 21 characters
        // both give the same length toast.
        passwords(r, p, q, b, "secret1", "secret2", "两次密码输入不一致,请重新输入");
        passwords(r, p, q, b, "12345", "12345", "密码不能小于6位");
        passwords(r, p, q, b, "123456789012345678901", "123456789012345678901", "密码不能小于6位");
        // 6 and 20 characters pass the screen's check and reach the server
        passwords(r, p, q, b, "123456", "123456", "手机号码不能为空");
        passwords(r, p, q, b, "12345678901234567890", "12345678901234567890", "手机号码不能为空");

        Activity f = open(FindPWActivity.class);
        // The reset screen words its length toast differently.
        passwords(f, R.id.find_pw_input_new_pw_et, R.id.find_pw_input_confirm_pw_et, R.id.find_pw_find_btn,
                "12345", "12345", "密码长度不对,请输入6到20位数字或字母密码");
        Activity n = open(NewAccountRegisterActivity.class);
        passwords(n, R.id.input_password_et, R.id.second_input_password_et, R.id.quick_account_login_btn,
                "123456789012345678901", "123456789012345678901", "密码不能小于6位");
    }

    @Test
    public void areaCodeWatcher() {
        TestSupport.trimCountries();
        Activity a = open(LoginByTelNumActivity.class);
        TextView code = a.findViewById(R.id.tel_num_country_tel_code_et);
        TextView country = a.findViewById(R.id.tel_num_choose_country_tv);
        // Each row holds the typed text, the expected code text and the expected country label.
        // The rows run in order, and later rows depend on the label left by earlier ones, as "5"
        // keeps 日本 from the row before.
        String[][] steps = {
                {"+81", "+81", "日本"}, {"+9999", "+9999", "中国"}, // one match / none
                {"+82", "+82", "韩国"}, {"+8", "+8", "中国"},     // one match / several
                {"+81", "+81", "日本"}, {"5", "5", "日本"},       // other single char: label kept
                {"", "5", "中国"},                                 // emptied: old text back
                {"+82", "+82", "韩国"}, {"+", "+", "中国"}};       // lone "+"
        for (String[] s : steps) {
            code.setText(s[0]);
            // The code text can differ from what was typed: clearing the field brings back "5".
            assertEquals(s[1], code.getText().toString());
            assertEquals(s[2], country.getText().toString());
        }
    }
}
