/*
 * Collects the device model, brand and OS version into a map and passes it to the hosting
 * activity's requestTOJs under the system-device URI.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.ui.activity.MyBaseActivity;
import com.android.custom.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc: ActionObtainSystemDevice
 *           获取当前用户系统相关信息                    <BR>
 *                                                          <P>
 */
public class ActionObtainSystemDevice extends BaseAction {

	public ActionObtainSystemDevice(String actionString, Context mContext) {
		super(actionString, mContext);
	}

	/**
	 * mContext must be a MyBaseActivity; otherwise the cast below throws ClassCastException before
	 * anything is sent.
	 */
	@Override
	public void render() {
		Map<String, Object> map = new HashMap<>();
		// Keys model, brand and os_version are what the receiving side reads.
		map.put("model",DeviceUtil.getDeviceModel());//型号
		map.put("brand",DeviceUtil.getDeviceBrand());//品牌
		map.put("os_version",DeviceUtil.getDeviceVersion());//版本

		((MyBaseActivity)mContext).requestTOJs("umsapp://data/system-device",map);

	}
}
