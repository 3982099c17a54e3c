/*
 * Switches the home screen's bottom menu to the tab at "index" by posting a HomeMenuEvent on the
 * default EventBus. When the current page is a MyWebViewActivity, that page is also finished.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.model.event.HomeMenuEvent;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.util.MapUtil;

import org.greenrobot.eventbus.EventBus;

//操作 底部菜单
public class ActionSelectBottomMenu extends BaseAction {

    public ActionSelectBottomMenu(String actionString, Context mContext) {
        super(actionString, mContext);
    }

    @Override
    public void render() {
        int index = MapUtil.getInt(protocolParam,"index");
        EventBus.getDefault().post(new HomeMenuEvent(index));

        if (mContext instanceof MyWebViewActivity){//关闭当前网页
            ((MyWebViewActivity) mContext).finish();
        }
    }
}
