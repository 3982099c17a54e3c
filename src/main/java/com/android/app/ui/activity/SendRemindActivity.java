/*
 * Composes a reminder with a title, content, alert time and recipients, then posts it to the
 * server. Recipients live in the static sendRemindList, filled from the intent in initData or
 * replaced through setRemindList. onResume posts TYPE_REMIND_REF so the receivers field shows the
 * current names. The send button requires a non-empty title and content, and sendRemind turns
 * member ids and the chosen time into request parameters. sendRemindHandler closes the screen when
 * errcode is "0" and otherwise shows the server's errmsg.
 */
package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.app.global.UrlData;
import com.android.app.ui.dialog.DateTimePickDialogUtil;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.util.TimeUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.baidu.mobstat.StatService;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendRemindActivity extends MyBaseActivity{
	private Context mContext;
	private String currentTime;
	
	private EditText sendRemindTime ,remindTitle ,remindContent ,remindMembers;
	
	/** 发送消息接收人数据 */
	private static List<Map<String, String>> sendRemindList;
	
	private final int TYPE_REMIND_REF = 0;
	
	/**属性值map*/
	private Map<String, Object> propertyMap;
	
	/**
	 * The callback ignores the chosen string; sendRemind reads the time from the sendRemindTime
	 * text instead.
	 */
	private DateTimePickDialogUtil.selectTimeCallBack timeCallBack = new DateTimePickDialogUtil.selectTimeCallBack() {
		
		@Override
		public void sendTime(String dateStr) {
			
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Map<String, String> tipMap = new HashMap<String, String>();
			switch (v.getId()) {
			case R.id.title_back:// 返回按钮
				finish();
				break;
			case R.id.txt_send:// 发送//获取相关数据
				String title = remindTitle.getText().toString();
				String content = remindContent.getText().toString();
				// Only an exactly empty string is rejected, so a title made only of spaces passes
				// this check.
				if("".equals(title)){
					String message = getResources().getString(R.string.title_none);
					UIUtils.showToast(mContext, message);
				}else if("".equals(content)){
					String message = getResources().getString(R.string.content_none);
					UIUtils.showToast(mContext, message);
				}else{
					sendRemind();
				}
				break;
			// The plus button and the receivers field both open CreateGroupChatActivity with the
			// current list, tagged "fromRemind".
			case R.id.add_receive://添加发送的人
				Map<String, Object> properMap = ObjectFactory.newHashMap();
				properMap.put("data", sendRemindList);
				properMap.put("from", "fromRemind");
				IntentUtil.startActivity(mContext, CreateGroupChatActivity.class, properMap);
				break;
			case R.id.receive_input:
				Map<String, Object> preporMap = ObjectFactory.newHashMap();
				preporMap.put("data", sendRemindList);
				preporMap.put("from", "fromRemind");
				IntentUtil.startActivity(mContext, CreateGroupChatActivity.class, preporMap);
				break;
			case R.id.remind_time_input://提醒时间
				// The picker always starts from the current moment, not from the time already in
				// the field.
				Date current = new Date();
				currentTime = TimeUtil.getDateTime(current);
				DateTimePickDialogUtil dateTimePicKDialog = 
						new DateTimePickDialogUtil(SendRemindActivity.this, currentTime);
				dateTimePicKDialog.dateTimePicKDialog(sendRemindTime ,true ,timeCallBack);
				break;
			default:
				break;
			}
		}
	};
	
	
	
	private MyBaseHttpHandler sendRemindHandler =new MyBaseHttpHandler(){
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onMessageHandle(Message msg) {
			// The server reply is read as a map: errcode "0" means success and closes the screen;
			// any other code shows errmsg.
			Map<String, String> sendRemindMap = (Map<String, String>) msg.obj;
			String errorCode = MapUtil.getString(sendRemindMap, "errcode");
			if("0".equals(errorCode)){
				finish();
			}else{
				String message = MapUtil.getString(sendRemindMap, "errmsg");
				UIUtils.showToast(mContext, message);
			}
		}
		
		@Override
		protected void onExceptionHandle(Message msg) {
			// On a request failure a fixed failure message is shown instead of a server message.
			super.onExceptionHandle(msg);
			String message = getResources().getString(R.string.remind_send_fail);
			UIUtils.showToast(mContext, message);
		};
		
	};
	
	@SuppressLint("HandlerLeak")
	private Handler refreshmembersHandler = new Handler(){
		
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case TYPE_REMIND_REF:
					// Each name is followed by a comma, so members A and B produce "A,B,".
					String members = "";
					for(Map<String,String> mmeberItem:sendRemindList){
						members += MapUtil.getString(mmeberItem, "name") + ",";
					}
					remindMembers.setText(members);
					break;
	
				default:
					break;
				}
			}
		};
		
		
		
		@Override
		public int getRootViewId() {
			
			return R.layout.p_send_remind;
		}
		
		@Override
		public void initView(View rootView,Bundle savedInstanceState) {
			mContext = this;
			
			rootView.findViewById(R.id.title_back).setOnClickListener(onClickListener);
			
			rootView.findViewById(R.id.txt_send).setOnClickListener(onClickListener);//完成
			sendRemindTime = (EditText) rootView.findViewById(R.id.remind_time_input);
			sendRemindTime.setOnClickListener(onClickListener);
			
			rootView.findViewById(R.id.add_receive).setOnClickListener(onClickListener);//+
			rootView.findViewById(R.id.receive_input).setOnClickListener(onClickListener);
			
			remindTitle = (EditText) rootView.findViewById(R.id.theme_input);
			remindContent = (EditText) rootView.findViewById(R.id.remind_input);
			// receive_input both opens the picker and displays the joined names.
			remindMembers = (EditText) rootView.findViewById(R.id.receive_input);
			
			setBackColor(mContext, (RelativeLayout) rootView.findViewById(R.id.main_ll_boxtop_contacts), (TextView) rootView.findViewById(R.id.add_remind_txt));
			
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void initData(Bundle savedInstanceState) {
			sendRemindList = ObjectFactory.newArrayList();
			propertyMap = (Map<String, Object>)IntentUtil.getData(getIntent());
			// Recipients come from the intent's "data" entry.
			sendRemindList = MapUtil.getList(propertyMap, "data");
			Date current = new Date();
			// The alert time defaults to the moment the screen opens, formatted by
			// TimeUtil.getDateTime.
			currentTime = TimeUtil.getDateTime(current);
			sendRemindTime.setText(currentTime);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			StatService.onResume(this);
			// Refreshing on every resume makes the field reflect recipients changed while the
			// picker was open.
			refreshmembersHandler.sendEmptyMessage(TYPE_REMIND_REF);
		}
		
		public static void setRemindList(List<Map<String, String>> remindList){
			// Builds a new list, so later changes to the caller's list do not alter the
			// recipients.
			sendRemindList = ObjectFactory.newArrayList();
			sendRemindList.addAll(remindList);
		}
		
		/**
		 * 发送提醒
		 */
		private void sendRemind(){
			List<Object> receiveMembers = ObjectFactory.newArrayList();
			// Only each member's "memberId" is sent; ids "a" and "b" become the JSON text
			// ["a","b"].
			for(Map map:sendRemindList){
				receiveMembers.add(MapUtil.getString(map, "memberId"));
			}
			JSONArray userJson = new JSONArray(receiveMembers);
			Map<String, String> paramsMap = ObjectFactory.newHashMap();
			paramsMap.put("receivers", userJson.toJSONString());
			String selectTime = sendRemindTime.getText().toString();
			// The field text is parsed back into a Calendar, and getTime().getTime() yields epoch
			// milliseconds, which are sent as a decimal string.
			long utcTime= TimeUtil.getCalendarByInintData(selectTime)
					.getTime().getTime();
			paramsMap.put("dateAlert", String.valueOf(utcTime));
			String title = remindTitle.getText().toString();
			String content = remindContent.getText().toString();
			paramsMap.put("title", title);
			paramsMap.put("content", content);
			
			// The endpoint is looked up by the key "api_0039" in UrlData.
			String sendRemindURL = (String) UrlData.getUrlData().get("api_0039");
			
			// The task reports its result or failure to sendRemindHandler, which decides whether
			// to close the screen.
			HttpAsyncTask task = TaskFactory.createTask(sendRemindHandler, sendRemindURL, paramsMap);
			HttpController.getInstance().execute(task);
		}
		
		

		@Override
		public void onDestroy() {
			super.onDestroy();
		}
		
		
}
