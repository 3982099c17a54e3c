/*
 * Toggles whether a contact is a favorite. render reads the contactId parameter, asks the local
 * contacts database whether the contact is already marked, and then removes or adds the mark. The
 * local database change comes first. Only when it succeeds does the code update the server through
 * FavoriteManager, show a success toast and set the contactChangeFlag preference; a failed local
 * change only shows a failure toast.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.app.db.ContactsDB;
import com.android.app.manager.FavoriteManager;
import com.android.custom.MyManager;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

/**
 * <p/>
 * Description:收藏
 */
public class ActionFavMember extends BaseAction {
    private String contactId;
    private boolean contactIsCollect = false;
    private FavoriteManager favoriteManager;
    /**
     * This handler is passed to FavoriteManager, but messages sent to it get no handling beyond
     * the default Handler's.
     */
    private Handler favoriteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public ActionFavMember(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    public void render() {
        contactId = MapUtil.getString(protocolParam, "contactId");
        contactIsCollect = ContactsDB.getInstance(mContext).isCollect(contactId);
        favoriteManager = new FavoriteManager(mContext, favoriteHandler);
        contactCollect(contactIsCollect);
    }

    private void contactCollect(boolean collectFlg) {
        // True means the contact is already a favorite, so the call removes it; false adds it.
        if (collectFlg) {
            delCollect();

        } else {
            addCollect();
        }
    }

    /**
     * 执行添加收藏的方法
     */
    private void addCollect() {
        // setStart marks the contact locally, and its boolean result decides whether the server
        // call and the flag write happen at all.
        boolean successFlag = ContactsDB.getInstance(mContext).setStart(contactId);
        if (successFlag) {
            String collectSuccess = mContext.getResources().getString(R.string.collect_success);
            UIUtils.showToast(mContext, collectSuccess);
            contactIsCollect = true;
            String favId = contactId;
            favoriteManager.addContact(FavoriteManager.CollectEnum.USER.getValue(), favId);
            // The same true flag is written after a successful add and after a successful remove.
            MyManager.getMyPreference().write("contactChangeFlag", true);
        } else {
            String collectFalse = mContext.getResources().getString(R.string.collect_fail);
            UIUtils.showToast(mContext, collectFalse);
        }
    }

    private void delCollect() {
        boolean successFlag = ContactsDB.getInstance(mContext)
                .unsetStart(contactId);
        if (successFlag) {
            String cancelCollectSuccess = mContext.getResources().getString(R.string.cancel_collect_success);
            UIUtils.showToast(mContext, cancelCollectSuccess);
            contactIsCollect = false;
            String favId = contactId;
            favoriteManager.deleteConllect(FavoriteManager.CollectEnum.USER.getValue(), favId);
            MyManager.getMyPreference().write("contactChangeFlag", true);
        } else {
            String delCollectFalse = mContext.getResources().getString(R.string.cancel_collect_fail);
            UIUtils.showToast(mContext, delCollectFalse);
        }
    }
}
