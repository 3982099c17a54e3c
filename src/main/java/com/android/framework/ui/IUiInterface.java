/*
 * Shared UI contract: a root layout id plus view and data setup hooks receiving saved state.
 */
package com.android.framework.ui;

import android.os.Bundle;
import android.view.View;

interface IUiInterface {

	int getRootViewId();

	void initView(View view, Bundle savedInstanceState);

	void initData(Bundle savedInstanceState);
}
