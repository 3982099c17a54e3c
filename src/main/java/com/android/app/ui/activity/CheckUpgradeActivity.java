/*
 * Shows the app's version, app id and package name, and checks for a software update each time the
 * screen opens and whenever the check button is tapped. SoftUpgradeManager reports back through
 * softUpdateHandler: what 0 carries the update type, 1 a progress map, 2 a failure and
 * MSG_SET_PROGRESS closes the download dialog. Types "1" and "2" open a confirm dialog whose
 * buttons read the stored updateType: "1" downloads through DownloadService, while "2" downloads
 * in this screen with a progress dialog, and declining exits the app.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.global.Protocol;
import com.android.app.manager.SoftUpgradeManager;
import com.android.app.manager.updatamanager.DownloadService;
import com.android.app.ui.fragment.dialog.ConfirmUpdataDialog;
import com.android.app.ui.fragment.dialog.SoftUpdateDialog;
import com.android.custom.MainApp;
import com.android.framework.util.IntentUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Map;

public class CheckUpgradeActivity extends MyBaseActivity {
	
	private Context mContext;
	
	private LinearLayout backLayout;
	private TextView version,appidText,packageText;
	private ImageView upgradecheckBtn;
	private boolean isToast;
	private SoftUpgradeManager upgradeManager;
	private SoftUpdateDialog mSoftDownloadDialog = null;
	public final static int MSG_SET_PROGRESS = 3;
	
	@Override
	public int getRootViewId() {
		return R.layout.p_checkupgrade;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = this;
		
		backLayout = (LinearLayout) rootView.findViewById(R.id.back_layout);
		version = (TextView) rootView.findViewById(R.id.version);
		upgradecheckBtn = (ImageView) rootView.findViewById(R.id.upgrade_check_btn);
		
		backLayout.setOnClickListener(onClickListener);
		upgradecheckBtn.setOnClickListener(onClickListener);
		rootView.findViewById(R.id.debug_mode).setOnClickListener(onClickListener);
		
		appidText = (TextView) rootView.findViewById(R.id.appId);
		packageText = (TextView) rootView.findViewById(R.id.package_name);;
		
		// The manager must exist before checkSoftUpdate runs, because that call uses it straight
		// away.
		upgradeManager = new SoftUpgradeManager(this, softUpdateHandler);
		checkSoftUpdate(false);
		
		setBackColor(mContext, (RelativeLayout)rootView.findViewById(R.id.top_layout), (TextView)rootView.findViewById(R.id.title_text));
	}
	

	@Override
	public void initData(Bundle savedInstanceState) {
		version.setText(mContext.getString(R.string.current_version)+getVersion());
		appidText.setText(Protocol.appId);
		packageText.setText("com.jalravel.umsapp.aphone.appid98");
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.upgrade_check_btn:
				checkSoftUpdate(false);
				break;
			case R.id.debug_mode:
			    // Post-increment compares the old count, so the debug screen opens on the ninth
			    // tap; after that the count is past 8 and later taps do not open it again.
			    if(touchTimes++ == 8) {
			        IntentUtil.startActivity(mContext, DebugActivity.class, null);
			    }
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Stores the flag in the field and starts the check; the outcome arrives as messages on
	 * softUpdateHandler, which the manager was built with.
	 */
	public void checkSoftUpdate(boolean isToast) {
		this.isToast = isToast;
		upgradeManager.checkSoftUpadte();
	}
	
	private int touchTimes = 0;
	/**
	 * Set from each what-0 message and read later by the confirm dialog's buttons, so they act on
	 * the most recent check result.
	 */
	private String updateType;
	private Handler softUpdateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				updateType = (String) msg.obj;
				// "1" and "2" both ask for confirmation, "0" means the app is up to date, and any
				// other value is ignored.
				if ("2".equals(updateType) || "1".equals(updateType)) {
					showSoftUpdateDialog(updateType);
				} else if ("0".equals(updateType)) {
					String isNewVersion = getResources().getString(R.string.is_new_version);
					UIUtils.showToast(mContext, isNewVersion);
				}
				break;
			case 1:
				@SuppressWarnings("unchecked")
				Map<String, Object> percentMap = (Map<String, Object>) msg.obj;
				// Progress can arrive before the download dialog has ever been created, so it is
				// dropped when the dialog is null.
				if (mSoftDownloadDialog != null) {
					mSoftDownloadDialog.setProcessInfo(percentMap);
				}
				break;
			case 2:
				UIUtils.showToast(mContext, "升级失败");
				break;
			case MSG_SET_PROGRESS:
				mSoftDownloadDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	private void showSoftUpdateDialog(String updateType) {
		ConfirmUpdataDialog confirmUpdateDialog = new ConfirmUpdataDialog();
		confirmUpdateDialog.onCallBackListener(mOnButtonClickListener);
	    Bundle mBundle = new Bundle();
	    mBundle.putString("key", updateType);
	    // The dialog receives the update type under "key" and the version from the manager.
	    mBundle.putString("version", upgradeManager.getVersion());
		mFragmentHelper.showDialog(mBundle, confirmUpdateDialog);
	}
	
	private ConfirmUpdataDialog.OnButtonClickListener mOnButtonClickListener = new ConfirmUpdataDialog.OnButtonClickListener() {
		@Override
		public void onPositive() {
			if ("1".equals(updateType)) {
				Intent intent = new Intent(mContext.getApplicationContext(), DownloadService.class);
	    		intent.putExtra("url", upgradeManager.getApkUrl());
				mContext.startService(intent);
			} else if ("2".equals(updateType)) {
				showSoftDownloadDialog();
				upgradeManager.updateSoft();
			}
		}

		@Override
		public void onNegative() {
			if ("1".equals(updateType)) {
				
			} else if ("2".equals(updateType)) {
				// Declining a type "2" update exits the whole app, while declining type "1" does
				// nothing.
				MainApp.getApp().exitApp();
			}
		}
	};
	
	public String getVersion() {
		String version;
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			version = info.versionName;
			// Prefixes the version name, e.g. "1.2.0" becomes "v1.2.0"; if the lookup throws, an
			// empty string is returned.
			version = "v" + version;
		} catch (Exception e) {
			e.printStackTrace();
			version = "";
		}
		return version;
	}
	
	// app升级下载
	private void showSoftDownloadDialog() {
		// One dialog instance is reused, so the progress and dismiss messages in softUpdateHandler
		// always reach the dialog that was shown.
		if (mSoftDownloadDialog == null) {
			mSoftDownloadDialog = new SoftUpdateDialog();
		}
		mFragmentHelper.showDialog(null, mSoftDownloadDialog);
	}

	
}
