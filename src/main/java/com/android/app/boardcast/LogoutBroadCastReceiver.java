/*
 * Opens the forced-logout alert screen when a broadcast with the action "com.activity.forcelogout"
 * arrives; broadcasts with any other action are ignored.
 */
package com.android.app.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.app.ui.activity.AlertForceLogoutActivity;

public class LogoutBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		if("com.activity.forcelogout".equals(action)) {
			String myAction=Intent.ACTION_MAIN;
			String category=Intent.CATEGORY_LAUNCHER;
			Intent myIntent=new Intent(context, AlertForceLogoutActivity.class);
			myIntent.setAction(myAction);
			myIntent.addCategory(category);
			// The context given to a receiver is not an activity, and Android requires
			// FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(myIntent);
		}
	}

}
