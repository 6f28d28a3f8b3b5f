/*
 * Builds a Retrofit client with Gson conversion and returns the HttpService proxy. Every call
 * makes a new client, and nothing is cached between calls.
 */
package com.lorvilia.caihongtoforcustomer.util;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {
    /**
     * 网站地址可由 site.base.url 设置（运行和测试时指向本机），默认是网站本身
     */
    public static HttpService initRetrofit() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("site.base.url", "http://www.travel-app.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(HttpService.class);
    }
}
