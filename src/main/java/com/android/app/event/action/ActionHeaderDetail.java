package com.android.app.event.action;

import android.content.Context;

import com.android.app.global.UrlData;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.util.MapUtil;

/**
 * Description:工作圈头部信息
 */
public class ActionHeaderDetail extends BaseAction {

    public ActionHeaderDetail(String actionStr, Context mContext, Object data) {
        super(actionStr, mContext);
    }

    @Override
    public void render() {
        ((MyBaseActivity) mContext).requestTOJs("umsapp://data/header-detail", MapUtil.getMap(UrlData.getConfigData(), "header"));
    }
}
