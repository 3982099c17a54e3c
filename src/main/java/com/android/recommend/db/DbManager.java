package com.android.recommend.db;

import com.android.recommend.RecommendSDK;
import com.android.recommend.db.dao.ChannelDao;
import com.android.recommend.db.dao.DaoMaster;
import com.android.recommend.db.dao.DaoSession;
import com.android.recommend.db.dao.NewsDao;
import com.android.recommend.db.dao.UserInfoDao;

/**
 * The news module's database (recommend.db), opened on first use with the context RecommendSDK was
 * initialised with; one DaoSession for the process.
 */
public class DbManager {

    private static final String DB_NAME = "recommend.db";
    private static volatile DbManager instance;
    private final DaoSession daoSession;

    private DbManager() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RecommendSDK.getContext(), DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static DbManager getInstance() {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    public UserInfoDao getUserInfoDao() {
        return daoSession.getUserInfoDao();
    }

    public NewsDao getNewsDao() {
        return daoSession.getNewsDao();
    }

    public ChannelDao getChannelDao() {
        return daoSession.getChannelDao();
    }
}
