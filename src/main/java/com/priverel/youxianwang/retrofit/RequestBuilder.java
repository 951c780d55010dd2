/*
 * Wraps a Retrofit Call and a ResponseListener. Both are set through chained setters, then send
 * enqueues the call asynchronously, logs the URL with the body or the error, and routes the
 * outcome to the listener. A successful non-null body goes to onResponse; HTTP errors, transport
 * failures and null bodies go to onError.
 */
package com.priverel.youxianwang.retrofit;

import android.util.Log;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;

public class RequestBuilder<T> {

    private ResponseListener mListener;

    private static final String TAG = "Request";

    private Call<T> mCall;

    public RequestBuilder listener(ResponseListener listener) {
        this.mListener = listener;
        return this;
    }

    public RequestBuilder call(Call<T> call) {
        this.mCall = call;
        return this;
    }

    /**
     * Both listener and call must be set first, or send throws NullPointerException before any
     * request is made. A Retrofit Call can be enqueued only once, so each Call supports one send.
     */
    public void send() {
        if (mListener == null) {
            throw new NullPointerException("mListener can not be null !");
        }
        if (mCall == null) {
            throw new NullPointerException("mCall can not be null !");
        }

        mCall.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                T data = response.body();
                // A non-2xx response reaches the listener once, as an HttpException with its
                // status code; a 2xx response depends on whether the body is non-null.
                if (response.isSuccessful()) {

                    Log.i(TAG, call.request().url() + "\n " + (data != null ? RetrofitFactory.getGson().toJson(data) : "null"));
                } else {
                    try {
                        // If reading the error body fails, that IOException reaches the listener
                        // instead of the HttpException.
                        Log.e(TAG, call.request().url() + "\n error code : " + response.code() + "\n" + response.errorBody().string());
                    } catch (IOException e) {
                        mListener.onError(e);
                        return;
                    }
                    mListener.onError(new HttpException(response));
                    return;
                }
                if (data != null) {
                    //应答非null , 以ResponseListener返回数据
                    mListener.onResponse(data);
                } else {
                    //应答出错
                    mListener.onError(new ResponseNullException());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network failures and other exceptions raised while running the call arrive here.
                Log.e(TAG, call.request().url() + "\n" + t.getMessage());
                mListener.onError(t);
            }
        });
    }

    public interface ResponseListener<T> {
        void onResponse(T response);

        void onError(Throwable t);
    }
}
