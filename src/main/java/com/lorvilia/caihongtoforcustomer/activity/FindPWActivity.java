/*
 * Lets a user reset a forgotten password by phone number. initData reads the app id and token,
 * which are sent with the captcha image request, the SMS code request and the reset request.
 * Asking for an SMS needs a non-empty phone number and captcha, and starts the ticker built in
 * initData. The reset first checks locally that the two new passwords match and are 6 to 20
 * characters long, then calls the server. The country code field is matched against the shared
 * country list from MyApplication, and a pick from CountryActivity fills both the code and the
 * country name.
 */
package com.lorvilia.caihongtoforcustomer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvilia.caihongtoforcustomer.MyApplication;
import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.base.BaseActivity;
import com.lorvilia.caihongtoforcustomer.model.FindPWResponse;
import com.lorvilia.caihongtoforcustomer.model.VarCodeResponse;
import com.lorvilia.caihongtoforcustomer.util.ImageUtil;
import com.lorvilia.caihongtoforcustomer.util.RetrofitUtil;
import com.lorvilia.caihongtoforcustomer.util.TickerUtil;
import com.lorvilia.caihongtoforcustomer.util.TokenUtil;
import com.lorvilia.caihongtoforcustomer.util.country.CountryActivity;
import com.lorvilia.caihongtoforcustomer.util.country.CountrySortModel;
import com.lorvilia.caihongtoforcustomer.util.country.GetCountryNameSort;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindPWActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Identifies the CountryActivity result in onActivityResult.
     */
    private static final int REQUEST_CODE = 10;

    private Button findBtn;
    private ImageView closeIV;
    private TextView chooseCountryTV;
    private TextView getVarCodeTV;
    private EditText choosedCountryNumET;
    private EditText inputTelNumET;
    private EditText inputVarCodeET;
    private EditText inputNewPassWordET;
    private EditText inputConfirmPassWordET;
    /**
     * Text of the country code field before its latest edit, put back when the field is emptied.
     */
    private String beforText = null;
    private ImageView captchaIV;
    private EditText inputCaptchaCodeET;
    /**
     * Read once in initData and sent with every captcha and server request on this screen.
     */
    private String appId;
    private String aToken;
    private TickerUtil ticker;


    @Override
    protected void initView(Bundle savedInstanceState) {
        closeIV = (ImageView) findViewById(R.id.find_pw_close_iv);
        chooseCountryTV = (TextView) findViewById(R.id.find_pw_choose_country);
        getVarCodeTV = (TextView) findViewById(R.id.find_pw_get_var_code_tv);
        choosedCountryNumET = (EditText) findViewById(R.id.find_pw_choose_country_code_et);
        inputTelNumET = (EditText) findViewById(R.id.find_pw_input_tel_num_et);
        inputVarCodeET = (EditText) findViewById(R.id.find_pw_input_var_code_et);
        inputNewPassWordET = (EditText) findViewById(R.id.find_pw_input_new_pw_et);
        inputConfirmPassWordET = (EditText) findViewById(R.id.find_pw_input_confirm_pw_et);
        findBtn = (Button) findViewById(R.id.find_pw_find_btn);
        captchaIV = (ImageView) findViewById(R.id.find_captcha_iv);
        inputCaptchaCodeET = (EditText) findViewById(R.id.find_input_captcha_et);

        closeIV.setOnClickListener(this);
        chooseCountryTV.setOnClickListener(this);
        getVarCodeTV.setOnClickListener(this);
        findBtn.setOnClickListener(this);
        captchaIV.setOnClickListener(this);
        setETListener(choosedCountryNumET);

    }

    @Override
    protected void initData() {
        // Built once here with 60000 and 1000 and the send-code label, then started on each send
        // click that passes the empty check.
        ticker = new TickerUtil(60000, 1000, getVarCodeTV);
        aToken = TokenUtil.getToken(this);
        appId = TokenUtil.getAppId(this);
        // The captcha image URL carries the app id and token as query parameters. Tapping the
        // image reloads the same URL to fetch a new captcha.
        ImageUtil.setImgwithOptions("https://www.shop-app.example/utility/captcha/index?aa="+appId+"&bb="+aToken,captchaIV);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.find_captcha_iv :
                ImageUtil.setImgwithOptions("https://www.shop-app.example/utility/captcha/index?aa="+appId+"&bb="+aToken,captchaIV);
                break;
            case R.id.find_pw_close_iv:
                finish();
                break;
            case R.id.find_pw_get_var_code_tv:
                final String telNum = inputTelNumET.getText().toString().trim();
                final String captchaCode = inputCaptchaCodeET.getText().toString().trim();

                // Both fields must be non-empty after trimming. The ticker starts as soon as the
                // request is queued, before the server has answered.
                if (telNum != null && captchaCode!=null && !telNum.equals("") && !captchaCode.equals("")) {
                    callVarCode(telNum,captchaCode);
                    ticker.start();
                } else {
                    Toast.makeText(this, "手机号码或验证码不能为空", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.find_pw_choose_country:
                Intent intent = new Intent();
                intent.setClass(this, CountryActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;

            case R.id.find_pw_find_btn:
                final String userName = inputTelNumET.getText().toString().trim();
                final String varCode = inputVarCodeET.getText().toString().trim();
                final String password = inputNewPassWordET.getText().toString().trim();
                final String confirmPassword = inputConfirmPassWordET.getText().toString().trim();
                // All four values are trimmed, and only a pair that passes checkPassWord reaches
                // the server.
                checkPassWord(password, confirmPassword, userName, varCode);
                break;
        }
    }

    private void checkPassWord(String password, String confirmPassword, String userName, String varCode) {
        // Matching is checked before length. For example, "abc12" typed twice passes the match but
        // fails the length check with 5 characters, while any matching pair of 6 to 20 characters
        // is sent.
        if(password == confirmPassword || password.equals(confirmPassword)) {
            if(password.length() < 21 && password.length() >5 ){
                callFindPwd(userName,varCode,password,confirmPassword);
            } else {
                Toast.makeText(this,"密码长度不对,请输入6到20位数字或字母密码",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this,"两次密码输入不一致,请重新输入",Toast.LENGTH_SHORT).show();
        }
    }

    private void setETListener(final EditText editText_countryNum) {

        editText_countryNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saved before every change so that an emptied field can be restored.
                beforText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {


                String inputName = editText_countryNum.getText().toString();
                List<CountrySortModel> allCountryList = MyApplication.getAllCountryList();
                GetCountryNameSort countryChangeUtil = new GetCountryNameSort();
                CharSequence text = editText_countryNum.getText();

                // Two or more characters search the country list. Only a single match names the
                // country; no match or several matches set the label back to China.
                if(inputName.length()>1){
                    List<CountrySortModel> filterDateList = countryChangeUtil.search(inputName, allCountryList);
                    if(filterDateList.size()==1){
                        chooseCountryTV.setText(filterDateList.get(0).countryName);
                    }else{
                        chooseCountryTV.setText("中国");
                    }
                }else if(inputName.length()==0){
                    // Clearing the field restores the previous text. This setText fires the
                    // watcher again with that text, which then goes through these same branches.
                    editText_countryNum.setText(beforText);
                    chooseCountryTV.setText("中国");
                }else if(inputName.length()==1 && inputName.equals("+")){
                    chooseCountryTV.setText("中国");
                }

                // Moves the cursor to the end, which matters after the setText above has put text
                // back.
                if(text instanceof Spannable){
                    Spannable spanText = (Spannable)text;
                    Selection.setSelection(spanText, text.length());
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves both fields as they were. Setting the code also fires the
        // field's watcher, so the name is set afterwards to override whatever label the watcher
        // chose.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String countryName = bundle.getString("countryName");
            String countryNumber = bundle.getString("countryNumber");
            choosedCountryNumET.setText(countryNumber);
            chooseCountryTV.setText(countryName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void callFindPwd(final String userName, String varCode, String password, String confirmPassword) {
        // Sends both passwords with the code. A status of 1 hands the phone number back to the
        // caller and closes this screen; any other status shows a failure toast. A missing body
        // shows nothing.
        RetrofitUtil.initRetrofit().findPwd(appId, aToken, userName, varCode, password, confirmPassword).enqueue(new Callback<FindPWResponse>() {
            @Override
            public void onResponse(Call<FindPWResponse> call, Response<FindPWResponse> response) {
                if (response.body() != null) {
                    if (response.body().getStatus() == 1) {
                        Intent intent = new Intent(FindPWActivity.this, ThirdLoginActivity.class);
                        intent.putExtra("user_phone", userName);
                        // setResult must come before finish so the caller receives RESULT_OK
                        // together with user_phone.
                        setResult(RESULT_OK, intent);
                        finish();
                        Toast.makeText(FindPWActivity.this, "成功找回密码", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FindPWActivity.this, "找回失败", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<FindPWResponse> call, Throwable t) {
                Toast.makeText(FindPWActivity.this, "网络不给力,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void callVarCode(String mobile,String captchaCode) {
        // Passes the fixed action "send_sms_code" and the number 1 along with the phone number and
        // captcha. A true status confirms the SMS was sent; otherwise the server's info text is
        // shown.
        RetrofitUtil.initRetrofit().getVarCode(appId, aToken, "send_sms_code", mobile, captchaCode, 1).enqueue(new Callback<VarCodeResponse>() {
            @Override
            public void onResponse(Call<VarCodeResponse> call, Response<VarCodeResponse> response) {

                if (response.body() != null) {
                    if (response.body().isStatus()) {
                        Toast.makeText(FindPWActivity.this, "短信已发送", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FindPWActivity.this, response.body().getInfo(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<VarCodeResponse> call, Throwable t) {
                Toast.makeText(FindPWActivity.this, "网络不给力,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int setActivityLayout() {
        return R.layout.activity_find_pass_word;
    }


}
