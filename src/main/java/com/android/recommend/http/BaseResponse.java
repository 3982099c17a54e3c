package com.android.recommend.http;

/**
 * Envelope of every news API reply: {"errcode", "code", "errmsg", "data"}.
 */
public class BaseResponse<T> {

    private int errcode;
    private int code;
    private String errmsg;
    private T data;

    public BaseResponse(int errcode, String errmsg) {
        this.errcode = errcode;
        this.errmsg = errmsg;
    }

    public BaseResponse(int errcode, T data) {
        this.errcode = errcode;
        this.data = data;
    }

    public int getErrcode() {
        return errcode;
    }

    public int getCode() {
        return code;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public T getData() {
        return data;
    }
}
