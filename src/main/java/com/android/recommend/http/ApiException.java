package com.android.recommend.http;

/**
 * A reply the server marked as failed: its errcode and errmsg.
 */
public class ApiException extends Exception {

    private final int errcode;

    public ApiException(int errcode, String errmsg) {
        super(errmsg);
        this.errcode = errcode;
    }

    public int getErrcode() {
        return errcode;
    }
}
