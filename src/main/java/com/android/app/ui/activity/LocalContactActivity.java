package com.android.app.ui.activity;

import android.Manifest;
import android.content.AsyncQueryHandler;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.app.ui.adapter.ContactSortLocalAdapter;
import com.android.framework.util.IntentUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 手机通讯录：按排序键列出本机联系人，点按打开联系人详情
 */
public class LocalContactActivity extends MyBaseActivity {

	private static final int PERMISSION_REQ_ID = 23;

	private ListView localContactsList;
	private List<Map<String, String>> localContactData = ObjectFactory.newArrayList();

	@Override
	public int getRootViewId() {
		return R.layout.p_member_selected;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		rootView.findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rootView.findViewById(R.id.del_group_member).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.member_selected_title)).setText(R.string.local_contact);
		localContactsList = (ListView) rootView.findViewById(R.id.group_member_list);
		localContactsList.setFastScrollEnabled(true);
		localContactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> contactMap = localContactData.get(position);
				contactMap.put("enterdetail", "localContact");
				IntentUtil.startActivity(mContext, ContactDetailActivity.class, contactMap);
			}
		});
		setBackColor(mContext, rootView.findViewById(R.id.ll_title_bar));
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			queryLocalContacts();
			return;
		}
		setPermissionsListener(new PermissionsListener() {
			@Override
			public void permission(boolean isPermission) {
				if (isPermission) {
					queryLocalContacts();
				} else {
					UIUtils.showToast(mContext, getResources().getString(R.string.local_contact_permit_deny));
				}
			}
		});
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CONTACTS }, PERMISSION_REQ_ID);
	}

	/**
	 * 异步查询本机联系人：姓名、号码、排序键，重复的条目只留一条
	 */
	private void queryLocalContacts() {
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY };
		new AsyncQueryHandler(getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				Set<Map<String, String>> contacts = new LinkedHashSet<Map<String, String>>();
				if (cursor != null) {
					while (cursor.moveToNext()) {
						Map<String, String> contactItem = new HashMap<String, String>();
						contactItem.put("name", cursor.getString(0));
						contactItem.put("mobile", cursor.getString(1));
						contactItem.put("pinyin", cursor.getString(2));
						contacts.add(contactItem);
					}
					cursor.close();
				}
				localContactData = ObjectFactory.newArrayList();
				localContactData.addAll(contacts);
				localContactsList.setAdapter(new ContactSortLocalAdapter(mContext, localContactData));
			}
		}.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}
}
