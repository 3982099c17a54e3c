/*
 * Opens the favorites list screen: render starts FavoriteListActivity using the context held by
 * the base class, and the view string is only passed up.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.FavoriteListActivity;
import com.android.framework.util.IntentUtil;

/**
 * 收藏
 */
public class ViewFavorites extends BaseView {

    public ViewFavorites(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        IntentUtil.startActivity(mContext, FavoriteListActivity.class);
    }
}
