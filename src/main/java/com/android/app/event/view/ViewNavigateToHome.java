/*
 * Leaves a web view screen and returns to HomeActivity, optionally asking listeners to refresh
 * first.
 */
package com.android.app.event.view;

import android.content.Context;
import android.content.Intent;

import com.android.app.model.event.MyEventMessage;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.util.MapUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 返回到主页
 */
public class ViewNavigateToHome extends BaseView {
    private boolean isRefresh = false;
    private String searchValue;

    public ViewNavigateToHome(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        // Only a MyWebViewActivity context is finished; any other context stays open under the new
        // home screen.
        if (mContext instanceof MyWebViewActivity) {
            ((MyWebViewActivity) mContext).finish();
        }
        // Both fields are reread from protocolParam on every render, so earlier values never carry
        // over.
        isRefresh = MapUtil.getBoolean(protocolParam, "isRefresh");
        searchValue = MapUtil.getString(protocolParam, "searchValue");
        if (isRefresh) {
            // The event is posted before HomeActivity starts, and only when isRefresh is true;
            // searchValue goes with it.
            EventBus.getDefault().post(new MyEventMessage<String>(3000, searchValue));
        }
        Intent homeIntent = new Intent(mContext, HomeActivity.class);
        mContext.startActivity(homeIntent);
    }
}
