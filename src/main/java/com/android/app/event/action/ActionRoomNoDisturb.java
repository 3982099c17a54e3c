/*
 * Toggles do-not-disturb for a room. render reads the room's stored no_disturb flag from the local
 * database, flips it, and calls the matching set or unset API. It then writes the flipped value
 * back to the database at once, without waiting for a response. Both response handlers have empty
 * bodies, so the stored flag is what render wrote whatever the server answers.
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

public class ActionRoomNoDisturb extends BaseAction
{

	/** 屏蔽 */
	private String noDisturb = "0";

	private Map<String, String> roomInfoMap;

	public ActionRoomNoDisturb(String viewStr, Context crtContext)
	{
		super(viewStr, crtContext);
	}

	@Override
	public void render()
	{

		String roomId = MapUtil.getString(protocolParam, "roomId");
		roomInfoMap = MyDataBase.getInstance(mContext).getRoomDetail(roomId);

		// Any value other than "0", including a missing one, is treated as on and switched off.
		// For example, "1" becomes "0" and calls unsetRoomSilent, while "0" becomes "1" and calls
		// setRoomSilent.
		noDisturb = MapUtil.getString(roomInfoMap, "no_disturb");

		if ("0".equals(noDisturb))
		{
			noDisturb = "1";
			setRoomSilent();
		}
		else
		{
			noDisturb = "0";
			unsetRoomSilent();
		}

		// Runs right after the request is queued, before any response arrives.
		MyDataBase.getInstance(mContext).updateRoomNoDisturb(noDisturb, roomId);
	}

	private void setRoomSilent()
	{
		// The id sent comes from the stored room record, not from the protocol parameter.
		String roomId = MapUtil.getString(roomInfoMap, "roomId");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("roomId", roomId);

		String setTopURL = MapUtil.getString(UrlData.getUrlData(), "api_0045");
		HttpAsyncTask task = TaskFactory.createTask(setTopHandler, setTopURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	private void unsetRoomSilent()
	{
		String roomId = MapUtil.getString(roomInfoMap, "roomId");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("roomId", roomId);

		String unsetTopURL = (String) UrlData.getUrlData().get("api_0046");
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
