/*
 * Starts CheckUpgradeActivity with no extras; rendering never reads the view string.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.CheckUpgradeActivity;
import com.android.framework.util.IntentUtil;

public class ViewVersion extends BaseView {

    public ViewVersion(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        IntentUtil.startActivity(mContext, CheckUpgradeActivity.class, null);
    }
}
