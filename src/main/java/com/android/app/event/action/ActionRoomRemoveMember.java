/*
 * Removes one member from a group chat. render reads roomId and memberId from the protocol
 * parameters into fields, shows a wait dialog and posts the removal request. On errcode "0" the
 * handler deletes that member's local contact row and queues a room-detail request action through
 * EventProcessor with the room's stored details. Otherwise it toasts resultMsg, or a generic HTTP
 * error text when resultMsg is empty. The loading dialog is dismissed in both branches. The
 * handler reads the fields again, so they must still hold the values of the request being
 * answered.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.android.app.db.MyDataBase;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.android.util.Utils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

/**
 * 
 * 功能描述：群聊删除成员<br/>
 */
public class ActionRoomRemoveMember extends BaseAction
{

	private String roomId;

	private String memberId;

	public ActionRoomRemoveMember(String viewStr, Context crtContext)
	{
		super(viewStr, crtContext);
	}

	@Override
	public void render()
	{
		roomId = MapUtil.getString(protocolParam, "roomId");
		memberId = MapUtil.getString(protocolParam, "memberId");
		delGroupMember(memberId);
	}

	/**
	 * 删除群聊成员
	 */
	private void delGroupMember(String delUserId)
	{

		showWaitDialog();
		Map<String, String> paramsMap = ObjectFactory.newHashMap();

		paramsMap.put("roomId", roomId);
		List<Object> userIds = ObjectFactory.newArrayList();
		userIds.add(delUserId);
		// The single id is sent as a JSON array string, for example ["m2"].
		paramsMap.put("members", new JSONArray(userIds).toJSONString());

		String delGroupMemberURL = (String) UrlData.getUrlData().get("api_0032");

		MyLog.d("RRR==paramsMap:" + paramsMap);
		HttpAsyncTask task = TaskFactory.createTask(delGroupMemberHandler, delGroupMemberURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	/**
	 * 删除群聊成员http handler
	 */
	private BaseHttpHandler delGroupMemberHandler = new BaseHttpHandler()
	{
		@Override
		public void onMessageHandle(Message msg)
		{

			Map<String, Object> delMemberMap = (Map<String, Object>) msg.obj;
			String returnCode = MapUtil.getString(delMemberMap, "errcode");
			MyLog.d("RRR==delMemberMap:" + delMemberMap);
			if ("0".equals(returnCode))
			{
				MyDataBase.getInstance(mContext).deleteRoomContact(roomId, memberId);
				// Queues the room-detail request action, passing the locally stored room map as
				// its parameter.
				EventProcessor.getInstance(mContext).addAction("umsapp://data/room-group-detail-request", MyDataBase.getInstance(mContext).getRoomDetail(roomId),
						mContext);
			}
			else
			{
				// Falls back to the http_exception string when resultMsg is empty. The toast is
				// shown through the application context rather than mContext.
				String resultMsg = MapUtil.getString(delMemberMap, "resultMsg");
				if (Utils.isEmpty(resultMsg))
				{
					resultMsg = mContext.getResources().getString(R.string.http_exception);
				}
				UIUtils.showToast(MainApp.getApp(), resultMsg);
			}

			// Runs after either branch and pairs with showWaitDialog in delGroupMember.
			dismissLoadingDialog();
		}
	};
}
