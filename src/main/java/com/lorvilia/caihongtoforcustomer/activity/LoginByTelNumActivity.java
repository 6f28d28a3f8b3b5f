/*
 * Logs a user in with a phone number, an image captcha and an SMS code, with a country code field
 * beside them. initData reads appId and aToken from TokenUtil, loads the captcha image with them
 * and prepares the ticker; the same two values go with every request. Tapping the SMS text calls
 * callVarCode, which starts the ticker on success. The login button calls callMobileAccountLogin,
 * which opens MainActivity and saves the logged-in flag. A watcher keeps the country label in step
 * with the typed code, and a pick made in CountryActivity comes back through onActivityResult.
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
import com.lorvilia.caihongtoforcustomer.model.AccountLoginResponse;
import com.lorvilia.caihongtoforcustomer.model.VarCodeResponse;
import com.lorvilia.caihongtoforcustomer.util.ImageUtil;
import com.lorvilia.caihongtoforcustomer.util.LoginedUtil;
import com.lorvilia.caihongtoforcustomer.util.RetrofitUtil;
import com.lorvilia.caihongtoforcustomer.util.TickerUtil;
import com.lorvilia.caihongtoforcustomer.util.TokenUtil;
import com.lorvilia.caihongtoforcustomer.util.country.CountryActivity;
import com.lorvilia.caihongtoforcustomer.util.country.CountrySortModel;
import com.lorvilia.caihongtoforcustomer.util.country.GetCountryNameSort;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 手机登录页面
 */
