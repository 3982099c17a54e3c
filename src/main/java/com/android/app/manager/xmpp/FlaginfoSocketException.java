package com.android.app.manager.xmpp;

import java.io.IOException;

public class FlaginfoSocketException extends IOException {
    private static final long serialVersionUID = 1L;

    public FlaginfoSocketException() {
        super();
    }

    public FlaginfoSocketException(String detailMessage) {
        super(detailMessage);
    }

    public FlaginfoSocketException(String message, Throwable cause) {
        super(message, cause);
    }

    public FlaginfoSocketException(Throwable t) {
        super(t);
    }

}
