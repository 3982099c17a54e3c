package com.android.app.event.view;

import android.content.Context;

/**
 * 视频会议
 */

public class ViewVideoMeeting extends BaseView {

    public ViewVideoMeeting(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        // Posts onto the UI thread through mActivity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
