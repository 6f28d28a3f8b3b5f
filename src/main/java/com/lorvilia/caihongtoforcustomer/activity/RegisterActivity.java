/*
 * Drives phone-number registration: the user picks or types a country code, loads an image
 * captcha, asks for an SMS code, then submits the phone number, the SMS code and the password
 * typed twice. initView binds the widgets and listeners. initData must run before any click is
 * handled, because it builds the 60-second ticker and reads the app id and token that every
 * captcha URL and Retrofit call sends. A send-code click starts the ticker only after a successful
 * reply, and a register click passes through checkPassWord before the register endpoint is called;
 * success opens MainActivity and stores the logged-in flag.
 */
package com.lorvilia.caihongtoforcustomer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvilia.caihongtoforcustomer.MyApplication;
import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.base.BaseActivity;
import com.lorvilia.caihongtoforcustomer.model.RegisterResponse;
import com.lorvilia.caihongtoforcustomer.model.VarCodeResponse;
import com.lorvilia.caihongtoforcustomer.util.ImageUtil;
import com.lorvilia.caihongtoforcustomer.util.LoginedUtil;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    ImageView closeIV;
    TextView chooseCountryTV;
    TextView getVarCodeTV;
    TextView lorviLiaUserWord;
    EditText choosedCountryNumET;
    EditText inputTelNumET;
    EditText inputVarCodeET;
    EditText inputPassWordET;
    Button registerBtn;
    ImageView captchaIV;
    EditText inputCaptchaET;
    EditText inputConfirmPwdET;


    /**
     * Request code passed to startActivityForResult for the country picker; onActivityResult only
     * acts on results that come back with this code.
     */
    private static final int REQUEST_CODE=11;//自定义请求码 国家代码

    /**
     * Filled once in initData and sent unchanged as query values of the captcha URL and as the
     * first two arguments of both Retrofit calls.
     */
    private String aToken;
    private String appId;

    /**
     * Countdown bound to the send-code label; it is started only after the server confirms the SMS
     * was sent, not when the button is tapped.
     */
    private TickerUtil ticker;
    /**
     * Text of the country-code field captured in beforeTextChanged; afterTextChanged writes it
     * back when the field has been emptied.
     */
    String beforText = null;

    @Override
        protected void initView(Bundle savedInstanceState) {
        closeIV = (ImageView)findViewById(R.id.register_close_iv);
        chooseCountryTV = (TextView)findViewById(R.id.register_choose_country_tv);
        getVarCodeTV = (TextView)findViewById(R.id.register_get_var_code_tv);
        lorviLiaUserWord = (TextView)findViewById(R.id.register_lorvilia_user_word);
        choosedCountryNumET = (EditText)findViewById(R.id.register_choose_country_code_et);
        inputTelNumET = (EditText)findViewById(R.id.register_tel_num_et);
        inputVarCodeET = (EditText)findViewById(R.id.registr_var_code_et);
        inputPassWordET = (EditText)findViewById(R.id.register_password_et);
        registerBtn = (Button)findViewById(R.id.register_btn);
        captchaIV = (ImageView)findViewById(R.id.register_captcha_iv);
        inputCaptchaET = (EditText)findViewById(R.id.register_input_captcha_et);
        inputConfirmPwdET = (EditText)findViewById(R.id.register_confirm_password_et);

        closeIV.setOnClickListener(this);
        captchaIV.setOnClickListener(this);
        chooseCountryTV.setOnClickListener(this);
        getVarCodeTV.setOnClickListener(this);
        // The listener set here is replaced in initSuperLink, since a view keeps only one click
        // listener, so taps on this label open ForUserWordActivity rather than reaching onClick.
        lorviLiaUserWord.setOnClickListener(this);
        registerBtn.setOnClickListener(this);

        //设置国家号码输入框
        setETListener(choosedCountryNumET);
        //设置超级链接
        initSuperLink();
    }

    @Override
    protected void initData() {
        //初始化计时器
        ticker = new TickerUtil(60000L, 1000L, getVarCodeTV);
        aToken = TokenUtil.getToken(this);
        appId = TokenUtil.getAppId(this);
        //设置图片验证码
        ImageUtil.setImgwithOptions("https://www.shop.example/utility/captcha/index?aa=" + appId
                + "&bb=" + aToken, captchaIV);
    }


    @Override
    public int setActivityLayout() {
        return R.layout.activity_register;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_close_iv:
                finish();
                break;

            case R.id.register_captcha_iv:
                ImageUtil.setImgwithOptions("https://www.shop.example/utility/captcha/index?aa=" + appId
                        + "&bb=" + aToken, captchaIV);
                break;

            case R.id.register_get_var_code_tv:

                String telNum = inputTelNumET.getText().toString().trim();
                String captchaStr = inputCaptchaET.getText().toString().trim();

                // trim() never returns null, so the empty checks decide; for example a phone field
                // holding only spaces trims to "" and shows the toast instead of sending a
                // request.
                if(telNum!=null&&captchaStr!=null&&!telNum.equals("")&&!captchaStr.equals("")){
                    callVarCode(telNum, captchaStr);
                }else {
                    Toast.makeText(this,"手机号码或验证码不能为空",
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.register_btn:
                //请求注册
                String telNum2 = inputTelNumET.getText().toString().trim();
                String varCodeStr = inputVarCodeET.getText().toString().trim();
                String passWord = inputPassWordET.getText().toString().trim();
                String confirmPwd = inputConfirmPwdET.getText().toString().trim();
                checkPassWord(passWord,confirmPwd,telNum2,varCodeStr);

                break;

            case R.id.register_choose_country_tv:
                //选择国家跳转到country 界面
                Intent intent=new Intent();
                intent.setClass(RegisterActivity.this, CountryActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;

            default:

                break;

        }
    }
    //检查密码格式
    private void checkPassWord(String passWord,String confirmPassWord,String telnumStr,String varcodeStr) {
        // The two passwords must be equal, then the length must lie in 6..20 (length > 5 and <
        // 21); for example 6 characters goes on to the register call, while 5 or 21 characters
        // only shows the toast.
        if(passWord==confirmPassWord||passWord.equals(confirmPassWord)){
            //密码一致
            if(passWord.length()<21&&passWord.length()>5){
                //密码长度六位以上 调用注册接口
                callRegisterAccount(telnumStr,varcodeStr,passWord,confirmPassWord);

            }else {
                Toast.makeText(RegisterActivity.this,"密码不能小于6位",
                        Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(RegisterActivity.this,"两次密码输入不一致,请重新输入",
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Watches the country-code field and keeps the country label in step with what is typed, using
     * the app's full country list as the search source.
     */
    private void setETListener(final EditText editText_countryNum) {

        editText_countryNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs before every edit, including the edit made by the setText below, so
                // beforText always holds the text just before the latest change.
                beforText = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Case by case: with more than one character (e.g. "+86") the list is searched,
                // and only a single match sets its name, any other count falls back to the default
                // label. An emptied field is refreshed with beforText, so deleting the last
                // remaining "+" puts the "+" back. A lone "+" sets the default label, and any
                // other single character leaves the label as it is.
                String countryNum = editText_countryNum.getText().toString();
                Editable etable = editText_countryNum.getText();

                if (countryNum.length()>1) {
                    GetCountryNameSort getCountryNameSort=new GetCountryNameSort();
                    //根据用户输入的号码查询国家
                    List<CountrySortModel> countryMacth = getCountryNameSort.search(countryNum, MyApplication.getAllCountryList());
                    if (countryMacth.size()==1){
                        //符合条件的国家只有一个，直接设置
                        chooseCountryTV.setText(countryMacth.get(0).countryName);
                    }else {
                        chooseCountryTV.setText("中国");
                    }
                }else if(countryNum.length()==0){
                    editText_countryNum.setText(beforText);
                    chooseCountryTV.setText("中国");
                }else if(countryNum.length()==1&&countryNum.equals("+")){
                    chooseCountryTV.setText("中国");
                }

                // 设置新的光标所在位置
                if (etable instanceof Spannable) {
                    Selection.setSelection((Spannable) etable, etable.length());
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the "countryName" and "countryNumber" extras from the picker. Setting the code
        // field fires the watcher, which may change the label through its own search, so the
        // picker's name is written after it and wins.
        if(requestCode==REQUEST_CODE &&resultCode==RESULT_OK){

            Bundle b=data.getExtras();
            String countryName = b.getString("countryName"); //获得子Activity传过来的内容--名字、类型
            String countryNumber = b.getString("countryNumber");//获得子Activity传过来的内容--号码
            //将获得的内容设置到主Activity中
            choosedCountryNumET.setText(countryNumber);
            chooseCountryTV.setText(countryName);
        }

        // Passed on to the base class for every request, including results this activity ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gives the whole agreement text a URLSpan and a colour span, sets the same colour on the
     * view, and installs the click listener that opens ForUserWordActivity.
     */
    private void initSuperLink() {
        String userWordStr = "示例用户隐私协议";
        SpannableString sp = new SpannableString(userWordStr);
        URLSpan urlSpan = new URLSpan("");
        sp.setSpan(urlSpan, 0, userWordStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.common_edit_down_color));
        sp.setSpan(foregroundColorSpan, 0, userWordStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        lorviLiaUserWord.setText(sp);
        lorviLiaUserWord.setTextColor(getResources().getColor(R.color.common_edit_down_color));

        lorviLiaUserWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //进入用户使用规约
                startActivity(new Intent(RegisterActivity.this,ForUserWordActivity.class));
            }
        });
    }

    /**
     * Enqueues the register request asynchronously; the callbacks run later, so several taps can
     * send several requests.
     */
    public void callRegisterAccount(String telNum,String varCode,String password,String confPass){
        RetrofitUtil.initRetrofit().registerAccountLogin(appId,aToken,telNum,varCode,password,confPass)
                .enqueue(new Callback<RegisterResponse>() {
                    @Override
                    public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                        // Retrofit gives a null body for non-2xx or unparsed replies; those cases
                        // show nothing. With status true, MainActivity is opened and the logged-in
                        // flag is stored; otherwise the server's info text is shown.
                        if(response.body()!=null){
                            if(response.body().getStatus()){
                                //跳转到主页面
                                Intent intent=new Intent(RegisterActivity.this,MainActivity.class);
                                startActivity(intent);
                                LoginedUtil.saveLoginedStatus(RegisterActivity.this,true);//保存登陆状态到本地
                            }else {
                                Toast.makeText(RegisterActivity.this,response.body().getInfo(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RegisterResponse> call, Throwable t) {
                        Toast.makeText(RegisterActivity.this,"网络连接超时，请稍后再试",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Sends the fixed action "send_sms_code" with the phone number and the captcha typed by the
     * user; the ticker starts only when the reply status is true, otherwise the server's info text
     * is shown.
     */
    public void callVarCode(final String telNum, String captchaCode){

        RetrofitUtil.initRetrofit().getVarCode(appId,aToken,"send_sms_code",telNum,captchaCode,1)
                .enqueue(new Callback<VarCodeResponse>() {
                    @Override
                    public void onResponse(Call<VarCodeResponse> call, Response<VarCodeResponse> response) {
                        if (response.body() !=null){
                            if (response.body().isStatus()){
                                ticker.start();//开启计时
                                Toast.makeText(RegisterActivity.this,"短信已发送",Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(RegisterActivity.this,response.body().getInfo(),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<VarCodeResponse> call, Throwable t) {
                        Toast.makeText(RegisterActivity.this,"网络不给力,请稍后再试",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
