/*
 * Re-downloads the address book for the logged-in user. render shows a wait dialog with the
 * is_update_contact text, then starts ContactDownloadManager, whose callback closes the dialog on
 * success or failure.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.manager.ContactDownloadManager;
import com.android.app.manager.UserInfoManager;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Map;

public class ActionUpdateContact extends BaseAction
{

	public ActionUpdateContact(String viewStr, Context crtContext)
	{
		super(viewStr, crtContext);
	}

	@Override
	public void render()
	{
		downContact();
	}

	/**
	 * 下载通讯录
	 */
	private void downContact()
	{
		String isUpdateContact = mContext.getResources().getString(R.string.is_update_contact);
		showWaitDialog(isUpdateContact);

		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		ContactDownloadManager downManager = new ContactDownloadManager(userInfo, downCallBack);
		downManager.downloadContact();
	}

	private ContactDownloadManager.DownContactCallBack downCallBack = new ContactDownloadManager.DownContactCallBack()
	{

		@Override
		public void downSuccess()
		{
			dismissLoadingDialog();
		}

		@Override
		public void downException(String exceptionInfo)
		{
			// The exception text is not shown; the dialog is only closed.
			dismissLoadingDialog();
		}

	};

}
