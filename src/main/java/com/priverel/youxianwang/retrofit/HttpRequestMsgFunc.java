/*
 * RxJava map step that returns a Response's msg; a Response whose isSucess is false becomes an
 * ApiException carrying its code and msg.
 */
package com.priverel.youxianwang.retrofit;

import android.support.annotation.NonNull;

import io.reactivex.functions.Function;

/**
 * 介绍:异常处理
 */
public class HttpRequestMsgFunc<T> implements Function<Response<T>, String> {

    @Override
    public String apply(@NonNull Response<T> response) throws Exception {
        if (!response.isSucess()) {
            throw new ApiException(response.code, response.msg);
        }
        return response.msg;
    }
}
