/*
 * Declares the client's server API as a Retrofit interface: each method maps to one HTTP request
 * and returns a Call, which sends nothing until it is executed or enqueued. Most endpoints are
 * form-encoded POSTs whose first two fields are aa and bb, covering SMS codes, password reset,
 * registration, login and logout, login status, a paged user list, focus toggling, location upload
 * and share data. The two location lookups differ: one is a GET with query parameters and the
 * other posts only a callback field. Paths start with a slash, so they resolve from the root of
 * the base URL the Retrofit instance uses.
 */
package com.lorvilia.caihongtoforcustomer.util;

import com.lorvilia.caihongtoforcustomer.model.AccountLoginResponse;
import com.lorvilia.caihongtoforcustomer.model.BaiduResponse;
import com.lorvilia.caihongtoforcustomer.model.DemoResponse;
import com.lorvilia.caihongtoforcustomer.model.FindPWResponse;
import com.lorvilia.caihongtoforcustomer.model.FocusResponse;
import com.lorvilia.caihongtoforcustomer.model.LoginOutResponse;
import com.lorvilia.caihongtoforcustomer.model.LoginStatusResponse;
import com.lorvilia.caihongtoforcustomer.model.OtherResponse;
import com.lorvilia.caihongtoforcustomer.model.QuickRegisterResponse;
import com.lorvilia.caihongtoforcustomer.model.RegisterResponse;
import com.lorvilia.caihongtoforcustomer.model.ShareResponse;
import com.lorvilia.caihongtoforcustomer.model.UserInventorResponse;
import com.lorvilia.caihongtoforcustomer.model.VarCodeResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface HttpService {
    /**
     * The int parameter is named from in Java but sent as the form field unique; act and
     * verify_code go as given.
     */
    @FormUrlEncoded
    @POST("/ajax/send_sms_code")
    Call<VarCodeResponse> getVarCode(@Field("aa") String aa, @Field("bb") String bb,
                                     @Field("act") String act, @Field("mobile") String mobile,
                                     @Field("verify_code") String verify_code, @Field("unique") int from);

    @FormUrlEncoded
    @POST("/ajax/account_chgpwd")
    Call<FindPWResponse> findPwd(@Field("aa") String aa, @Field("bb") String bb,
                                 @Field("mobile") String mobile,
                                 @Field("sms") String sms, @Field("pwd") String pwd,
                                 @Field("repeat") String repeat);

    @FormUrlEncoded
    @POST("/account/do_register")
    Call<RegisterResponse> registerAccountLogin(@Field("aa") String aa, @Field("bb") String bb,
                                                @Field("mobile") String mobile,
                                                @Field("sms_verify") String sms_verify, @Field("user_pwd") String user_pwd,
                                                @Field("user_pwd_confirm") String user_pwd_confirm);


    /**
     * Builds exactly the same request as accountLogin below: same path, same fields in the same
     * order.
     */
    @FormUrlEncoded
    @POST("/account/do_login_test")
    Call<AccountLoginResponse> mobileAccountLogin(@Field("aa") String aa, @Field("bb") String bb,
                                                  @Field("user_key") String user_key,
                                                  @Field("user_pwd") String user_pwd,
                                                  @Field("verify_code") String verify_code,
                                                  @Field("sms_verify") String sms_verify);


    @FormUrlEncoded
    @POST("/account/do_login_test")
    Call<AccountLoginResponse> accountLogin(@Field("aa") String aa, @Field("bb") String bb,
                                            @Field("user_key") String user_key,
                                            @Field("user_pwd") String user_pwd,
                                            @Field("verify_code") String verify_code,
                                            @Field("sms_verify") String sms_verify);


    @FormUrlEncoded
    @POST("/account/shortcut_register")
    Call<QuickRegisterResponse> quickRegisterAccount(@Field("aa") String aa, @Field("bb") String bb,
                                                     @Field("user_name") String user_name,
                                                     @Field("user_pwd") String user_pwd,
                                                     @Field("user_repwd") String user_repwd);


    @FormUrlEncoded
    @POST("/ajax/app_logout")
    Call<LoginOutResponse> accountLoginOut(@Field("aa") String aa, @Field("bb") String bb);

    /**
     * The only GET here: arguments go in the query string as ak, coor and callback, and no aa or
     * bb values are sent.
     */
    @GET("/location/ip")
    Call<BaiduResponse> getLocationFromBaidu(@Query("ak") String ak, @Query("coor") String coor, @Query("callback") String callBack);

    /**
     * Carries neither aa nor bb; the form body holds just the callback value.
     */
    @FormUrlEncoded
    @POST("/json")
    Call<OtherResponse> getLocationFromOther(@Field("callback") String callBack);

    /**
     * Paging values are passed through as given in page and pagesize; the interface sets no
     * defaults or bounds.
     */
    @FormUrlEncoded
    @POST("/ajax/app_refbyuser")
    Call<UserInventorResponse> getMyInventor(@Field("aa") String aa, @Field("bb") String bb,
                                             @Field("page") int page, @Field("pagesize") int pagesize);

    @FormUrlEncoded
    @POST("/ajax/app_loginstatus")
    Call<LoginStatusResponse> getServerLoginStatus(@Field("aa") String aa, @Field("bb") String bb);

    /**
     * opt is a free string; the interface does not restrict its values.
     */
    @FormUrlEncoded
    @POST("/ajax/app_focus")
    Call<FocusResponse> setAttention(@Field("aa") String aa, @Field("bb") String bb,
                                     @Field("userid") String userid, @Field("opt") String opt);

    /**
     * Coordinates x and y are sent as strings, alongside a location text field.
     */
    @FormUrlEncoded
    @POST("/ajax/app_lbsupdate")
    Call<DemoResponse> upDateLocation(@Field("aa") String aa, @Field("bb") String bb,
                                      @Field("x") String x, @Field("y") String y
            , @Field("location") String location);

    @FormUrlEncoded
    @POST("/ajax/app_fromid")
    Call<ShareResponse> getShareData(@Field("aa") String aa, @Field("bb") String bb);

}
