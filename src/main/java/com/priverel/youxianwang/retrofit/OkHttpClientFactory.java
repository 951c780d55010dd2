/*
 * Builds one OkHttpClient when the class loads, with 30-second connect and read timeouts; get
 * returns that same instance to every caller, including RetrofitFactory.
 */
package com.priverel.youxianwang.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientFactory {

    public static final boolean ENABLE_PROXY = false;

    public static final int CONN_TIMES_OUT = 30 * 1000;

    public static final int READ_TIMES_OUT = 30 * 1000;

    static final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(CONN_TIMES_OUT, TimeUnit.MILLISECONDS)
            .readTimeout(READ_TIMES_OUT, TimeUnit.MILLISECONDS)
            .build();

    public static OkHttpClient get() {
        return mOkHttpClient;
    }

}
