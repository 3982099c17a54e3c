package com.android.app.event;

import com.android.util.MapUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络协议url解析
 */
public class BasicProtocol {
	private String name;// 视图名称
	private String target;// 视图目标
	private Map<String, String> params = new HashMap<String, String>();
	private String paramsString;
	private String NULLSTRING = "";

	protected BasicProtocol() {
	}

	public BasicProtocol(String value) {
		if (value == null || value.isEmpty()) {
			return ;
		}
		String s = value.replace("view://", "umsapp://view/").replace("action://", "umsapp://action/").replace("data://", "umsapp://data/").substring("umsapp://".length());
		name = s.substring(0, s.indexOf('/'));

		int pI = s.indexOf('?');
		if (pI > 0) {
			target = s.substring(s.indexOf('/') + 1, pI);
		} else {
			target = s.substring(s.indexOf('/') + 1);
		}

		String[] values = s.split("\\?");
		if (values.length > 1) {
			paramsString = s.substring(s.indexOf('?') + 1);

			String params_[] = paramsString.split("&");
			for (String param : params_) {
				String pairs[] = param.split("=");
				try {
					// The value is everything after the first '=', so "a=b=c" maps a to "b=c";
					// both "a" and "a=" map to null, because split drops trailing empty strings.
					params.put(pairs[0], (pairs.length > 1 ? URLDecoder.decode(param.substring(pairs[0].length() + 1), "utf-8") : null));
				} catch (UnsupportedEncodingException e) {

				} catch (IllegalArgumentException e) {
					// A malformed percent escape keeps the raw, undecoded text as the value.
					params.put(pairs[0], param.substring(pairs[0].length() + 1));
				}
			}
		}
	}

	/**
	 * 取得视图名称
	 */
	public String getName() {
		// Never returns null, unlike getTarget, which stays null for empty input.
		return name == null ? NULLSTRING : name;
	}

	/**
	 * 设置视图名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 取得参数
	 */
	public String getParam(String name) {
		return params.get(name);
	}

	/**
	 * 取得目标
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * 设置目标
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * 取得参数
	 */
	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * 设置参数
	 */
	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public String getParamsString() {
		return paramsString;
	}
	
	/**
	 * {id=5, t=x} gives "?id=5&t=x" in map iteration order after trimming the final '&', and an
	 * empty map gives ""; values are appended as MapUtil.getString returns them.
	 */
	public static String mapToProtocol(Map<String, String> dataMap) {
		
		String targetStr = "";
		if (dataMap.size() > 0) {
			targetStr += "?";
			
			for (String key : dataMap.keySet()) {
				targetStr += key + "=" + MapUtil.getString(dataMap, key) + "&";
			}
			targetStr = targetStr.substring(0, targetStr.length() - 1);
		}
		
		return targetStr;
	}
}
