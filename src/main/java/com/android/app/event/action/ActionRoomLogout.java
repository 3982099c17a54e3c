/*
 * Leaves a group chat. render loads the room from the local database and compares its creator with
 * the logged-in member. The creator deletes the whole room through one API, while any other member
 * removes only themself through the member-removal API. Both requests run asynchronously. On
 * errcode "0" their handlers purge the room's chats, contacts and details locally, set result code
 * 1 on the hosting activity and finish it; otherwise they toast errmsg. groupDetail is set in
 * render and read later by the request builders and both handlers, so render must run first.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;

import java.util.List;
import java.util.Map;

public class ActionRoomLogout extends BaseAction
{
	private MyDataBase myDataBase;
	private Map<String, String> groupDetail;
	/**
	 * Result code given to the hosting activity after a successful delete or leave, so whoever
	 * started that activity can tell the room is gone.
	 */
	private final int delGroupSuccess = 1;

	public ActionRoomLogout(String viewStr, Context crtContext)
	{
		super(viewStr, crtContext);
		myDataBase = MyDataBase.getInstance(crtContext);
	}

	@Override
	public void render()
	{
		String roomId = MapUtil.getString(protocolParam, "roomId");
		String myMemberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");

		groupDetail = myDataBase.getRoomDetail(roomId);

		// Only the room's creator deletes it for everyone. For example, creator m1 with current
		// user m1 calls delGroup, while current user m2 calls delMemberForGroup(m2).
		String createId = MapUtil.getString(groupDetail, "creator");
		if (createId.equals(myMemberId))
		{
			delGroup();
		}
		else
		{
			delMemberForGroup(myMemberId);
		}
	}

	/**
	 * 删除群聊
	 */
	private void delGroup()
	{
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("roomId", MapUtil.getString(groupDetail, "roomId"));

		String delGroupURL = MapUtil.getString(UrlData.getUrlData(), "api_0030");
		HttpAsyncTask task = TaskFactory.createTask(delGroupHandler, delGroupURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	/**
	 * 删除群聊成员
	 */
	private void delMemberForGroup(String userId)
	{
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("roomId", MapUtil.getString(groupDetail, "roomId"));
		List<Object> userIds = ObjectFactory.newArrayList();
		userIds.add(userId);
		// members is sent as a JSON array string, so the single id m2 goes out as ["m2"].
		paramsMap.put("members", new JSONArray(userIds).toJSONString());

		String delGroupMemberURL = (String) UrlData.getUrlData().get("api_0032");
		HttpAsyncTask task = TaskFactory.createTask(delGroupMemberHandler, delGroupMemberURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	/**
	 * 删除群聊http handler
	 */
	private BaseHttpHandler delGroupHandler = new BaseHttpHandler()
	{

		@Override
		public void onMessageHandle(Message msg)
		{
			// The cast requires the handler to receive the parsed response as a Map.
			Map<String, Object> addCollectMap = (Map<String, Object>) msg.obj;
			String returnCode = MapUtil.getString(addCollectMap, "errcode");
			if ("0".equals(returnCode))
			{
				String roomId = MapUtil.getString(groupDetail, "roomId");
				// Local cleanup runs only after the server reports errcode "0", so a failed
				// request leaves the cached room untouched. The activity casts that follow require
				// mContext to be a MyBaseActivity.
				myDataBase.deleteChatInGroup(roomId);
				myDataBase.deleteRoomContact(roomId);
				myDataBase.delRoomDetail(roomId);

				((MyBaseActivity) mContext).setResult(delGroupSuccess);
				((MyBaseActivity) mContext).finish();
			}
			else
			{
				// On failure no local data changes and the server's errmsg is shown.
				String message = MapUtil.getString(addCollectMap, "errmsg");
				UIUtils.showToast(mContext, message);
			}

		}
	};

	/**
	 * 删除群聊成员http handler
	 */
	private BaseHttpHandler delGroupMemberHandler = new BaseHttpHandler()
	{
		@Override
		protected void onMessageHandle(Message msg)
		{
			Map<String, Object> delMemberMap = (Map<String, Object>) msg.obj;
			String returnCode = MapUtil.getString(delMemberMap, "errcode");

			if ("0".equals(returnCode))
			{
				String roomId = MapUtil.getString(groupDetail, "roomId");
				// Leaving clears the same local chats, contacts and room details as deleting, and
				// closes the activity with the same result code.
				myDataBase.deleteChatInGroup(roomId);
				myDataBase.deleteRoomContact(roomId);
				myDataBase.delRoomDetail(roomId);

				((MyBaseActivity) mContext).setResult(delGroupSuccess);
				((MyBaseActivity) mContext).finish();
			}
			else
			{
				String message = MapUtil.getString(delMemberMap, "errmsg");
				UIUtils.showToast(mContext, message);
			}

		}

		@Override
		protected void onExceptionHandle(Message msg)
		{
			super.onExceptionHandle(msg);
		}

	};

}
