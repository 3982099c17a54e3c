/*
 * Opens the system new-contact screen prefilled with the "mobile", "name", "company" and "job"
 * values from the action's parameters. render copies them into fields, and createNewContacts
 * builds and starts an ACTION_INSERT intent.
 */
package com.android.app.event.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.util.MapUtil;

/**
 * <p>
 * 联系人详情 创建为新联系人
 */
public class ActionCreateNewContact extends BaseAction {

    public ActionCreateNewContact(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    private String phoneNumber;
    private String name;
    private String company;
    private String job;

    @Override
    public void render() {
        phoneNumber = MapUtil.getString(protocolParam, "mobile");
        name = MapUtil.getString(protocolParam, "name");
        company = MapUtil.getString(protocolParam, "company");
        job = MapUtil.getString(protocolParam, "job");
        createNewContacts();
    }


    private void createNewContacts() {
        Intent addIntent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
        // Each setType call replaces the type set before it, so the intent goes out carrying only
        // the last one, the raw contact directory type.
        addIntent.setType("vnd.android.cursor.dir/person");
        addIntent.setType("vnd.android.cursor.dir/contact");
        addIntent.setType("vnd.android.cursor.dir/raw_contact");
        // Null or empty values add no extra, which leaves that field blank on the new-contact
        // screen.
        if (!TextUtils.isEmpty(phoneNumber)) {
            addIntent.putExtra(ContactsContract.Intents.Insert.PHONE,phoneNumber);
        }
        if (!TextUtils.isEmpty(name)) {
            addIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        }
        if (!TextUtils.isEmpty(company)) {
            addIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
        }
        if (!TextUtils.isEmpty(job)) {
            addIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, job);
        }
        mContext.startActivity(addIntent);
    }
}