public class LoginByTelNumActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Ties the CountryActivity result to this screen in onActivityResult; results carrying any
     * other request code are not handled there.
     */
    private static final int REQUEST_CODE=12;
    String appId,aToken;
    ImageView closeIV,captchaIV;
    TextView chooseCountryTV,getVarCodeTV;
    EditText choosedCountryNumET,inputTelNumET,inputVarCodeET,inputCaptchaET;
    Button telNumLoginBtn;
    TickerUtil ticker;
    /**
     * Set in beforeTextChanged so afterTextChanged can write the old text back if the user clears
     * the field.
     */
    String beforText=null;//区号输入框变化前的文本
    @Override
    protected void initView(Bundle savedInstanceState) {
          closeIV=(ImageView)findViewById(R.id.tel_num_login_close_iv);//右上角的关闭键
          chooseCountryTV=(TextView)findViewById(R.id.tel_num_choose_country_tv);//选择国家键
          getVarCodeTV=(TextView)findViewById(R.id.tel_num_get_var_tv);//点击发送短信的文字
          choosedCountryNumET=(EditText)findViewById(R.id.tel_num_country_tel_code_et);//选中国家电话区号

          inputTelNumET=(EditText)findViewById(R.id.tel_num_input_tel_num_et);//输入手机号
          inputVarCodeET=(EditText)findViewById(R.id.tel_num_input_var_code_et);//输入验证码

          telNumLoginBtn=(Button)findViewById(R.id.tel_num_login_btn);//登陆按钮
        captchaIV=(ImageView)findViewById(R.id.tel_num_captcha_iv);//图片验证码
        inputCaptchaET=(EditText)findViewById(R.id.tel_num_input_captcha_et);//输入图片验证码

          captchaIV.setOnClickListener(this);
          closeIV.setOnClickListener(this);
          chooseCountryTV.setOnClickListener(this);
          getVarCodeTV.setOnClickListener(this);
          telNumLoginBtn.setOnClickListener(this);
          setETListener(choosedCountryNumET);
    }

    @Override
    protected void initData() {
        // Built here with the SMS text view, but started only from callVarCode after the server
        // reports the code was sent.
        ticker=new TickerUtil(60000,1000,getVarCodeTV);
        aToken= TokenUtil.getToken(this);
        appId=TokenUtil.getAppId(this);
        // Built from appId and aToken, the same pair sent with the SMS and login calls; tapping
        // the captcha image requests this URL again.
        String url="https://www.shop-portal.example/utility/captcha/index?aa="+appId+"&bb="+aToken;
        ImageUtil.setImgwithOptions(url,captchaIV);
    }

    @Override
    public void onClick(View view) {
         int id=view.getId();
         switch(id){
             case R.id.tel_num_login_close_iv:
                     finish();
                 break;
             case R.id.tel_num_choose_country_tv:
                     Intent i=new Intent();
                     i.setClass(this, CountryActivity.class);
                     startActivityForResult(i,REQUEST_CODE);
                 break;
             case R.id.tel_num_get_var_tv:
                 String telNum=inputTelNumET.getText().toString().trim();
                 String captcha=inputCaptchaET.getText().toString().trim();
                 // Sending an SMS needs only the phone number and the captcha; the SMS code field
                 // is checked later, at login.
                 if(telNum==null||captcha==null||telNum.equals("")||captcha.equals("")){
                     Toast.makeText(this,"手机号码或验证码不能为空",Toast.LENGTH_SHORT).show();
                 }else{
                     callVarCode(telNum,captcha);
                 }
                 break;
             case R.id.tel_num_login_btn:
                 String telNum_num=inputTelNumET.getText().toString().trim();
                 String varCode=inputVarCodeET.getText().toString().trim();
                 String captcha_num=inputCaptchaET.getText().toString().trim();
                 // Login needs all three inputs non-empty after trimming; the country code field
                 // is not part of this call.
                 if(telNum_num==null||varCode==null||captcha_num==null||telNum_num.equals("")||varCode.equals("")||captcha_num.equals("")){
                     Toast.makeText(this,"手机号码或验证码不能为空",Toast.LENGTH_SHORT).show();
                 }else{
                     callMobileAccountLogin(telNum_num,captcha_num,varCode);
                 }
                 break;
             case R.id.tel_num_captcha_iv:
                 // Reloads the captcha image from the same URL built in initData.
                 String url="https://www.shop-portal.example/utility/captcha/index?aa="+appId+"&bb="+aToken;
                 ImageUtil.setImgwithOptions(url,captchaIV);
            default:

                 break;

         }
    }

    //手机用户登录
    public void callMobileAccountLogin(String telnum,String captCha,String varCode){
     RetrofitUtil
             .initRetrofit()
             .mobileAccountLogin(appId,aToken,telnum,"",captCha,varCode)
     .enqueue(new Callback<AccountLoginResponse>() {
         @Override
         public void onResponse(Call<AccountLoginResponse> call, Response<AccountLoginResponse> response) {
             // A null body gives no feedback; only a body with a true status logs in, and any
             // other body shows the server's info text.
             if(response.body()!=null){
                 if(response.body().isStatus()){
                     Intent intent=new Intent(LoginByTelNumActivity.this,MainActivity.class);
                     startActivity(intent);
                     // The flag is stored after MainActivity is started, and this screen stays
                     // open underneath it.
                     LoginedUtil.saveLoginedStatus(LoginByTelNumActivity.this,true);

                 }else{
                     Toast.makeText(LoginByTelNumActivity.this,response.body().getInfo(),Toast.LENGTH_SHORT).show();
                 }
             }
         }

         @Override
         public void onFailure(Call<AccountLoginResponse> call, Throwable t) {
          Toast.makeText(LoginByTelNumActivity.this,"网络不给力,请稍后再试",Toast.LENGTH_SHORT).show();
         }
     });

    }
    //获取验证码
    public void callVarCode(String telNum,String captCha){
        RetrofitUtil
                .initRetrofit()
                .getVarCode(appId,aToken,"send_sms_code",telNum,captCha,1)
                .enqueue(new Callback<VarCodeResponse>() {
                    @Override
                    public void onResponse(Call<VarCodeResponse> call, Response<VarCodeResponse> response) {
                        if(response.body()!=null){
                              if(response.body().isStatus()){
                                  // Because the ticker starts only here, a failed or rejected
                                  // request leaves the SMS text as it was.
                                  ticker.start();
                                  Toast.makeText(LoginByTelNumActivity.this,"短信已发送",Toast.LENGTH_SHORT).show();
                              }else{
                                  Toast.makeText(LoginByTelNumActivity.this,response.body().getInfo(),Toast.LENGTH_SHORT).show();
                              }
                        }

                    }

                    @Override
                    public void onFailure(Call<VarCodeResponse> call, Throwable t) {
                        Toast.makeText(LoginByTelNumActivity.this,"网络不给力,请稍后再试",Toast.LENGTH_SHORT).show();
                    }
                });

    }
    /**
     * 监听ET输入框文本变化
     */
    private void setETListener(final EditText editText_countryNum){
            // Two or more characters are searched in MyApplication's country list: exactly one
            // match shows that country's name, and zero or several matches fall back to 中国.
            editText_countryNum.addTextChangedListener(new TextWatcher() {
                  @Override
                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                      beforText=s.toString();
                  }

                  @Override
                  public void onTextChanged(CharSequence s, int start, int before, int count) {

                  }
                @Override
                public void afterTextChanged(Editable editable) {
                    String chooseNum=editText_countryNum.getText().toString();
                    Editable etEditable =editText_countryNum.getText();
                    // Example: typing + alone shows 中国; adding digits so the text has two or more
                    // characters runs the search on each change.
                    if(chooseNum.length()>1){
                         //检验区号是否正确
                        ArrayList<CountrySortModel> countries=(ArrayList<CountrySortModel>) new GetCountryNameSort().
                                search(chooseNum,MyApplication.getAllCountryList());
                        if(countries.size()==1){//如果查得到区号为1，则显示国家名称,否则显示‘中国’

                            chooseCountryTV.setText(countries.get(0).countryName);
                        }else{
                            chooseCountryTV.setText("中国");
                        }

                    }else if(chooseNum.length()==0){
                        // Clearing the field is undone by writing back the previous text; this
                        // setText fires the watcher again with the restored text.
                        editText_countryNum.setText(beforText);//删除为空时，强制设置为上次文本。

                        chooseCountryTV.setText("中国");
                    }else if(chooseNum.length()==1){
                        // A single character other than + leaves the label unchanged.
                        if(chooseNum.equals("+")){
                            chooseCountryTV.setText("中国");
                        }
                    }
                    //设置光标在最后
                    if(etEditable instanceof Spannable){
                        // Moves the cursor to the end of the text read at the start of this
                        // callback, so typing continues after restored or programmatic text.
                        Selection.setSelection((Spannable)etEditable,etEditable.length());
                    }
                }

            });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode==REQUEST_CODE&&resultCode==RESULT_OK){
            //国家选择完成之后返回该页面，然后，改变该页的数据
            Bundle bundle=data.getExtras();
            // These keys must match the extras CountryActivity puts in its result Intent.
            String countryName=bundle.getString("countryName");
            String countryNumber=bundle.getString("countryNumber");
            // Setting the number fires the text watcher, which may write its own label; setting
            // the name afterwards makes the returned country name win.
            choosedCountryNumET.setText(countryNumber);
            chooseCountryTV.setText(countryName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int setActivityLayout() {
        return R.layout.activity_tel_num_login;
    }
}
