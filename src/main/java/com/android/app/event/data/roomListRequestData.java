package com.android.app.event.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.android.app.db.MyDataBase;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.List;
import java.util.Map;

public class roomListRequestData extends BaseData {

	private MyDataBase mDataBase;

	public roomListRequestData(String name, Object data, Context mContext) {
		super(name, data, mContext);
		mDataBase = MyDataBase.getInstance(mContext);
	}

	@Override
	public void render() {
		List<Map<String, String>> messageListData = mDataBase.getChatRoomList();
		Map<String, Object> messageMap = ObjectFactory.newHashMap();
		messageMap.put("rooms", messageListData);
		// errMsg entries are merged into the local post only; the server response is posted
		// without them.
		messageMap.putAll(errMsg);
		EventProcessor.getInstance(mContext).addAction("umsapp://data/room-list", messageMap, mContext);
		requestMessageList();
	}

	private void requestMessageList() {
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("limit", "30");
		String messageUrl = MapUtil.getString(UrlData.getUrlData(), "api_0019");
		HttpAsyncTask task = TaskFactory.createTask(messageListHandler, messageUrl, paramsMap);
		HttpController.getInstance().execute(task);
	}

	private BaseHttpHandler messageListHandler = new BaseHttpHandler() {
		@Override
		public void onMessageHandle(Message msg) {
			Map<String, Object> messageMap = (Map<String, Object>) msg.obj;
			String resultCode = MapUtil.getString(messageMap, "errcode");
			if ("0".equals(resultCode)) {
				List<Map<String, String>> messageListData = MapUtil.getList(messageMap, "rooms");
				// The response is posted before the save starts, so the screen shows server data
				// while the write is still pending.
				EventProcessor.getInstance(mContext).addAction("umsapp://data/room-list", messageMap, mContext);
				new SaveMessageListTask(messageListData).execute();
			}
		}
	};

	private class SaveMessageListTask extends AsyncTask<Void, Void, Void> {

		private List<Map<String, String>> messageList;

		public SaveMessageListTask(List<Map<String, String>> messageList) {
			this.messageList = messageList;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// delChatRoom runs before the loop, so the table keeps only the latest response's
			// rooms, and an empty "rooms" list leaves it empty.
			mDataBase.delChatRoom();
			for (Map<String, String> roomMap : messageList) {
				mDataBase.saveChatRoom(roomMap);
			}
			return null;
		}
		
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

}
