/*
 * Generic server reply envelope. code and msg are public, while data is private with no setter, so
 * only reflection such as Gson conversion fills it. isSucess and isTokenInvalid compare code
 * against ApiConfig.ResponseCode constants.
 */
package com.priverel.youxianwang.retrofit;

/**
 * 介绍:公共响应体,与后台服务器约定的协议
 */
public class Response<T> {
    public int code;//返回码:
    public String msg;//返回信息

    public boolean isSucess() {
        return code == ApiConfig.ResponseCode.SUCCESS;
    }

    public boolean isTokenInvalid() {
        return code == ApiConfig.ResponseCode.ERROR_APPKEY;
    }

    private T data;//数据部分;

    public boolean hasData() {
        return data != null;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Response{" +
                "code=" + code +
                ", msg ='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
