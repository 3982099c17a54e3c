package com.android.app.event.action;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.app.event.AbstractEvent;
import com.android.app.event.BasicProtocol;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.fragment.dialog.MyProgressDialog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Base for protocol actions: parses the action string into name, target and parameters, and
 * supplies dialog helpers and preset reply maps.
 */
public class BaseAction extends AbstractEvent {

	protected Context mContext = null;

	protected String actionString;
	
	protected  ProgressDialog themePrgDialog;
	
	protected MyProgressDialog mWaitDialog;

	protected String protocolName;
	protected String protocolTarget;
	protected Map<String, String> protocolParam;
	protected final String HTTP_OK = "0";
	protected Map<String, Object> errMsg = ObjectFactory.newHashMap();
	protected Map<String, Object> errMsgFail = ObjectFactory.newHashMap();

	/**
	 * These values are the message codes handled by showLoadingHandler.
	 */
	protected static final int SHOW_PROGRESS = 3;
	protected static final int DISMISS_PROGRESS = 4;

	protected static final int SHOW_THEME_PROGRESS = 5;
	protected static final int DISMISS_THEME_PROGRESS = 6;

	/** For actions whose event string is no protocol string (ActionLoginV2 gets the login reply). */
	protected BaseAction() {
	}

	public BaseAction(String actionStr,Context mContext) {
		actionString = actionStr;
		this.mContext = mContext;
		// The protocol fields are filled in the constructor, so subclasses can read protocolParam
		// as soon as super returns.
		BasicProtocol protocol = new BasicProtocol(actionString);
		protocolName = protocol.getName();
		protocolTarget = protocol.getTarget();
		protocolParam = protocol.getParams();

		// 初始化消息
		errMsg.put("errcode", 0);
		errMsg.put("success", true);

		errMsgFail.put("errcode", -1);
		errMsgFail.put("success", false);
	}

	public String getActionString() {
		return actionString;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public void render() {
		EventBus.getDefault().post(this);
	}

	/**
	 * Shows the default loading text. mContext must be a MyBaseActivity, or the cast fails.
	 */
	protected void showWaitDialog() {
		String isUpdateContact = mContext.getResources().getString(
				R.string.http_request_loading);
		mWaitDialog = new MyProgressDialog(isUpdateContact);
		((MyBaseActivity)this.mContext).showDialog(null, mWaitDialog);
	}

	protected void showWaitDialog(String showWhat) {
		mWaitDialog = new MyProgressDialog(showWhat);
		((MyBaseActivity)this.mContext).showDialog(null, mWaitDialog);
	}

	protected void dismissLoadingDialog() {
		// Any exception from dismiss is printed and dropped, so dismissing twice or after the
		// activity has gone does not throw.
		try {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a horizontal progress dialog with range 0 to 100 that the user cannot cancel.
	 */
	protected void showThemeDialog() {
		themePrgDialog = new ProgressDialog(mContext);
		themePrgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		themePrgDialog.setMax(100);
		themePrgDialog.setCancelable(false);
		themePrgDialog.setCanceledOnTouchOutside(false);
		themePrgDialog.setTitle(null);
		String isUpdateContact = mContext.getResources().getString(
				R.string.theme_downloading);
		themePrgDialog.setMessage(isUpdateContact);
		themePrgDialog.show();
	}

	protected void dismissThemeDialog() {
		try {
			if (themePrgDialog != null) {
				themePrgDialog.dismiss();
				themePrgDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets other threads show or hide dialogs by sending one of the codes above to this Handler.
	 */
	protected Handler showLoadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SHOW_PROGRESS:
				showWaitDialog();
				break;
			case DISMISS_PROGRESS:
				dismissLoadingDialog();
				break;
			case SHOW_THEME_PROGRESS:
				showThemeDialog();
				break;
			case DISMISS_THEME_PROGRESS:
				dismissThemeDialog();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * On any exception message, hides the wait dialog and shows the fixed contact-download-failed
	 * text; the text in msg.obj is not shown.
	 */
	protected Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String exceptionMag = (String) msg.obj;
			showLoadingHandler.sendEmptyMessage(DISMISS_PROGRESS);
			UIUtils.showToast(BaseAction.this.mContext, BaseAction.this.mContext.getResources().getString(R.string.down_contact_fail));
		}
	};
}
