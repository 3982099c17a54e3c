/*
 * Closes the hosting activity only when the context is a MyWebViewActivity. In any other context
 * the action does nothing.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;

public class ActionCloseWebView extends BaseAction {

    public ActionCloseWebView(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    @Override
    public void render() {
        if (mContext instanceof MyWebViewActivity) {
            ((MyWebViewActivity) mContext).finish();
        }
    }
}
