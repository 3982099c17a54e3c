/*
 * Declares fields for a page title bar's views and its configuration map, together with a titleSet
 * method whose parameters match those fields.
 */
package com.android.app.ui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

public class pageTitleSettings {

	private Context mContext;
	
	private Map<String, Object> configData;
	
	private RelativeLayout topLayout;

	/**
	 * 企业LOGO图标
	 */
	private ImageView corpLogo;
	
	/**
	 * 返回键布局
	 */
	private RelativeLayout backLayout ;

	/**
	 * 标题文字
	 */
	private TextView titleText;
	
	/**
	 * 添加联系人
	 */
	private ImageView addContact ;
	
	/**
	 * 添加提醒
	 */
	private ImageView addRemind ;
	
	/**
	 * 弹出添加menu
	 */
	private ImageView addPopBtn ;

	/**
	 * The parameters come in the same order as the fields are declared: context, config map, top
	 * layout, logo, back layout, title and the three action icons.
	 */
	public void titleSet(Context context,Map<String, Object> configData,RelativeLayout topLayout,ImageView corpLogo, RelativeLayout backLayout,TextView titleText, ImageView addContact,ImageView addRemind,ImageView addPopBtn) {
	}
}
