/*
 * Renames a chat room from an action's roomId and name parameters, reading the room's current name
 * from the local database first. editGroupName sends nothing when the name is unchanged, shows a
 * tip when it is empty, and otherwise posts roomId and name to the api_0026 endpoint. The response
 * handler stores the new name locally and closes the activity only when the server reports
 * success.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.android.app.db.MyDataBase;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Map;

public class ActionChangeChatRoomName extends BaseAction {
	private String roomId;
	private String roomName;
	private String roomNameOld;

	public ActionChangeChatRoomName(String actionStr, Context mContext) {
		super(actionStr, mContext);
	}

	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		roomId = MapUtil.getString(protocolParam, "roomId");
		roomName = MapUtil.getString(protocolParam, "name");
		// The stored name is read before any request so that an unchanged name costs no round
		// trip.
		roomNameOld = MapUtil.getString(MyDataBase.getInstance(mContext).getRoomDetail(roomId), "name");
		editGroupName();
	}

	private void editGroupName() {
		if (!"".equals(roomName)) {
			// A name equal to the stored one ends here silently, with no request and no toast.
			if (!roomName.equals(roomNameOld)) {
				Map<String, String> paramsMap = ObjectFactory.newHashMap();
				paramsMap.put("roomId", roomId);
				paramsMap.put("name", roomName);
				String editGroupNameURL = (String) UrlData.getUrlData().get("api_0026");
				HttpAsyncTask task = TaskFactory.createTask(editGroupNameHandler, editGroupNameURL, paramsMap);
				HttpController.getInstance().execute(task);
			}
		} else {
			String nullTip = mContext.getResources().getString(R.string.group_name_null_tip);
			UIUtils.showToast(mContext, nullTip);
		}
	}

	private BaseHttpHandler editGroupNameHandler = new BaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> map = (Map) msg.obj;
			String returnCode = MapUtil.getString(map, "errcode");
			// Only errcode "0" counts as success; any other value shows the failure toast and
			// leaves the database alone.
			if ("0".equals(returnCode)) {
				String changeSuccess = mContext.getResources().getString(R.string.change_groupname_success);
				UIUtils.showToast(mContext, changeSuccess);
				// The local row changes only after the server accepts, so a rejected rename keeps
				// the old stored name.
				MyDataBase.getInstance(mContext).updateRoomName(roomName, roomId);
				((MyBaseActivity) mContext).finish();
			} else {
				String changeFail = mContext.getResources().getString(R.string.change_groupname_fail);
				UIUtils.showToast(mContext, changeFail);
			}
		}

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
	};
}
