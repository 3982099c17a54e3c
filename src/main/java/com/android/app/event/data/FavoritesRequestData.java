package com.android.app.event.data;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * 获取收藏列表
 * 
 */
public class FavoritesRequestData extends BaseData {
	
	private static final String TAG = "FavoritesRequestData";
	private int curPage = 1;
	private int pageNum = 10;

	public FavoritesRequestData(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}

	public void render() {
		String favoriteUrl = (String) UrlData.getUrlData().get(
				"MEMBER_LIST_FAVORITE");
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		// Paging values are sent as strings; with the current fields the request carries curPage=1
		// and pageNum=10.
		paramsMap.put("curPage", String.valueOf(curPage));
		paramsMap.put("pageNum", String.valueOf(pageNum));

		HttpAsyncTask task = TaskFactory.createTask(favoriteListHandler,
				favoriteUrl, paramsMap);
		HttpController.getInstance().execute(task);
	}

	private BaseHttpHandler favoriteListHandler = new BaseHttpHandler() {

		protected void onMessageHandle(Message msg) {

			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;

			Log.d(TAG, "onMessageHandle: map = " + map);
			String errorCode = MapUtil.getString(map, "errcode");
			// Calling "0".equals tolerates a null or missing errcode, and only an exact "0" queues
			// the action; any other code is dropped without notice.
			if ("0".equals(errorCode)) {
				EventProcessor.getInstance(mContext).addAction(
						"umsapp://data/load", map, mContext);
			}
		}
		@Override
		protected void onExceptionHandle(Message msg) {
			// On an exception only the base handling runs, and no action is queued.
			super.onExceptionHandle(msg);
		}
	};
}
