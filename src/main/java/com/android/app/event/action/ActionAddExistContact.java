/*
 * Turns contact fields from the action's parameters into a system insert-or-edit intent, so the
 * user can add them to a contact that already exists. render copies "mobile", "name", "company"
 * and "job" from protocolParam into fields. addExistContact then builds the intent and starts it,
 * or shows a toast when no installed app handles it.
 */
package com.android.app.event.action;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid213.R;

/**
 * <p>
 * 联系人详情 添加到现有联系人
 */
public class ActionAddExistContact extends BaseAction {

    public ActionAddExistContact(String actionStr, Context mContext) {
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
        addExistContact();
    }


    private void addExistContact() {
        Intent editIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        // With ACTION_INSERT_OR_EDIT and this single-item contact type, the handling app lets the
        // user pick an existing contact to receive the extras.
        editIntent.setType("vnd.android.cursor.item/contact");
        // The phone type is always work, even when no number is added below.
        editIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        // Each field is added only when non-empty, so a null or "" value adds no extra to the
        // intent.
        if (!TextUtils.isEmpty(phoneNumber)) {
            editIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        }
        if (!TextUtils.isEmpty(name)) {
            editIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        }
        if (!TextUtils.isEmpty(company)) {
            editIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
        }
        if (!TextUtils.isEmpty(job)) {
            editIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, job);
        }
        // resolveActivity returns null when no installed activity matches. In that case
        // startActivity is skipped and the failure toast is shown instead.
        if (editIntent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(editIntent);
        }else {
            UIUtils.showToast(mContext, mContext.getString(R.string.add_exist_contact_failed));
        }
    }

}
