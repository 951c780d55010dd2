package com.priverel.youxianwang.retrofit;

/**
 * Raised for a response whose code is not success; keeps the server's code and message.
 */
public class ApiException extends RuntimeException {
    public int code;
    public String msg;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }
}
