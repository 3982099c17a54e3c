/*
 * Opens the system chooser to send an email to one address with an empty subject and body, so the
 * user can pick the mail app.
 */
package com.android.app.event.action;

import android.content.Context;
import android.content.Intent;

import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

/**
 * <p/>
 * Description:发邮件
 */
public class ActionEmail extends BaseAction {
    public ActionEmail(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    public void render() {
        // The recipient address is read from the protocol's "mobile" parameter.
        String emailAddress = MapUtil.getString(protocolParam, "mobile");
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        String[] emailReciver = new String[]{emailAddress};
        String emailSubject = "";
        String emailBody = "";
        email.putExtra(Intent.EXTRA_EMAIL, emailReciver);
        email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        email.putExtra(Intent.EXTRA_TEXT, emailBody);
        String choiseSoft = mContext.getResources().getString(R.string.choose_emailsend_soft);
        // createChooser wraps the send intent, so a picker with the localized title is shown
        // instead of a default app being used.
        mContext.startActivity(Intent.createChooser(email, choiseSoft));
    }
}
