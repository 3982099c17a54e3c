package com.android.app.event.action;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.ArrayList;

/**
 * 功能描述：保存成员到本地通讯录<br/>
 * Writes the member (params "name", "mobile", "email") into the phone book, unless the number is
 * already there.
 */
public class ActionSaveMember extends BaseAction {

	public ActionSaveMember(String actionStr, Context mContext) {
		super(actionStr, mContext);
	}

	@Override
	public void render() {
		String name = MapUtil.getString(protocolParam, "name");
		String mobile = MapUtil.getString(protocolParam, "mobile");
		String email = MapUtil.getString(protocolParam, "email");
		ContentResolver resolver = mContext.getContentResolver();
		if (isInPhoneBook(resolver, mobile)) {
			UIUtils.showToast(mContext, mContext.getString(R.string.add_already));
			return;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		addData(ops, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name);
		addData(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, mobile);
		addData(ops, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email);
		try {
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
			UIUtils.showToast(mContext, mContext.getString(R.string.add_localcontact_success));
		} catch (Exception e) {
			MyLog.e("save member failed: " + e);
			UIUtils.showToast(mContext, mContext.getString(R.string.add_localcontact_fail));
		}
	}

	private void addData(ArrayList<ContentProviderOperation> ops, String mimeType, String column, String value) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, mimeType)
				.withValue(column, value).build());
	}

	private boolean isInPhoneBook(ContentResolver resolver, String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			return false;
		}
		Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
				Phone.NUMBER + " = ?", new String[] { mobile }, null);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}
}
