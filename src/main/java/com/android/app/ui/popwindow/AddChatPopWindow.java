/*
 * A dropdown popup with two rows, create and scan QR code. Tapping either row posts CREATECHAT or
 * SCANQRCODE to the Handler passed in, then closes the popup. The constructor inflates the layout,
 * sets a fixed width and wrapped height, makes the window focusable and closable by outside
 * touches, and then wires one shared click listener to both rows.
 */
package com.android.app.ui.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalravel.umsapp.aphone.appid98.R;

/**
 * 通用更多PopUpWondow
 */

public class AddChatPopWindow extends PopupWindow {
	/**
	 * These are the message what codes the caller's Handler receives, so it can tell which row was
	 * tapped.
	 */
	public static final int CREATECHAT = 1 ;

	public static final int SCANQRCODE = 2 ;

	private Context mContext;
	
	private Handler messageHandler ;
	
	private LinearLayout createNoticeLayout ;
	
	private LinearLayout scanQrcodeLayout ;
	
	/**
	 * One listener serves both rows and tells them apart by view id. Taps on views with any other
	 * id are ignored.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener () {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.create_notice_layout:
				messageHandler.sendEmptyMessage(CREATECHAT) ;
				dismiss() ;
				break;
			case R.id.scan_qrcode_layout:
				messageHandler.sendEmptyMessage(SCANQRCODE) ;
				dismiss() ;
				break;
			default:
				break;
			}
		}
		
	} ;
	
	public AddChatPopWindow(Context context,Handler messageHandler) {
		super(context);
		
		this.mContext = context ;
		
		this.messageHandler = messageHandler ;
		
		ViewGroup viewGroup = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.l_notice_send_select, null);
		setContentView(viewGroup);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth((int) context.getResources().getDimension(R.dimen.notice_send_select_width));
		// Focus together with outside touch lets a tap outside the popup close it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
		setOutsideTouchable(true);
		
		initView(viewGroup) ;
	}
	
	private void initView(ViewGroup mViewGroup){
		createNoticeLayout = (LinearLayout)mViewGroup.findViewById(R.id.create_notice_layout) ;
		
		scanQrcodeLayout = (LinearLayout)mViewGroup.findViewById(R.id.scan_qrcode_layout) ;
		
		createNoticeLayout.setOnClickListener(onClickListener) ;
		
		scanQrcodeLayout.setOnClickListener(onClickListener) ;
		
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
