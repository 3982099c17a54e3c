/*
 * Renders the room list: it finds the MsgChatFragment, gives it a url argument built from the
 * themed room-list.html path and the view string, and shows it in the centre content container.
 */
package com.android.app.event.view;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.android.app.manager.UserInfoManager;
import com.android.app.ui.fragment.MsgChatFragment;
import com.jalravel.umsapp.aphone.appid98.R;

public class ViewRoomList extends BaseView {

    public ViewRoomList(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        // 用户信息
        UserInfoManager.getInstance().getUserInfo();

        // The "url=" prefix turns the page path into a key/value pair for addParms to join with
        // viewString; showView gets this bare workUrl, not eventStr.
        String workUrl = "url=" + getThemeUrlPath("room-list.html");

        Fragment contentFragment = mFragmentHelper.findFragment(MsgChatFragment.class);

        Bundle args = new Bundle();
        String eventStr = addParms(viewString, workUrl);
        args.putString("url", eventStr);
        contentFragment.setArguments(args);

        showView(contentFragment, R.id.f_center_content, workUrl);
    }
}
