package com.android.app.event.action;

import android.content.Context;
import android.util.Log;

import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * <p>Description: 获取主题样式给H5原生侧 </p>
 */
public class ActionGetThemeStyle extends BaseAction {

    private static final String TAG = "MetadataColor";

    public ActionGetThemeStyle(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    @Override
    public void render() {
        Map<String, Object> configMap = UrlData.getConfigData();
        // The colour is found along the path config, then "header", then "bgColor", then its r, g
        // and b entries.
        Map<String, Object> headerMap = MapUtil.getMap(configMap, "header");
        Map<String, Object> colorMap = MapUtil.getMap(headerMap, "bgColor");
        int r = MapUtil.getInt(colorMap, "r");
        int g = MapUtil.getInt(colorMap, "g");
        int b = MapUtil.getInt(colorMap, "b");
        String appColor = getHexColor(r, g, b);
        Map<String, String> themeMap = ObjectFactory.newHashMap();
        themeMap.put("themeStyle", "");
        themeMap.put("themeColor", appColor);
        Log.d(TAG, "render: appcolor = " + appColor);
        EventProcessor.getInstance().addAction("umsapp://data/get-theme-style", themeMap, mContext);
    }

    /**
     * Each component is written in lowercase hex and left-padded to two digits. For example, r=0,
     * g=128, b=255 gives "0", "80" and "ff", and the result "#0080ff". Two digits hold only
     * components in the range 0 to 255.
     */
    private String getHexColor(int r, int g, int b) {
        String red = Integer.toHexString(r);
        String green = Integer.toHexString(g);
        String blue = Integer.toHexString(b);
        return "#" + (red.length() < 2 ? "0" + red : red) + (green.length() < 2 ? "0" + green : green) + (blue.length() < 2 ? "0" + blue : blue);
    }

}
