package com.android.app.event.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.android.app.db.MyDataBase;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.BaseChatActivity;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;

import java.util.List;
import java.util.Map;

public class roomDetailRequestData extends BaseData {
	private Map<String, String> roomInfoMap;
	private String roomId;
	/**
	 * isTop follows the status from the latest save: "1" when it matched ROOM_TOP, else "0". No
	 * code in this class changes noDisturb from "0".
	 */
	private String isTop = "0";
	private String noDisturb = "0";
	private String createId;
	private String myMemberId;
	private List<Map<String, String>> remoteContactList;

	public roomDetailRequestData(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}

	@Override
	public void render() {
		// data must be a Map carrying "roomId".
		Map<String, String> parms = (Map<String, String>) data;
		myMemberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		roomId = MapUtil.getString(parms, "roomId");
		Map<String, String> roomDetail = MyDataBase.getInstance(mContext).getRoomDetail(roomId);
		createId = MapUtil.getString(roomDetail, "creator");
		List<Map<String, String>> roomContactList = MyDataBase.getInstance(mContext).getRoomContacts(roomId);
		Map<String, Object> roomDetailData = ObjectFactory.newHashMap();
		roomDetailData.putAll(roomDetail);
		roomDetailData.put("members", roomContactList);
		// isCreator is true when the stored room's "creator" equals the current memberId, and it
		// is posted as a Boolean, not as a "1"/"0" string.
		roomDetailData.put("isCreator", createId.equals(myMemberId));

		// errMsg entries are merged last, so any key they share with the room row overwrites the
		// row's value.
		roomDetailData.putAll(errMsg);
		EventProcessor.getInstance(mContext).addAction("umsapp://data/load", roomDetailData, mContext);
		queryRoomDetail();
	}

	private void queryRoomDetail() {
		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("roomId", roomId);
		paramsMap.put("memberId", MapUtil.getString(userInfo, "memberId"));
		paramsMap.put("corpId", MapUtil.getString(userInfo, "corpId"));
		String delGroupMemberURL = (String) UrlData.getUrlData().get("api_0033");
		HttpAsyncTask task = TaskFactory.createTask(roomInfoHandler, delGroupMemberURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	private BaseHttpHandler roomInfoHandler = new BaseHttpHandler() {
		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}

		@Override
		protected void onMessageHandle(Message msg) {
			// The response is also kept in the roomInfoMap field before its errcode is checked.
			roomInfoMap = (Map<String, String>) msg.obj;
			MyLog.d("WWW==roomdetail:" + roomInfoMap);
			String returnCode = MapUtil.getString(roomInfoMap, "errcode");
			if (!"0".equals(returnCode)) {
				String message = MapUtil.getString(roomInfoMap, "errmsg");
				UIUtils.showToast(mContext, message);
			} else {
				new SaveRoomDetailTask(roomInfoMap).execute();

			}

		}
	};

	private class SaveRoomDetailTask extends AsyncTask<Void, Void, Void> {
		private Map<String, String> roomInfoMap;

		public SaveRoomDetailTask(Map<String, String> roomInfoMap) {
			this.roomInfoMap = roomInfoMap;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Starts from a copy of the full response, so any field not overwritten below is saved
			// as received.
			Map<String, String> detailMap = ObjectFactory.newHashMap();
			detailMap.putAll(roomInfoMap);
			String roomId = MapUtil.getString(roomInfoMap, "roomId");
			String roomName = MapUtil.getString(roomInfoMap, "name");
			String roomIcon = MapUtil.getString(roomInfoMap, "icon");
			String createId = MapUtil.getString(roomInfoMap, "creator");
			String roomStatus = MapUtil.getString(roomInfoMap, "status");

			// A status equal to ROOM_TOP's value becomes is_top "1"; any other status, including a
			// missing one, becomes "0".
			if (BaseChatActivity.RoomState.ROOM_TOP.getValue().equals(roomStatus)) {
				detailMap.put("is_top", "1");
				isTop = "1";
			} else {
				detailMap.put("is_top", "0");
				isTop = "0";
			}
			detailMap.put("roomId", roomId);
			detailMap.put("icon", roomIcon);
			detailMap.put("name", roomName);
			// sentTime is the current time in milliseconds, as a decimal string.
			detailMap.put("sentTime", System.currentTimeMillis() + "");
			detailMap.put("creator", createId);

			// "0" applies to a new room only: saveRoomDetail keeps the stored no_disturb of an existing one.
			detailMap.put("no_disturb", noDisturb);
			MyDataBase.getInstance(mContext).saveRoomDetail(detailMap);
			List<Map<String, String>> memberList = MapUtil.getList(roomInfoMap, "members");
			remoteContactList = ObjectFactory.newArrayList();
			// The room's stored contacts are deleted before the server members are saved, so
			// members no longer returned disappear, and an empty "members" list leaves the room
			// with no contacts.
			MyDataBase.getInstance(mContext).deleteRoomContact(roomId);
			for (Map<String, String> mMemberData : memberList) {
				String userIcon = MapUtil.getString(mMemberData, "icon");
				String memberId = MapUtil.getString(mMemberData, "memberId");
				// Before saving, each member gets the roomId and a copy of its "icon" under
				// "avatar".
				mMemberData.put("roomId", roomId);
				mMemberData.put("avatar", userIcon);
				// the creator is kept first in the list
				if (createId.equals(memberId)) {
					remoteContactList.add(0, mMemberData);
				} else {
					remoteContactList.add(mMemberData);
				}
				MyDataBase.getInstance(mContext).saveRoomContact(mMemberData);

			}
			// This post is made from the background thread, after all database writes for the room
			// have finished.
			Map<String, Object> roomDetailData = ObjectFactory.newHashMap();
			roomDetailData.putAll(roomInfoMap);
			roomDetailData.put("members", memberList);
			roomDetailData.put("isCreator", createId.equals(myMemberId));
			// As in render, errMsg is merged last and wins on shared keys.
			roomDetailData.putAll(errMsg);
			EventProcessor.getInstance(mContext).addAction("umsapp://data/load", roomDetailData, mContext);
			return null;
		}

	}
}
