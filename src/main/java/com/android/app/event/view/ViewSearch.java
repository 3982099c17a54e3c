/*
 * Opens SearchActivity when rendered; no parameters from this view are handed to the new screen.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.SearchActivity;
import com.android.framework.util.IntentUtil;

public class ViewSearch extends BaseView
{
    public ViewSearch(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        IntentUtil.startActivity(mContext, SearchActivity.class);
    }
}
