/*
 * Adds theme style lookup and new-intent delivery to the shared UI contract.
 */
package com.android.framework.ui;

import android.content.Intent;

interface IFragment  extends IUiInterface {
	
	int initThemeStyle();
	
	void onNewIntent(Intent intent);

}
