/*
 * Shows the meeting fragment in the main content area of the hosting activity instead of opening a
 * new screen; the swap runs directly if already on the UI thread, otherwise it is queued there.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.meeting.fragment.MeetingFragment;
import com.jalravel.umsapp.aphone.appid98.R;

/**
 * 视频会议
 */

public class ViewVideoMeeting extends BaseView {

    public ViewVideoMeeting(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 会议列表在首页内容区显示，以协议目标为键
                showView(mFragmentHelper.findFragment(MeetingFragment.class), R.id.f_center_content, protocolTarget);
            }
        });
    }
}
