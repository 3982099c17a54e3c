/*
 * Opens FontSizeAcivity when rendered; no parameters from this view are handed to the new screen.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.FontSizeAcivity;
import com.android.framework.util.IntentUtil;

public class ViewFontSizeSet extends BaseView {

    public ViewFontSizeSet(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        IntentUtil.startActivity(mContext, FontSizeAcivity.class);
    }
}
