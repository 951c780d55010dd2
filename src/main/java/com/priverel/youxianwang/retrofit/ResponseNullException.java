/*
 * NullPointerException with a fixed message, which RequestBuilder passes to onError for null
 * successful bodies.
 */
package com.priverel.youxianwang.retrofit;

public class ResponseNullException extends NullPointerException{
    public ResponseNullException() {
        super("server response is null");
    }
}
