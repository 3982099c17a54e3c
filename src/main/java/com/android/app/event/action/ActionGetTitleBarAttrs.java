package com.android.app.event.action;

import android.content.Context;

import com.android.app.event.EventProcessor;
import com.android.custom.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Description: 获取标题栏高度，背景色等 </p>
 */
public class ActionGetTitleBarAttrs extends BaseAction {

    public ActionGetTitleBarAttrs(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    @Override
    public void render() {
        int statusBarHeight = 0;
        DensityUtil.dp2px(mContext,44.0F);
        DensityUtil.sp2px(mContext,18.0F);
        // The int cast truncates. For example, 72 px at density 3 gives 24, and any fractional dp
        // value loses its decimals.
        statusBarHeight = (int) DensityUtil.px2dp(mContext,getStatusBarHeight(mContext));
        Map<String, Object> map = new HashMap<>();
        map.put("titleBarHeight", 44);
        map.put("titleTextSize", 18);
        map.put("statusBarHeight", statusBarHeight);
        EventProcessor.getInstance().addAction("umsapp://data/get-title-bar-attrs", map, mContext);
    }

    /**
     * Reads the platform's own "status_bar_height" dimension and returns 0 when that resource is
     * not found.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
