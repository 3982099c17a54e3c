/*
 * Sends add-favorite and cancel-favorite requests for a contact over HTTP and reports each result
 * to a Handler passed in by the caller. The constructor sets up two response handlers that both
 * use that Handler. addContact and deleteConllect each build a one-entry parameter map, look up
 * their endpoint in the UrlData map, and queue an asynchronous task with the matching response
 * handler. The caller's Handler then receives one of the four message codes declared below, with
 * no payload.
 */
package com.android.app.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

public class FavoriteManager {

	/**
	 * These are the what-values sent to the caller's Handler; each response is reported with the
	 * success or fail code of its own pair.
	 */
	public static final int ADD_FAVORITE_SUCCESS = 0;
	public static final int ADD_FAVORITE_FAIL = 1;
	public static final int CANCEL_FAVORITE_SUCCESS = 2;
	public static final int CANCEL_FAVORITE_FAIL = 3;
	private BaseHttpHandler addFavoriteHandler, cancelCollectHandler;
	private Handler favoriteHandler;
	/**
	 * This is the errcode value that counts as success; any other value is reported as failure.
	 */
	private final String HTTP_OK = "0";

	public enum CollectEnum {

		USER("user"),

		GROUP("group"),

		CLOUD("cloud");
		
		private final String value;

		CollectEnum(final String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public FavoriteManager(Context mContext, Handler hander) {
		favoriteHandler = hander;
		addFavoriteHandler = new BaseHttpHandler() {
			@Override
			public void onMessageHandle(Message msg) {
				// The response is read from msg.obj as a string map, and only its errcode entry
				// decides success.
				Map<String, String> map = (Map<String, String>) msg.obj;
				String returnCode = MapUtil.getString(map, "errcode");
				if (HTTP_OK.equals(returnCode)) {
					favoriteHandler.sendEmptyMessage(ADD_FAVORITE_SUCCESS);
				} else {
					favoriteHandler.sendEmptyMessage(ADD_FAVORITE_FAIL);
				}
			}
		};
		cancelCollectHandler = new BaseHttpHandler() {
			@Override
			public void onMessageHandle(Message msg) {
				Map<String, String> map = (Map<String, String>) msg.obj;
				String returnCode = MapUtil.getString(map, "errcode");
				if (HTTP_OK.equals(returnCode)) {
					favoriteHandler.sendEmptyMessage(CANCEL_FAVORITE_SUCCESS);
				} else {
					favoriteHandler.sendEmptyMessage(CANCEL_FAVORITE_FAIL);
				}
			}
		};
	}

	public void addContact(String contactType, String favoriteId) {
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("contactId", favoriteId);
		// The endpoint comes from the global URL map under this key; the delete request uses a
		// different key with the same contactId parameter.
		String addCollectUrl = MapUtil.getString(UrlData.getUrlData(), "api_0017");
		HttpAsyncTask task = TaskFactory.createTask(addFavoriteHandler, addCollectUrl, paramsMap);
		HttpController.getInstance().execute(task);
	}

	public void deleteConllect(String contactType, String favoriteId) {
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("contactId", favoriteId);
		String addCollectUrl = MapUtil.getString(UrlData.getUrlData(), "api_0018");
		HttpAsyncTask task = TaskFactory.createTask(cancelCollectHandler, addCollectUrl, paramsMap);
		HttpController.getInstance().execute(task);
	}

	public boolean checkFavorited(String objType, String nodeId) {
		return false;
	}
}
