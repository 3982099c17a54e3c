/*
 * Starts another installed app through its launcher intent, using the package named by
 * "androidPackage"; when that package is not installed it only shows a not-installed toast.
 */
package com.android.app.event.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.app.event.BasicProtocol;
import com.android.jmessage.utils.ToastUtil;
import com.android.jmessage.view.dialog.IosAlertDialog;
import com.android.recommend.utils.PackageUtils;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.Map;

/**
 * Title:{启动app}                                <BR>
 */
public class ActionLaunchApp extends BaseAction {

	private IosAlertDialog myDialog;
	private Map<String, String> protocolParam;

	public ActionLaunchApp(String actionString, Context mContext) {
		super(actionString, mContext);
	}

	@Override
	public void render() {
		BasicProtocol protocol = new BasicProtocol(actionString);
		protocolParam = protocol.getParams();

		String packageName = MapUtil.getString(protocolParam,"androidPackage");
		//判断当前app 是否安装
		if (PackageUtils.isAppInstalled(mContext,packageName)){
			PackageManager packageManager = mContext.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			mContext.startActivity(intent);
		}else {
			ToastUtil.shortToast(mContext,mContext.getString(R.string.not_install_app));
		}
	}
}
