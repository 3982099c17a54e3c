/*
 * Reads a mobile number and an SMS code from the action's protocol parameters, prompts with a
 * toast for whichever one is missing, and otherwise posts both to the verification endpoint. The
 * reply arrives on checkCodeHandler. An errcode of "0" saves the number and code to preferences
 * and queues the set-password view with the same parameters. Any other errcode, or a transport
 * exception, shows the server or exception message as a toast.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.Map;

public class ActionVerifySMSCode extends BaseAction {
	
	/**
	 * Kept in fields so the asynchronous handler can save the same values that were sent in the
	 * request.
	 */
	private String phoneNum;
	
	private String verifyCode;
	
	public ActionVerifySMSCode(String actionStr,Context mContext) {
		super(actionStr, mContext);
	}

	@Override
	public void render() {
		phoneNum=MapUtil.getString(protocolParam, "mobile");
		verifyCode=MapUtil.getString(protocolParam, "verifyCode");
		// At most one of the three branches runs. For example, an empty mobile only prompts for
		// the number, even when a code is filled in.
		if("".equals(phoneNum)){
			UIUtils.showToast(mContext, mContext.getResources().getString(R.string.register_text_one));
		}
		if(!"".equals(phoneNum)&&"".equals(verifyCode)){
			UIUtils.showToast(mContext, mContext.getResources().getString(R.string.input_verifi));
	     }
		 // The request goes out only when both values are non-empty.
		 if(!"".equals(phoneNum)&&!"".equals(verifyCode)){
			MyLog.d("WWW=v=="+"开始验证");
			checkSmsCode(phoneNum,verifyCode);
		 }
		
		}
	
	private void checkSmsCode(String phoneNum, String verifyCode) {
		String getCodeURL=(String) UrlData.getUrlData().get("api_0007");
		Map<String, String> paramsMap=new HashMap<String, String>();
		paramsMap.put("mobile", phoneNum);
		// The server takes the code under "smsCode", while the incoming action parameter is named
		// "verifyCode".
		paramsMap.put("smsCode", verifyCode);
		HttpAsyncTask task=TaskFactory.createTask(checkCodeHandler,getCodeURL,paramsMap);
		HttpController.getInstance().execute(task);
		
	}
	
	
	private BaseHttpHandler checkCodeHandler=new BaseHttpHandler() {
		
		@Override
		protected void onMessageHandle(Message msg) {
			
			 Map<String,String> getCodeResult=(Map<String, String>) msg.obj;
				String returnCode=MapUtil.getString(getCodeResult, "errcode");
				String message=MapUtil.getString(getCodeResult, "errmsg");
				if("0".equals(returnCode)){
					MyLog.d("WWW=v=="+"message0"+message);
					// Both values are saved only after the server accepts them, and before the
					// set-password action is queued.
					MyManager.getMyPreference().write("mobile", phoneNum);
					MyManager.getMyPreference().write("verifyCode", verifyCode);
					EventProcessor.getInstance(mContext).addAction(
							"umsapp://view/set-password",protocolParam,
									mContext);
				}else{
					MyLog.d("WWW=v=="+"message1"+message);
				     UIUtils.showToast(mContext,message);	
				}
		}
		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
			MyLog.d("WWW=v=="+"message2"+msg.obj.toString());
			UIUtils.showToast(mContext, msg.obj.toString());
		}

	};
}
