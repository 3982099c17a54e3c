package com.android.app.event.view;

import android.content.Context;
import android.util.Log;

import com.android.app.event.BasicProtocol;
import com.android.app.event.BasicProtocolV2;
import com.android.app.event.EventProcessor;
import com.android.recommend.utils.DisposeUrl;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ViewSKIP extends BaseView {

	private final String tag;
	/**
	 * Written only by the fallback branch of render(), so it holds the last webview address built
	 * there.
	 */
	private String chunkUrl;
	private final Map<String, String> protocolParam;

	public ViewSKIP(String view, Context mContext) {
		super(view, mContext);
		BasicProtocolV2 basicProtocolV2 = new BasicProtocolV2(view);
		protocolParam = basicProtocolV2.getParams();
		tag = protocolParam.get("url");
		// 解码后的原始数据
		String oldUrl = view;
		// The one-argument URLDecoder.decode throws IllegalArgumentException on malformed percent
		// escapes; catching it leaves oldUrl as the undecoded view string.
		try {
			oldUrl = URLDecoder.decode(view);
		} catch (IllegalArgumentException e) {
		}

		String readValueFromUrlStrByParamName =
				DisposeUrl.readValueFromUrlStrByParamName(oldUrl,
				"url");
		Log.i("TAG","ViewSKIP: =======>"+readValueFromUrlStrByParamName);

	}

	@Override
	public void render() {
		if ("meeting".equals(tag)) {
			EventProcessor.getInstance().addAction("umsapp://view/meeting", mContext);
			return;
		}
		if ("LoginOut".equals(tag)) {
			EventProcessor.getInstance().addAction("umsapp://action/logout", mContext);
			return;
		}
		if ("ChangePassword".equals(tag)) {
			EventProcessor.getInstance().addAction("umsapp://view/change-password", mContext);
			return;
		}
		if ("CheckVersion".equals(tag)) {
			EventProcessor.getInstance().addAction("umsapp://view/version", mContext);
			return;
		}
		if ("ShareApp".equals(tag)) {
			EventProcessor.getInstance().addAction("umsapp://view/share-app", mContext);
			return;
		}
		if ("FontSetting".equals(tag)) {
			EventProcessor.getInstance().addAction("umsapp://view/font-size", mContext);
			return;
		}
		// Checked after the keyword tags, so any tag starting with "https" is passed unchanged as
		// the url parameter of the webview route.
		if (tag.startsWith("https")) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("url", tag);
			EventProcessor.getInstance().addAction(
					"umsapp://view/webview" + BasicProtocol.mapToProtocol(params), mContext);
			return;
		}
		// The page paths in this and the next two branches are opened with getChunkPath(tag)
		// alone, without the extra protocol parameters that the fallback below appends.
		if (tag.contains("/pages/forgot-password/index")){
			String chunkPath = getChunkPath(tag);
			Map<String, String> params = new HashMap<String, String>();
			params.put("url", chunkPath);
			EventProcessor.getInstance().addAction(
					"umsapp://view/webview" + BasicProtocol.mapToProtocol(params), mContext);
			return;
		}
		if (tag.contains("/pages/personal-info/index")){
			String chunkPath = getChunkPath(tag);
			Map<String, String> params = new HashMap<String, String>();
			params.put("url", chunkPath);
			EventProcessor.getInstance().addAction(
					"umsapp://view/webview" + BasicProtocol.mapToProtocol(params), mContext);
			return;
		}
        if (tag.contains("/pages/menus/index")){
            String chunkPath = getChunkPath(tag);
            Map<String, String> params = new HashMap<String, String>();
            params.put("url", chunkPath);
            EventProcessor.getInstance().addAction(
                    "umsapp://view/webview" + BasicProtocol.mapToProtocol(params), mContext);
            return;
        }
		chunkUrl = getChunkPath(tag);
		// For params url=P, a=1, b=2 this yields getChunkPath(P) + "&a=1&b=2", in the order
		// protocolParam iterates. "url" is skipped because it already became the path.
		for (String key : protocolParam.keySet()) {
			if ("url".equals(key)) {
				continue;
			}
			chunkUrl += "&" + key + "=" + protocolParam.get(key);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("url", chunkUrl);
		EventProcessor.getInstance().addAction("umsapp://view/webview" + BasicProtocol.mapToProtocol(params),
				mContext);

	}

}
