/*
 * Declares the three hooks a dialog supplies: its layout resource id, the binding of the inflated
 * view, and the loading of its data, the last two given the saved state.
 */
package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.view.View;

public abstract interface IBaseDialogInterface {

	public abstract int getConvertViewId();
	
	public abstract void setupView(View view, Bundle savedInstanceState);
	
	public abstract void setupData(Bundle savedInstanceState);
	
}
