/*
 * Asks the hosting activity to get the current location; the context must be a MyBaseActivity, or
 * the cast throws ClassCastException.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.ui.activity.MyBaseActivity;

/**
 * <p/>
 * Description:获取当前位置
 */
public class ActionGetLocation extends BaseAction {

    public ActionGetLocation(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    public void render() {
        ((MyBaseActivity) mContext).getLocation();
    }
}
