/*
 * Base for view events that take a protocol string and open a screen for it. The constructor
 * splits the string with BasicProtocol into name, target and params. It also keeps the context as
 * an Activity or FragmentActivity when it is one, and computes the per-user folder for downloaded
 * theme pages. The default render opens MyWebViewActivity on "<target>.html", passed as a url=
 * parameter added to the protocol string. Subclasses replace render with other pages, native
 * activities or fragments. The three-argument showView keeps the shared Protocol fragment map and
 * current-fragment key, so each tab fragment is added once and afterwards only hidden or shown.
 */
package com.android.app.event.view;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.app.event.AbstractEvent;
import com.android.app.event.BasicProtocol;
import com.android.app.global.Protocol;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.custom.util.FileUtil;
import com.android.framework.ui.FragmentHelper;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @title 视图渲染基类:view-h5
 * @describe 负责视图渲染
 */
public class BaseView extends AbstractEvent {

	protected String protocolTarget; // 协议目标
	protected Context mContext;
	protected String protocolName; // 协议名
	protected Map<String, String> protocolParam; // 协议参数对象
	protected String viewString; // 视图字符串
	protected String themeUrlPath;
	/**
	 * Payload from the three-argument constructor; it stays null when the two-argument constructor
	 * is used.
	 */
	protected Object data;

	protected FragmentHelper mFragmentHelper;// fragment管理工具
	/**
	 * Set only when the context is a FragmentActivity; fragment-based subclasses need it to be
	 * non-null.
	 */
	FragmentActivity fragmentActivity;// fragment依赖activity
	protected Activity mActivity;// 当前activity，非activity的context时为null

	public BaseView(String viewStr, Context mContext) {
		this(viewStr, null, mContext);
	}

	public BaseView(String viewStr, Object data, Context mContext) {
		this.viewString = viewStr;
		this.mContext = mContext;
		this.data = data;
		if (mContext instanceof Activity) {
			mActivity = (Activity) mContext;
		}

		BasicProtocol protocol = new BasicProtocol(viewString);
		this.protocolName = protocol.getName();
		this.protocolTarget = protocol.getTarget();
		this.protocolParam = protocol.getParams();

		// For any other context the cast throws and the exception is swallowed, leaving
		// mFragmentHelper null.
		try {
			fragmentActivity = (FragmentActivity) mContext;
			mFragmentHelper = new FragmentHelper(
					fragmentActivity.getSupportFragmentManager());
		} catch (Exception e) {
		}

		// 获取用户相关信息
		Map<String, String> userInfo = UserInfoManager.getInstance()
				.getUserInfo();
		// 主题版本对应的key值
		String themeVersionKey = MapUtil.getString(userInfo, "corpId") + "_"
				+ "theme_" + MapUtil.getString(userInfo, "memberId");

		// With corpId "c1" and memberId "m2" this gives CURRENT_PATH +
		// "/Government/c1_theme_m2/theme/html/", and page names are appended to it.
		themeUrlPath = FileUtil.CURRENT_PATH + "/Government/" + themeVersionKey
				+ "/theme/html/";
	}

	/**
	 * @title getter
	 */
	protected String getActionString() {
		return this.viewString;
	}

	protected Context getContext() {
		return this.mContext;
	}

	@Override
	public void render() {
		String structureUrl = "url=" + getThemeUrlPath(protocolTarget + ".html");
		String eventStr = addParms(viewString, structureUrl);

		Map<String, String> structureData = new HashMap<String, String>();
		MyLog.d("WWW==Tag.URL:" + eventStr);
		structureData.put("url", eventStr);
		IntentUtil.startActivity(mContext, MyWebViewActivity.class,
				structureData);
	}

	/**
	 * 优先使用已下载的主题文件，否则使用assets中的默认主题
	 */
	protected String getThemeUrlPath(String name) {
		String string = "file:///android_asset/theme/html/" + name;
		File file = new File(themeUrlPath + name);
		// The downloaded copy is used only when the path exists as a non-empty file.
		// Otherwise the bundled asset page is returned.
		if (file.exists() && file.isFile()) {
			if (file.length() > 0) {
				string = "file://" + themeUrlPath + name;
			}
		}
		return string;
	}

	/**
	 * Page path of the theme's single-page app (e.g. "/pages/menus/index") as a URL of its
	 * index.html; it always carries a query part, so callers can append "&key=value".
	 */
	protected String getChunkPath(String path) {
		// "pages/menus/index" gets a leading slash added, giving "<index.html
		// url>#/pages/menus/index?"; a path already containing "?" is kept without an extra one.
		String chunkPath = getThemeUrlPath("index.html") + "#" + (path.startsWith("/") ? "" : "/") + path;
		return chunkPath.contains("?") ? chunkPath : chunkPath + "?";
	}

	protected void showView(Fragment contentFragment, int fid) {//显示contentFragment
		final FragmentTransaction fragmentTransaction = fragmentActivity
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(fid, contentFragment);
		// replace swaps out whatever is in container fid, and commitAllowingStateLoss still
		// commits after the activity has saved its state, at the risk of losing the change on
		// restore.
		fragmentTransaction.commitAllowingStateLoss();
	}
	protected void showView(Fragment contentFragment, int fid,String url) {
		final FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
		// An empty current key marks the first display, which registers the fragment under url and
		// shows it with a plain replace.
		if(!"".equals(Protocol.currentFragment)){
			// url is the key into Protocol.fragmentList: a new key adds contentFragment next to
			// the existing ones and hides the current one. A known key shows the stored fragment,
			// and the contentFragment passed in is not used.
			if(!Protocol.fragmentList.containsKey(url)){
				MyLog.d("Fragment:登陆之后未被add");
				fragmentTransaction.hide(Protocol.fragmentList.get(Protocol.currentFragment)).add(fid, contentFragment).commit();
				Protocol.fragmentList.put(url, contentFragment);
			}else{
				MyLog.d("Fragment:登陆之后已经被add hide show");
				fragmentTransaction.hide(Protocol.fragmentList.get(Protocol.currentFragment)).show(Protocol.fragmentList.get(url)).commit();
			}
			// The current key and target are updated after the commit, so the next call hides this
			// fragment.
			Protocol.currentFragment=url;
			Protocol.currentTarget=protocolTarget;
		}else{
			MyLog.d("Fragment:第一次登陆");
			Protocol.currentFragment = url;
			Protocol.currentTarget=protocolTarget;
			Protocol.fragmentList.put(url, contentFragment);
			showView(contentFragment, fid);
		}
	}

	/**
	 * Chooses the separator from whether BasicProtocol parses any params: with none, "x" and
	 * "url=y" give "x?url=y", otherwise "&" is used.
	 */
	protected String addParms(String viewStr, String parms) {
		BasicProtocol protocol = new BasicProtocol(viewStr);
		Map<String, String> protocolParam = protocol.getParams();

		String eventString = null;
		if (protocolParam.size() > 0) {
			eventString = viewStr + "&" + parms;
		} else {
			eventString = viewStr + "?" + parms;
		}
		return eventString;
	}
}
