package com.android.app.event.view;

import android.content.Context;

import com.android.framework.util.IntentUtil;
import android.content.Intent;

public class ViewMeeting extends BaseView
{
    public ViewMeeting(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        // Opens the meeting screen directly. The view's parameters are not forwarded.
        // com.android.meeting is not in the build yet (its own issue), so the screen is named, not linked
        mContext.startActivity(new Intent().setClassName(mContext, "com.android.meeting.activity.MeetingMainActivity"));
    }
}
