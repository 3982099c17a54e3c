package com.android.app.event.action;

import android.content.Context;

import com.android.app.ui.activity.MyBaseActivity;
import com.android.custom.util.NetWorkUtils;

/**
 * <p/>
 * Description:判断网络
 */
public class ActionHasNetwork extends BaseAction {
    public ActionHasNetwork(String actionStr, Context mContext, Object data) {
        super(actionStr, mContext);
    }

    @Override
    public void render() {
        ((MyBaseActivity) mContext).requestTOJs("umsapp://data/has-network", NetWorkUtils.getAPNType(mContext));
    }
}
