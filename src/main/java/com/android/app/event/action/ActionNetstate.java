/*
 * Reports network state by passing NetWorkUtils.getAPNType's result, keyed by the netstate URI, to
 * the hosting activity's requestTOJs.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.ui.activity.MyBaseActivity;
import com.android.custom.util.NetWorkUtils;

/**
 * 检查网络的当前状态
 */
public class ActionNetstate extends BaseAction {

	public ActionNetstate(String actionStr, Context mContext, Object data) {
		super(actionStr, mContext);
	}

	/**
	 * The context must be a MyBaseActivity, or the cast below throws ClassCastException.
	 */
	@Override
	public void render() {
		((MyBaseActivity) mContext).requestTOJs("umsapp://data/netstate",NetWorkUtils.getAPNType(mContext));
	}

}
