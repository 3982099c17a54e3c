/*
 * Base for the app's fragments: it keeps the host activity from onAttach, reports page start and
 * end to analytics on resume and pause, and offers helpers to hide the soft keyboard, load the
 * user's corp logo and style or hide a title bar. Its inner HTTP handler drives the host
 * activity's loading indicator, sending 17 when a request starts and 18 when a response, message
 * or error arrives. That handler casts mActivity to MyBaseActivity, so the host must be that type
 * and onAttach must have run first.
 */
package com.android.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.manager.CorpManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.common.http.BaseUserTask;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.TitleNavigationColorUtil;
import com.android.framework.ui.BaseFragment;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.android.util.Utils;
import com.jalravel.umsapp.aphone.appid98.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * 功能：这是工程中所有Fragment的基类，一般会将子类需要共有的方法封装进来
 * 
 */
public abstract class MyBaseFragment extends BaseFragment
{
	/**
	 * 返回结果OK
	 */
	protected final String HTTP_OK = "0";

	/**
	 * Set in onAttach and read by the inner handler, which casts it to MyBaseActivity.
	 */
	protected Activity mActivity;

	public MyBaseFragment()
	{
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		View fragmentView = super.onCreateView(inflater, container, bundle);
		return fragmentView;
	}

	/**
	 * fragment中取消键盘的实现,fragment中可直接调用
	 * 
	 */
	protected void keyBoardCancle()
	{
		// peekDecorView gives null before the window's decor view exists, and then nothing is
		// hidden.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null)
		{
			InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 初始化CorpLogo
	 * 
	 * @param corpLogo
	 */
	protected void initCorpLogo(ImageView corpLogo)
	{
		// The logged-in user's corpId is matched against the "corps" list, and only the first
		// entry with the same corpId has its icon loaded; with no match, the ImageView is left as
		// it was.
		String corpId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId");
		List<Map<String, String>> corpsList = MapUtil.getList(CorpManager.getInstance().getCorpInfo(), "corps");
		for (Map<String, String> corpMap : corpsList)
		{
			String mCorpId = MapUtil.getString(corpMap, "corpId");
			if (corpId.equals(mCorpId))
			{
				String corpIcon = MapUtil.getString(corpMap, "icon");
				MyManager.getAsyncImageManager().loadImage(corpIcon, corpLogo);
				break;
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Ends the same "Fragment" page that onResume started, so the start and end calls stay
		// paired.
		MobclickAgent.onPageEnd("Fragment"); // 统计页面
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("Fragment"); // 统计页面
	}
	protected void setBackColor(Context mContext, ViewGroup titleLayout)
	{
		TitleNavigationColorUtil.setTitleBackColor(mContext, titleLayout, null);
	}
	protected void setBackColor(Context mContext, ViewGroup titleLayout, TextView titleText)
	{
		TitleNavigationColorUtil.setTitleBackColor(mContext, titleLayout, titleText);
	}
	public void setTitleLayoutVisible(ViewGroup titleLayout, boolean noHeader)
	{
		if(noHeader)
		{
			// GONE rather than INVISIBLE, so the hidden title bar takes no layout space.
			titleLayout.setVisibility(View.GONE);
		}
		else
		{
			titleLayout.setVisibility(View.VISIBLE);
		}
	}
	@SuppressLint("HandlerLeak")
	public class MyBaseHttpHandler extends BaseHttpHandler
	{
		
		@Override
		protected void onMessageHandle(Message msg)
		{
			// 18：隐藏加载框
			((MyBaseActivity) mActivity).showLoadingHandler.sendEmptyMessage(18);
		}

		@Override
		protected void onExceptionHandle(Message msg)
		{
			((MyBaseActivity) mActivity).showLoadingHandler.sendEmptyMessage(18);
			// msg.obj is read as a map, and an empty "resultMsg" falls back to the generic
			// http_exception string.
			String resultMsg = MapUtil.getString((Map<String, String>) msg.obj, "resultMsg");
			if (Utils.isEmpty(resultMsg))
			{
				resultMsg = MainApp.getApp().getString(R.string.http_exception);
			}
			UIUtils.showToast(MainApp.getApp(), resultMsg);
		}

		@Override
		public void onHttpRequest()
		{
			// 17：显示加载框
			((MyBaseActivity) mActivity).showLoadingHandler.sendEmptyMessage(17);
		}

		@Override
		public void onHttpResponse(BaseUserTask task)
		{
			((MyBaseActivity) mActivity).showLoadingHandler.sendEmptyMessage(18);
		}
	}
}
