/*
 * Keeps only the "style" section of a JSON configuration passed at construction. When rendered, it
 * posts itself on the default EventBus so subscribers can read that section through getconfigData.
 */
package com.android.app.event.action;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.app.global.Protocol;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class ActionViewSetting extends BaseAction {
	
	private  Map<String,Object> configData=ObjectFactory.newHashMap();
	
	public ActionViewSetting(String actionStr,Object data, Context mContext) {
		super(actionStr, mContext);
		// The data goes through String.valueOf before parsing, so it may be a JSON string or any
		// object whose toString produces JSON.
		Map<String,Object> configDataMap=JSON.parseObject(String.valueOf(data), Map.class);
		Map<String,Object> configDataStyle=MapUtil.getMap(configDataMap, "style");
		configData.put("style", configDataStyle);
		
	}

	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		EventBus.getDefault().post(this);
	}

	public  Map<String,Object>getconfigData (){
		return configData;
		
	}
	
}
