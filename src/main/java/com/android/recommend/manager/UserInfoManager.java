package com.android.recommend.manager;

import android.content.Context;

import com.android.recommend.bean.UserInfo;
import com.android.recommend.db.DbManager;
import com.android.recommend.db.dao.UserInfoDao;

/**
 * Keeps the news module's user as the single row of the UserInfo table.
 */
public class UserInfoManager {

    private static volatile UserInfoManager instance;

    private UserInfoManager() {
    }

    /**
     * The rows live in the database DbManager opens with RecommendSDK's context.
     */
    public static UserInfoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    public void setUserInfo(String phone, String userId) {
        UserInfoDao userInfoDao = DbManager.getInstance().getUserInfoDao();
        userInfoDao.deleteAll();
        userInfoDao.insert(new UserInfo(null, phone, userId));
    }
}
