/*
 * Starts ContactStructureNewActivity with null extras and ignores the view string and any protocol
 * parameters, so every call opens the same screen.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.ContactStructureNewActivity;
import com.android.framework.util.IntentUtil;

public class ViewStructure extends BaseView {

    public ViewStructure(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        IntentUtil.startActivity(mContext, ContactStructureNewActivity.class, null);
    }
}
