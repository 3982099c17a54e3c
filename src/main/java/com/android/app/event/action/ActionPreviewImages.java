/*
 * Opens ImagePreviewActivity with the data object given at construction, passing it as the
 * "ImagePreviewData" extra. Only a String is forwarded; any other type opens nothing.
 */
package com.android.app.event.action;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonSyntaxException;
import cn.jmessage.support.google.gson.reflect.TypeToken;

import com.android.app.ui.activity.ImagePreviewActivity;
import com.google.gson.Gson;

import java.util.Map;

/**
 * @desc: ActionPreviewImages
 *           图片预览                  <BR>
 *                                                          <P>
 */
public class ActionPreviewImages extends BaseAction {

	private final Object data;

	public ActionPreviewImages(String actionString, Context mContext,Object data) {
		super(actionString, mContext);
		this.data = data;
	}

	@Override
	public void render() {
		super.render();

		if(data instanceof String){
			String strData = String.valueOf(data);

			Intent intent=new Intent(mContext,ImagePreviewActivity.class);
			intent.putExtra("ImagePreviewData",strData);
			mContext.startActivity(intent);
		}
	}
	/**
	 * Parses a JSON object string into a Map with Gson. A JsonSyntaxException is swallowed, so
	 * malformed input returns null instead of throwing.
	 */
	public static Map<String, Object> string2map(String str_json) {
		Map<String, Object> res = null;
		try {
			Gson gson = new Gson();
			res = gson.fromJson(str_json, new TypeToken<Map<String, Object>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
		}
		return res;
	}

}
