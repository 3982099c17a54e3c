/*
 * A popup menu built from a list of maps, with one row per map read for its icon, text and action
 * keys. The constructor inflates the empty menu bar and sizes the window. initView then inflates a
 * row template for each item, loads its icon asynchronously with a fallback drawable, and appends
 * the row. Tapping a row hands its action string to the hosting activity's requestTOJs.
 */
package com.android.app.ui.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.app.ui.activity.MyBaseActivity;
import com.android.custom.MyManager;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

/**
 * 通用更多PopUpWondow
 */

public class AddConfigMenuPopWindow extends PopupWindow {

	private Context mContext;
	
	List<Map<String,Object>> menuItems = ObjectFactory.newArrayList() ;
	
	/**
	 * The context must be a MyBaseActivity, because row clicks cast it. The list is read only
	 * while the popup is being built, so items added later do not appear.
	 */
	public AddConfigMenuPopWindow(Context context,List<Map<String,Object>> menuItems) {
		super(context);
		
		this.mContext = context ;
		
		this.menuItems = menuItems ;
		
		ViewGroup viewGroup = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.l_menu_bar, null);
		setContentView(viewGroup);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth((int) context.getResources().getDimension(R.dimen.notice_send_select_width));
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
		setOutsideTouchable(true);
		
		initView(viewGroup) ;
	}
	
	private void initView(ViewGroup mViewGroup){
		
		for(int i=0; i< menuItems.size();i++){
			final Map<String,Object> menuItem = menuItems.get(i) ;
			
			ViewGroup menuBarItem = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.l_menu_bar_item, null);
			
			View menuItemLayout = (View) menuBarItem.findViewById(R.id.menu_item);
			
			// Detaches the row from the template it was inflated into. A view that still has a
			// parent cannot be added to the menu.
			menuBarItem.removeAllViews();

			// Each key is read through MapUtil.getString, and the action is captured as a final
			// local so the click listener can use it.
			final String menuIcon = MapUtil.getString(menuItem, "icon") ;
			
			final String menuText = MapUtil.getString(menuItem, "text") ;
			
			final String menuAction = MapUtil.getString(menuItem, "action") ;
			
			ImageView menuImageView = (ImageView)menuItemLayout.findViewById(R.id.menu_icon) ;
			
			TextView menuTextView = (TextView)menuItemLayout.findViewById(R.id.menu_text) ;
			
			View menuLineView = menuItemLayout.findViewById(R.id.menu_line) ;
			
			// If the icon cannot be shown, drop_ico_talk is passed as the fallback image.
			MyManager.getAsyncImageManager().loadImage(menuIcon, menuImageView, R.drawable.drop_ico_talk);
			
			menuTextView.setText(menuText) ;
			
			// Only the last row hides its divider, so with three items just the first two show a
			// line.
			if(i == (menuItems.size()-1)){
				menuLineView.setVisibility(View.GONE) ;
			}
			
			menuItemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MyBaseActivity) mContext).requestTOJs(menuAction, "");
				}
			});
			
			mViewGroup.addView(menuItemLayout) ;
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
