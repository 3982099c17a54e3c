/*
 * Opens MeetingMainActivity when rendered; no parameters from this view are handed to the new
 * screen.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.framework.util.IntentUtil;
import com.android.meeting.activity.MeetingMainActivity;

public class ViewMeeting extends BaseView
{
    public ViewMeeting(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        IntentUtil.startActivity(mContext, MeetingMainActivity.class);
    }
}
