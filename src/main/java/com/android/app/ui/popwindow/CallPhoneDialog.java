/*
 * Shows a dialog anchored to the bottom of the screen for calling or texting a phone number. The
 * dialog is built on the first call to showCallPhone and then reused. Later calls only re-apply
 * the window gravity, full screen width, animation and outside-touch cancelling before showing it.
 * The listeners read phoneNum when tapped, so setPhoneNum takes effect on the next tap. type is
 * read only while the dialog is being built, so it decides the SMS button's visibility once.
 */
package com.android.app.ui.popwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.jalravel.umsapp.aphone.appid98.R;

public class CallPhoneDialog {

	/**
	 * Stays null until the first showCallPhone, so getCallDialog returns null before then.
	 */
	private Dialog mloginDialog ;
	
	private Activity activity ;
	
	private String phoneNum ;
	
	private String type ;
	
	public CallPhoneDialog(Activity activity,String phoneNum,String type){
		this.activity = activity ;
		this.phoneNum = phoneNum ;
		this.type = type ;
	}
	
	public Dialog getCallDialog(){
		return this.mloginDialog ;
	}


	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void showCallPhone(){
		if(mloginDialog == null){

			//初始化拨号弹出框
			mloginDialog = new Dialog(activity, R.style.dialog_progress);
			View view = LayoutInflater.from(activity).inflate(R.layout.d_callphone_dialog, null);

			Button cellPhButton = (Button) view.findViewById(R.id.btn_call) ;
			Button cancleBtn=(Button)view.findViewById(R.id.btn_cancel);
			Button messagebutton = (Button) view.findViewById(R.id.btn_sms) ;
			
			// type must not be null here. The value homeCall hides the SMS button, and any other
			// value shows it.
			if(type.equals("homeCall")){
				messagebutton.setVisibility(View.GONE) ;
			}else{
				messagebutton.setVisibility(View.VISIBLE) ;
			}

			cellPhButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly instead of opening the dialer. For
					// example, phoneNum 123 becomes tel:123.
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNum));  
					activity.startActivity(callIntent);  
					mloginDialog.dismiss();
				}
			});

			messagebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent smsToIntent = new Intent(Intent.ACTION_VIEW);
					smsToIntent.putExtra("address", phoneNum);
					smsToIntent.putExtra("sms_body", "");
					// This MIME type, with the address extra, opens the messaging app addressed to
					// phoneNum with an empty body.
					smsToIntent.setType("vnd.android-dir/mms-sms");
					activity.startActivity(smsToIntent);
					mloginDialog.dismiss();
				}
			});
			
			cancleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mloginDialog.dismiss();
				}
			});


			mloginDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		Window mDialogWindow = mloginDialog.getWindow();
		mDialogWindow.setGravity(Gravity.BOTTOM);

		WindowManager m = activity.getWindowManager();  
		Display d = m.getDefaultDisplay();  //获取屏幕宽、高      
		// Width is the display's full pixel width and height wraps the content, so the dialog
		// spans the screen.
		mDialogWindow.setLayout(d.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT);  //设置dialog的宽度为屏幕宽度   

		mDialogWindow.setWindowAnimations(R.style.popup_anim_style); 

		mloginDialog.setCanceledOnTouchOutside(true);
		mloginDialog.show();

	}

}
