/*
 * Builds a single Retrofit at class load with the fixed base URL, a Gson converter and the shared
 * OkHttpClient. getGson exposes that same Gson, which RequestBuilder reuses for logging.
 */
package com.priverel.youxianwang.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

    private static Gson mGson = new GsonBuilder().create();

    private static final Retrofit mRetrofit = new Retrofit.Builder()
            .baseUrl("http://api.store.example/api.php/")
            .addConverterFactory(GsonConverterFactory.create(mGson))
            .client(OkHttpClientFactory.get())
            .build();

    public static Retrofit get() {
        return mRetrofit;
    }

    public static Gson getGson() {
        return mGson;
    }

}
