/*
 * Opens the group detail screen for the signed-in member's department, looked up in the local
 * contacts database by memberId.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.db.ContactsDB;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.GroupDetailActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

public class ActionEnterDept extends BaseAction {
    private Map<String, String> deptMap = ObjectFactory.newHashMap();

    public ActionEnterDept(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    @Override
    public void render() {
        String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
        // The map returned by the database replaces the empty initial one and is passed whole as
        // the activity's extras.
        deptMap = ContactsDB.getInstance(mContext).selectDeptBymemberId(memberId);
        IntentUtil.startActivity(mContext, GroupDetailActivity.class, deptMap);
    }
}
