/*
 * Creates an account from a nickname and a password typed twice, then moves the user into
 * MainActivity. initData reads appId and aToken from TokenUtil and builds the terms link. The
 * register button runs checkNiNameAndPwd, which calls callRegisterAccount only when both passwords
 * match and fit the length range. The server's info text is shown for every non-null response,
 * success included.
 */
package com.lorvilia.caihongtoforcustomer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.base.BaseActivity;
import com.lorvilia.caihongtoforcustomer.model.QuickRegisterResponse;
import com.lorvilia.caihongtoforcustomer.util.LoginedUtil;
import com.lorvilia.caihongtoforcustomer.util.RetrofitUtil;
import com.lorvilia.caihongtoforcustomer.util.TokenUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 账号密码注册页面
 * Registration with nickname and password. On server status 1 it opens MainActivity and stores
 * the logged-in flag.
 */
public class NewAccountRegisterActivity extends BaseActivity implements View.OnClickListener{
    private ImageView closeIV;
    private EditText niNameET,firstPwdET,secondPwdET;
    private Button registerBtn;
    private TextView lorviLiaUserWord;
    private String aToken,appId;
    @Override
    protected void initView(Bundle savedInstanceState) {
        closeIV=(ImageView)findViewById(R.id.find_pw_close_iv);//注册页面关闭按钮
        niNameET=(EditText)findViewById(R.id.account_login_input_tel_et);//输入用户名
        firstPwdET=(EditText)findViewById(R.id.input_password_et);//输入第一次密码
        secondPwdET=(EditText)findViewById(R.id.second_input_password_et);//输入第二次密码
        registerBtn=(Button)findViewById(R.id.quick_account_login_btn);//注册按钮
        lorviLiaUserWord=(TextView)findViewById(R.id.register_lorvilia_user_word);//注册条款

        registerBtn.setOnClickListener(this);
        closeIV.setOnClickListener(this);
        // onClick has no case for this view, and initSuperLink also sets a listener on it; a view
        // keeps only the last listener set.
        lorviLiaUserWord.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        aToken= TokenUtil.getToken(this);
        appId=TokenUtil.getAppId(this);
        initSuperLink();
    }

    @Override
    public void onClick(View view) {
          int id=view.getId();
          switch(id){
              case R.id.find_pw_close_iv://点击关闭按钮结束该页面
                  finish();
                  break;
              case R.id.quick_account_login_btn://点击注册按钮
                  // Inputs are trimmed, so surrounding spaces do not count toward the password
                  // length.
                  String niName=niNameET.getText().toString().trim();
                  String firstPwd=firstPwdET.getText().toString().trim();
                  String secondPwd=secondPwdET.getText().toString().trim();
                  checkNiNameAndPwd(niName,firstPwd,secondPwd);
                break;
          }

    }
    //检查昵称和密码的格式
    public void checkNiNameAndPwd(String niName,String firstPwd,String secondPwd){
        // Example: abc123 typed twice passes at 6 characters; abc12 or a 21-character password is
        // rejected; abc123 and abc124 get the mismatch message. The nickname is never checked.
        if(firstPwd==secondPwd||firstPwd.equals(secondPwd)){
            if(firstPwd.length()>20||firstPwd.length()<6){
                Toast.makeText(NewAccountRegisterActivity.this,"密码不能小于6位",Toast.LENGTH_SHORT).show();
            }else{
                callRegisterAccount(niName,firstPwd,secondPwd);
            }
        }else{
            Toast.makeText(NewAccountRegisterActivity.this,"两次密码输入不一致,请重新输入",Toast.LENGTH_SHORT).show();
        }
    }
    //调用账号密码注册接口
    public void callRegisterAccount(String niName,String password1,String password2){
       RetrofitUtil.initRetrofit()
               .quickRegisterAccount(appId,aToken,niName,password1,password2)
               .enqueue(new Callback<QuickRegisterResponse>() {
                   @Override
                   public void onResponse(Call<QuickRegisterResponse> call, Response<QuickRegisterResponse> response) {
                       if(response.body()!=null){
                           // Status is compared as an int here, unlike the boolean isStatus the
                           // phone login screen uses.
                           if(response.body().getStatus()==1){
                               Intent intent=new Intent(NewAccountRegisterActivity.this,MainActivity.class);
                               startActivity(intent);
                               LoginedUtil.saveLoginedStatus(NewAccountRegisterActivity.this,true);
                           }
                           // Shown for any non-null body, so a successful registration also shows
                           // the server's message; a null body shows nothing.
                           Toast.makeText(NewAccountRegisterActivity.this,response.body().getInfo().toString(),Toast.LENGTH_SHORT).show();
                       }
                   }

                   @Override
                   public void onFailure(Call<QuickRegisterResponse> call, Throwable t) {
                       Toast.makeText(NewAccountRegisterActivity.this,"网络或服务器异常，请稍后再试",Toast.LENGTH_SHORT).show();
                   }
               });
    }
    /*
      用户协议
     */
    private void initSuperLink(){
        // Both spans cover indexes 0 to 9, the full length of this nine-character string, so
        // changing the text means changing those bounds.
        String str_content = "示例店用户隐私协议";
        SpannableString spannableString = new SpannableString(str_content);

        URLSpan urlSpan = new URLSpan("");
        spannableString.setSpan(urlSpan, 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.common_edit_down_color));
        // SPAN_EXCLUSIVE_INCLUSIVE lets the color extend to text inserted at the end, unlike the
        // exclusive URL span.
        spannableString.setSpan(foregroundColorSpan, 0, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        lorviLiaUserWord.setText(spannableString);
        lorviLiaUserWord.setTextColor(getResources().getColor(R.color.common_edit_down_color));
        lorviLiaUserWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the terms page goes through this listener, not through the activity's
                // onClick.
                startActivity(new Intent(NewAccountRegisterActivity.this,ForUserWordActivity.class));
            }
        });
    }
    @Override
    public int setActivityLayout() {
        return R.layout.activity_account_register_new;
    }
}
