/*
 * Declares the two Retrofit endpoints the app calls: the account's main JSON, fetched by a GET
 * query, and the preview login, sent as a form-encoded POST of email and password.
 */
package com.miralio.util;

import com.miralio.models.LoginModel;
import com.miralio.models.MainModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The server's API as Retrofit calls it.
 */
public interface MiralioService {

    @GET("api/main")
    Call<MainModel> getMainJSON(@Query("account") String account);

    @FormUrlEncoded
    @POST("preview/login")
    Call<LoginModel> login(@Field("email") String email, @Field("password") String password);
}
