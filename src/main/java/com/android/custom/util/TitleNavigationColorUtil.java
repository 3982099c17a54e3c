/*
 * Colours the status bar and a title bar from the "header" section of UrlData's config, whose
 * bgColor and textColor each hold a fractional alpha "a" and integer "r", "g" and "b". Alpha is
 * scaled by 255 and truncated, e.g. 0.5 gives 127. On API 19 and above, initWindow makes the
 * status and navigation bars translucent and paints a tint through SystemBarTintManager. A colour
 * with r, g or b at -1, or a scaled alpha of -255, is treated as unset: the status bar then falls
 * back to R.color.title_bg, and title views are left unchanged. Each window method casts the
 * Context to Activity.
 */
package com.android.custom.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.app.global.UrlData;
import com.android.app.manager.SystemBarTintManager;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Map;

/**
 * titlebar和导航栏的颜色管理类
 *
 */
public class TitleNavigationColorUtil {

	/**
	 * Activity全屏显示，但状态栏不会被隐藏覆盖，状态栏依然可见，Activity顶端布局部分会被状态遮住。
	 * 
	 * @param mContext
	 */
	@TargetApi(19)
	public static void Translucent(Context mContext) {
		// Below API 19 this does nothing.
		if (Build.VERSION.SDK_INT >= 19) {
			((Activity) mContext).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			((Activity) mContext).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	/**<br/>
	 * 设置状态栏颜色色 <br/>
	 */
	public static void setStatusBarColor(Context mContext) {

		Map<String, Object> mHeaderMap = MapUtil.getMap(UrlData.getConfigData(), "header");
		Map<String, Object> mHeaderbgColorMap = MapUtil.getMap(mHeaderMap, "bgColor");
		Map<String, Object> mHeadertextColorMap = MapUtil.getMap(mHeaderMap, "textColor");
		// For example, an "a" of 1.0 becomes 255 and 0.8 becomes 204.
		int a = (int) (MapUtil.getDouble(mHeaderbgColorMap, "a") * 255);
		int r = MapUtil.getInt(mHeaderbgColorMap, "r");
		int g = MapUtil.getInt(mHeaderbgColorMap, "g");
		int b = MapUtil.getInt(mHeaderbgColorMap, "b");
		// Only the status bar is tinted; no title view is touched here.
		TitleNavigationColorUtil.initWindow(mContext, a, r, g, b);
		
	}
	
	public static void setTitleBackColor(Context mContext, View view) {
		setTitleBackColor(mContext, view, null);
	}

	/**<br/>
	 * 设置Titlebar颜色和Titlebar文字色 <br/>
	 * @param mContext
	 * @param view
	 * @param TextView
	 */
	public static void setTitleBackColor(Context mContext, View view,
			TextView TextView) {
		Map<String, Object> mHeaderMap = MapUtil.getMap(UrlData.getConfigData(), "header");
		Map<String, Object> mHeaderbgColorMap = MapUtil.getMap(mHeaderMap, "bgColor");
		Map<String, Object> mHeadertextColorMap = MapUtil.getMap(mHeaderMap, "textColor");
		int bcA = (int) (MapUtil.getDouble(mHeaderbgColorMap, "a") * 255);
		int bcR = MapUtil.getInt(mHeaderbgColorMap, "r");
		int bcG = MapUtil.getInt(mHeaderbgColorMap, "g");
		int bcB = MapUtil.getInt(mHeaderbgColorMap, "b");
		// The status bar gets the same background colour, so callers need not also call
		// setStatusBarColor.
		TitleNavigationColorUtil.initWindow(mContext, bcA, bcR, bcG, bcB);
		//背景色
		if (bcA != -255 && bcR != -1 && bcG != -1 && bcB != -1) {
			view.setBackgroundColor(Color.argb(bcA, bcR, bcG, bcB));//titlebar背景色
		}
		//文字色
		int tcA = (int) (MapUtil.getDouble(mHeadertextColorMap, "a") * 255);
		int tcR = MapUtil.getInt(mHeadertextColorMap, "r");
		int tcG = MapUtil.getInt(mHeadertextColorMap, "g");
		int tcB = MapUtil.getInt(mHeadertextColorMap, "b");
		if (tcA != -255 && tcR != -1 && tcG != -1 && tcB != -1) {
			// view must be a ViewGroup at this point, or the cast throws ClassCastException.
			setTextColor(((ViewGroup) view), tcA, tcR, tcG, tcB);//titlebar文字颜色
		}
	}

	/**<br/>
	 * 递归设置TextView颜色色 <br/>
	 * @param TitleBar
	 * @param a
	 * @param r
	 * @param g
	 * @param b
	 */
	protected static void setTextColor(ViewGroup TitleBar, int a, int r, int g,
			int b) {
		// Walks the tree depth-first; a view that is both a TextView and a ViewGroup is coloured
		// and then descended into.
		int count = TitleBar.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = TitleBar.getChildAt(i);
			if (view instanceof TextView) {
				((TextView) view).setTextColor(Color.argb(a, r, g, b));
			}
			if (view instanceof ViewGroup) {
				setTextColor(((ViewGroup) view), a, r, g, b);
			}

		}
	}

	/**<br/>
	 * 版本号4.4/19,设置状态栏颜色 <br/>
	 * @param mContext
	 */
	@TargetApi(19)
	public static void initWindow(Context mContext, int a, int r, int g, int b) {
		// Same translucent flags as Translucent, then a status-bar tint on top of them.
		if (Build.VERSION.SDK_INT >= 19) {
			((Activity) mContext).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			((Activity) mContext).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// A new tint manager is created on every call.
			SystemBarTintManager tintManager = new SystemBarTintManager(
					(Activity) mContext);
			//设置状态栏颜色
			if (a != -255 && r != -1 && g != -1 && b != -1) {
				tintManager.setStatusBarTintColor(Color
						.argb(a, r, g, b));//状态栏颜色
			} else {
				// getColor(int) resolves the fallback colour without a theme.
				tintManager.setStatusBarTintColor(mContext
						.getResources().getColor(R.color.title_bg));
			}
			tintManager.setStatusBarTintEnabled(true);
		}

	}
	/**<br/>
	 * 版本号4.4/19,设置状态栏颜色 <br/>
	 * @param mContext
	 */
	@TargetApi(19)
	public static void initWindow(Context mContext, int resid) {
		// Tints with a colour resource directly and applies no unset-value checks.
		if (Build.VERSION.SDK_INT >= 19) {
			((Activity) mContext).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			((Activity) mContext).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemBarTintManager tintManager = new SystemBarTintManager(
					(Activity) mContext);
			//设置状态栏颜色	
			tintManager.setStatusBarTintResource(resid);
			tintManager.setStatusBarTintEnabled(true);
		}

	}
}
