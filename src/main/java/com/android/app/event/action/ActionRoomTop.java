/*
 * Toggles whether a room is pinned to the top. render reads the stored is_top flag, flips it,
 * sends the set-top or unset-top request, and updates the local record at once. Both response
 * handlers have empty bodies, so the database keeps the new value whatever the server answers.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;

import java.util.HashMap;
import java.util.Map;

public class ActionRoomTop extends BaseAction
{

	/** 置顶与不置顶 0:未置顶 1:置顶 */
	private String isTop = "0";

	private Map<String, String> roomInfoMap;

	public ActionRoomTop(String viewStr, Context crtContext)
	{
		super(viewStr, crtContext);
	}

	@Override
	public void render()
	{

		String roomId = MapUtil.getString(protocolParam, "roomId");
		roomInfoMap = MyDataBase.getInstance(mContext).getRoomDetail(roomId);

		// A stored "0" becomes "1" and calls setRoomTop. Any other value, including a missing one,
		// becomes "0" and calls unsetRoomTop.
		isTop = MapUtil.getString(roomInfoMap, "is_top");

		if ("0".equals(isTop))
		{
			isTop = "1";
			setRoomTop();
		}
		else
		{
			isTop = "0";
			unsetRoomTop();
		}

		// Written immediately after the request is queued, not in a response handler.
		MyDataBase.getInstance(mContext).updateRoomTop(isTop, roomId);
	}

	private void setRoomTop()
	{
		// The id sent is the one in the stored room record.
		String roomId = MapUtil.getString(roomInfoMap, "roomId");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("roomId", roomId);

		String setTopURL = MapUtil.getString(UrlData.getUrlData(), "api_0027");
		HttpAsyncTask task = TaskFactory.createTask(setTopHandler, setTopURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	private void unsetRoomTop()
	{
		String roomId = MapUtil.getString(roomInfoMap, "roomId");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("roomId", roomId);

		String unsetTopURL = (String) UrlData.getUrlData().get("api_0028");
		HttpAsyncTask task = TaskFactory.createTask(unsetTopHandler, unsetTopURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	private BaseHttpHandler setTopHandler = new BaseHttpHandler()
	{

		@Override
		public void onMessageHandle(Message msg)
		{
		}
	};

	private BaseHttpHandler unsetTopHandler = new BaseHttpHandler()
	{

		@Override
		public void onMessageHandle(Message msg)
		{
		}

	};

}
