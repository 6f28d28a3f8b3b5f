/*
 * Signs the user in with an account and password, and links to phone-number login, password
 * recovery and two registration screens. initView binds the views and sends the clicks of all six
 * of them to onClick. initData reads the app id and token from TokenUtil into fields that
 * callAccountLogin later sends along with the credentials. A successful login opens MainActivity,
 * stores the logged-in flag through LoginedUtil and closes this screen; every failure only shows a
 * toast. Password recovery is started for a result, so the phone number it returns can be put back
 * into the account field.
 */
package com.lorvilia.caihongtoforcustomer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.base.BaseActivity;
import com.lorvilia.caihongtoforcustomer.model.AccountLoginResponse;
import com.lorvilia.caihongtoforcustomer.util.LoginedUtil;
import com.lorvilia.caihongtoforcustomer.util.RetrofitUtil;
import com.lorvilia.caihongtoforcustomer.util.TokenUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThirdLoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeIV;
    private Button telNumBtn;

    private TextView forgetPwTV;
    private TextView registerAccountTV;
    private TextView quickRegisterTV;
    private EditText inputTelET;
    private EditText inputPassWordET;
    private Button loginBtn;

    /**
     * Read from TokenUtil in initData and passed unchanged as the first two arguments of
     * accountLogin.
     */
    private String appId;
    private String token;

    private static final int FIND_PWD_REQUEST = 18;//StartActivityForResult的请求码，找回密码需要的

    @Override
    protected void initView(Bundle savedInstanceState) {
        closeIV = (ImageView) findViewById(R.id.thirdlogin_close_iv);
        telNumBtn = (Button) findViewById(R.id.thirdlogin_tel_num_login_btn);
        forgetPwTV = (TextView) findViewById(R.id.thirdlogin_forget_pw_tv);
        quickRegisterTV = (TextView) findViewById(R.id.quick_register);
        registerAccountTV = (TextView) findViewById(R.id.thirdlogin_register_account_tv);
        inputTelET = (EditText) findViewById(R.id.account_login_input_tel_et);
        inputPassWordET = (EditText) findViewById(R.id.input_password_et);
        loginBtn = (Button) findViewById(R.id.account_login_btn);

        // All six listeners point at this activity, so a new clickable view needs both a listener
        // here and a case in onClick.
        closeIV.setOnClickListener(ThirdLoginActivity.this);
        loginBtn.setOnClickListener(ThirdLoginActivity.this);
        telNumBtn.setOnClickListener(ThirdLoginActivity.this);
        forgetPwTV.setOnClickListener(ThirdLoginActivity.this);
        registerAccountTV.setOnClickListener(ThirdLoginActivity.this);
        quickRegisterTV.setOnClickListener(ThirdLoginActivity.this);

    }

    @Override
    protected void initData() {
        appId = TokenUtil.getAppId(ThirdLoginActivity.this);
        token = TokenUtil.getToken(ThirdLoginActivity.this);
    }

    @Override
    public int setActivityLayout() {
        return R.layout.activity_thirdlogin;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Closing goes to MainActivity and finishes this screen, so Back does not return to
            // the login form.
            case R.id.thirdlogin_close_iv:
                Intent intent = new Intent(ThirdLoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.account_login_btn: {//点击账户登录按钮
                String telNumberStr = inputTelET.getText().toString().trim();
                String passwordStr = inputPassWordET.getText().toString().trim();
                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // no request is sent.
                if ((telNumberStr == null || passwordStr == null) || (telNumberStr.equals("") || passwordStr.equals(""))) {
                    Toast.makeText(ThirdLoginActivity.this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The request is asynchronous, so the progress toast appears at once and the
                    // result arrives later in the callback.
                    callAccountLogin(telNumberStr, passwordStr);
                    Toast.makeText(ThirdLoginActivity.this, "正在登录...", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.thirdlogin_tel_num_login_btn:
                startActivity(new Intent(ThirdLoginActivity.this, LoginByTelNumActivity.class));
                break;
            case R.id.thirdlogin_forget_pw_tv:
                Intent intentForgetOne = new Intent(ThirdLoginActivity.this, FindPWActivity.class);
                // Started for a result so that onActivityResult can receive the phone number from
                // the recovery screen.
                startActivityForResult(intentForgetOne, FIND_PWD_REQUEST);
                break;

            case R.id.thirdlogin_register_account_tv:
                startActivity(new Intent(ThirdLoginActivity.this, RegisterActivity.class));
                break;
            case R.id.quick_register:
                startActivity(new Intent(ThirdLoginActivity.this, NewAccountRegisterActivity.class));
                break;
        }
    }

    /**
     * 调用登陆的接口
     *
     * @param telephoneNumber 账号
     * @param password        密码
     */
    public void callAccountLogin(String telephoneNumber, String password) {
        // Sends the stored app id and token, the trimmed credentials, and two empty strings as the
        // last two arguments.
        RetrofitUtil.initRetrofit().accountLogin(appId, token, telephoneNumber, password, "", "")
                .enqueue(new Callback<AccountLoginResponse>() {
                    @Override
                    public void onResponse(Call<AccountLoginResponse> call, Response<AccountLoginResponse> response) {
                        // A reply without a body, such as a non-2xx HTTP status in Retrofit, shows
                        // a server error.
                        if (response.body() != null) {
                            // isStatus true means the login was accepted; otherwise the server's
                            // info text is shown and the user stays on this screen.
                            if (response.body().isStatus()) {
                                //修改登陆的状态
                                Intent intent = new Intent(ThirdLoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                // The logged-in flag is saved only on this success path, after
                                // MainActivity is started and before this screen finishes.
                                LoginedUtil.saveLoginedStatus(ThirdLoginActivity.this, true);
                                finish();
                            } else {
                                //提示错误信息
                                Toast.makeText(ThirdLoginActivity.this, response.body().getInfo(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ThirdLoginActivity.this, "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Network errors and failures to read the reply end here, and the exception
                    // message is appended to the toast.
                    @Override
                    public void onFailure(Call<AccountLoginResponse> call, Throwable t) {
                        //提示消息
                        Toast.makeText(ThirdLoginActivity.this, "网络不给力,请稍后再试" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//接收子activity的返回信息
        // Only RESULT_OK replies are handled, so a cancelled recovery leaves the phone field as it
        // was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {//接收用户手机号码
                case FIND_PWD_REQUEST:
                    // Reads the number under the key user_phone and replaces whatever the user had
                    // typed.
                    String telNum = data.getStringExtra("user_phone");
                    inputTelET.setText(telNum);
                    break;
                default:
                    break;
            }
        }
        // The superclass call runs after the local handling, for every request code and result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
