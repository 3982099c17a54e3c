/*
 * Handles clicks from the conversation list's pop-up menu. A click on the create-group entry
 * closes the pop-up and opens the group selection screen with "chat_type" 17 and "contacts_type"
 * 2; clicks on any other view are ignored.
 */
package com.android.jmessage.controller;

import android.view.View;

import com.android.app.ui.activity.GroupSelectActivity;
import com.android.framework.util.IntentUtil;
import com.android.jmessage.activity.fragment.ConversationListFragment;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.Map;

public class MenuItemController implements View.OnClickListener {

    private ConversationListFragment mFragment;

    public MenuItemController(ConversationListFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_group_ll) {
            mFragment.dismissPopWindow();
            Map<String, Object> map = ObjectFactory.newHashMap();
            map.put("chat_type", 17);
            map.put("contacts_type", 2);
            IntentUtil.startActivity(mFragment.getActivity(), GroupSelectActivity.class, map);
        }

    }
}
