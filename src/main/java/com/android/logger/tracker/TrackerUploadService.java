/*
 * Collects every stored tracker record, adds a snapshot of the current app info, and uploads them
 * in one compressed request on the IntentService worker thread. onHandleIntent reads the rows and
 * turns each into its content string. It then serializes the strings as a JSON array, compresses
 * it and posts it as the "content" form field to the "APP_LOG" URL. Only a reply with errcode 0
 * clears the stored records; any other outcome leaves them for the next run.
 */
package com.android.logger.tracker;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.jmessage.support.google.gson.Gson;

import com.alibaba.fastjson.JSON;
import com.android.app.global.UrlData;
import com.android.app.service.UploadLogService;
import com.android.logger.activeandroid.query.Select;
import com.android.logger.bean.BaseBean;
import com.android.logger.db.TrackerContent;
import com.android.logger.db.TrackerDataManager;
import com.android.util.MapUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class TrackerUploadService extends IntentService {

	private static final String TAG = "TrackerUploadService";

	public TrackerUploadService() {
		super("TrackerUploadService");
	}

	/**
	 * Each call queues one intent, and IntentService handles queued intents one at a time, so
	 * uploads never overlap.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, TrackerUploadService.class);
		context.startService(intent);
	}

	// 获取 sqllite 数据库的上传记录
	private List<TrackerContent> getTrackerContent() {
		Select select = new Select();
		return select.from(TrackerContent.class).execute();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null result is treated as no stored rows, so an upload still carries the app-info
		// entry.
		List<TrackerContent> tempList = getTrackerContent();
		if (tempList == null) {
			tempList = new ArrayList<>();
		}
		BaseBean appInfo = TrackerDataManager.getInstance().getAppInfo();
		String appInfoContent = new Gson().toJson(appInfo);
		// The app info is always the last element of the uploaded array.
		tempList.add(new TrackerContent(appInfoContent));
		List<String> strList = new ArrayList<>();
		for (TrackerContent t : tempList) {
			strList.add(t.getContent());
		}
		try{
			String uploadContent = new Gson().toJson(strList);
			String zipContent = UploadLogService.compress(uploadContent);
			Log.e(TAG, "uploadContent = " + uploadContent);
			Log.e(TAG, "zipContent = " + zipContent);
			String url = MapUtil.getString(UrlData.getUrlData(), "APP_LOG");
			// execute() blocks until the reply arrives, which is acceptable because onHandleIntent
			// runs off the main thread.
			Response response = OkHttpUtils.post().url(url).addParams("content", zipContent).build().execute();
			if (response != null) {
				ResponseBody body = response.body();
				if (body != null) {
					String result = body.string();
					Map<String, Object> map = JSON.parseObject(result, Map.class);
					int code = MapUtil.getInt(map, "errcode");
					// Any other code, an empty body or a thrown exception keeps the rows.
					if (code == 0) {
						TrackerDataManager.getInstance().deleteAll();
					}
				}
			}
		}catch (IOException e){
			e.printStackTrace();
			Log.e(TAG, "IOException: " + e.getMessage());
		}catch (Exception e){
			e.printStackTrace();
			Log.e(TAG, "Exception: " + e.getMessage());
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
