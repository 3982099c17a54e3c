/*
 * Starts WorkDeskItemActivity and passes the inherited protocolParam map unchanged as the intent
 * data, without building any page path or URL.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.WorkDeskItemActivity;
import com.android.framework.util.IntentUtil;

public class ViewSettings extends BaseView {

    public ViewSettings(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        IntentUtil.startActivity(mContext, WorkDeskItemActivity.class,
                protocolParam);
    }
}
