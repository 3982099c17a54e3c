/*
 * Browses the contact directory one department at a time. Each screen gets a department id and
 * name through its Intent map and lists the entries that BaseContactsActivity loads. A "GROUP" row
 * opens a nested instance of this screen, and a "MEMBER" row opens ContactDetailActivity. The
 * top-right button goes to HomeActivity.
 */
package com.android.app.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.app.ui.adapter.ContactsListAdapter;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

/**
 * Function  : 通讯录列表界面<br>
 * module    : 通讯录界面
 */
public class ContactsListActivity extends BaseContactsActivity {

    private static final String TAG = "ContactsListActivity";
    
    @Override
    protected void initDiffView(View rootView) {
        rightFirstTxtView.setVisibility(View.VISIBLE);
        rightFirstTxtView.setText(R.string.contact);
        rightFirstTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> mContactMap = ObjectFactory.newHashMap();
                // HomeActivity receives "menu_index" as the string "2".
                mContactMap.put("menu_index", "2");
                IntentUtil.startActivity(mContext, HomeActivity.class, mContactMap);
            }
        });
    }

    @Override
    protected void handleIntentData(Map<String, Object> receiveMap) {
        // Takes the parent id from "id", not "pId". doItemClick passes a department row's whole
        // map, so that row's "id" and "name" become the next screen's parent id and title.
        pId = MapUtil.getString(receiveMap, "id");
        String deptName = MapUtil.getString(receiveMap, "name");
        // A missing or empty name falls back to the generic contact-group title.
        if (TextUtils.isEmpty(deptName)) {
            contactsTitleView.setText(getResources().getString(R.string.contact_group));
        }
        else {
            contactsTitleView.setText(deptName);
        }
    }

    @Override
    public void updateUI(List<Map<String, Object>> contactsList, int curPage) {
        // Incoming pages are appended. The adapter is created once and only refreshed after that.
        contactDataList.addAll(contactsList);
        if (contactAdapter == null) {
            contactAdapter = new ContactsListAdapter(this, contactDataList, R.layout.a_at_contact);
            contactsListView.setAdapter(contactAdapter);
        }
        else {
            contactAdapter.setDataList(contactDataList);
        }
    }

    @Override
    public void updateSearchUI(List<Map<String, Object>> searchList) {
        searchContactDataList.addAll(searchList);
        if (searchContactAdapter == null) {
            searchContactAdapter = new ContactsListAdapter(mContext, searchContactDataList, R.layout.a_at_contact);
            searchContactsListView.setAdapter(searchContactAdapter);
        }
        else {
            searchContactAdapter.setDataList(searchContactDataList);
        }
    }
    
    @Override
    protected void setListener() {
        // The base listeners are registered first, then item clicks are added for both the normal
        // list and the search list.
        super.setListener();

        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doItemClick(parent, position);
            }
        });

        searchContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doItemClick(parent, position);
            }
        });
    }
    
    private void doItemClick(AdapterView<?> parent, int position) {
        @SuppressWarnings("unchecked")
        Map<String, String> dataMap = (Map<String, String>) parent.getItemAtPosition(position);
        String type = MapUtil.getString(dataMap, "type");
        if ("GROUP".equals(type)) {
            IntentUtil.startActivity(mContext, ContactsListActivity.class, dataMap);
        } else if ("MEMBER".equals(type)) {
            // Writes "enterdetail" = "0" into the row map held by the adapter before passing that
            // map to the detail screen.
            dataMap.put("enterdetail", "0");
            IntentUtil.startActivity(mContext, ContactDetailActivity.class, dataMap);
        }
    }
    
}
