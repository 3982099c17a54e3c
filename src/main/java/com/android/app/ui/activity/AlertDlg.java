/*
 * Shows a reminder, given as JSON in the "alertMsg" extra, in a dialog that touch and cancel
 * cannot close while the PlayAlertMusic service runs. Pressing the confirm button sends the
 * alertId to the configured endpoint, stops that service and closes the activity.
 */
package com.android.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.android.app.global.UrlData;
import com.android.app.service.PlayAlertMusic;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Map;

public class AlertDlg extends Activity {
	
	/**
	 * The server's success errcode, compared as a string against the response.
	 */
	private final String HTTP_OK = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The sound starts before the dialog is built, and only the confirm button stops it.
		Intent combinAlert = new Intent(AlertDlg.this,PlayAlertMusic.class);
		startService(combinAlert);
		
		String alertItem = getIntent().getStringExtra("alertMsg");
		
		final Map<String, Object> alertMap = JSON.parseObject(alertItem);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(MapUtil.getString(alertMap, "title"));
		builder.setMessage(MapUtil.getString(alertMap, "content"));
		builder.setNegativeButton(getResources().getString(R.string.remind_sure), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				confirmRemind(alertMap);
				Intent combinAlert = new Intent(AlertDlg.this,PlayAlertMusic.class);
				stopService(combinAlert);
				finish();
			}
			
		});
		
		AlertDialog dialog = builder.create();
		dialog.setOnKeyListener(keylistener);
		
		// Together with the key listener this blocks outside touches, cancel and the back key,
		// leaving the confirm button as the one way out.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Only alertId is sent. The request runs asynchronously and its reply reaches
	 * confirmRemindHandler, possibly after this activity has already finished.
	 */
	private void confirmRemind(Map<String, Object> remindItem) {
		Map<String,String> paramsMap = ObjectFactory.newHashMap();
		String alertId = MapUtil.getString(remindItem, "alertId");
		paramsMap.put("alertId", alertId);
		String messageUrl = (String) UrlData.getUrlData().get("api_0042");
		HttpAsyncTask task = TaskFactory.createTask(confirmRemindHandler, messageUrl, paramsMap);
		HttpController.getInstance().execute(task);
	}
	
	private static AlertDlg alarmAlert;
	private static AlertDlg getInstance(){
		return alarmAlert;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	
	}
	/**
	 * Returning true consumes the event, so only the back key's first press is swallowed while
	 * other keys pass through.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event) {
                // 拦截返回键的首次按下
                return keyCode == KeyEvent.KEYCODE_BACK
                       && event.getRepeatCount() == 0;
        }
    };
    
    private BaseHttpHandler confirmRemindHandler = new BaseHttpHandler(){

		@Override
		public void onMessageHandle(Message msg) {
			// The reply's errcode is read as a string so it can be compared with HTTP_OK.
			String resultCode = MapUtil.getString((Map)msg.obj, "errcode");
			if(HTTP_OK.equals(resultCode)) {
				
			}
		}
    	
    };
}
