/*
 * Adds activity hooks around content view setup, creation, destruction and showing a
 * BaseDialogFragment with arguments.
 */
package com.android.framework.ui;

import android.os.Bundle;

interface IActivity extends IUiInterface {

	void onBeforeContentView(Bundle savedInstanceState);

	void onCreateActivity(Bundle savedInstanceState);

	void onDestroyActivity();
	
	/**
	 * 显示dialogfragment
	 */
	void showDialog(Bundle bundle,BaseDialogFragment dialog);
}
