/*
 * Shows a combined date and time picker seeded with the current moment, then sends the chosen
 * value back through the event system as a datetime-pick data action. render only opens the
 * dialog; the callback runs later, after the user confirms a choice.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.dialog.DateTimePickDialogUtil;
import com.android.custom.util.TimeUtil;

import java.util.Date;

public class ActionDateTimePick extends BaseAction {

    public ActionDateTimePick(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    @Override
    public void render() {
        Protocol.setGlobalContext(mContext);
        Date current = new Date();
        String currentTime = TimeUtil.getDateTime(current);
        DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil((MyBaseActivity) mContext, currentTime);
        dateTimePicKDialog.dateTimePicKDialog(false, timeCallBack);
    }

    private DateTimePickDialogUtil.selectTimeCallBack timeCallBack = new DateTimePickDialogUtil.selectTimeCallBack() {

        @Override
        public void sendTime(String selectTime) {
            EventProcessor.getInstance(mContext).addAction("umsapp://data/datetime-pick", selectTime, mContext);
        }
    };
}
