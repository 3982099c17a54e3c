/*
 * Persists GroupUploadBean rows through BaseDao, keyed by contentId: both save and delete build a
 * where clause from that id.
 */
package com.android.common.upload.db;

import com.android.common.db.BaseDao;
import com.android.common.db.DatabaseUtil;

public class GroupUploadDao extends BaseDao<GroupUploadBean> {

    public GroupUploadDao(DatabaseUtil dbUtil) {
        super(dbUtil, GroupUploadBean.class);
    }

    @Override
    public boolean saveOrUpdate(GroupUploadBean model) {
        // Single quotes are doubled so the id stays inside one literal, e.g. an id of a'b gives
        // contentId='a''b'.
        String querySql = "contentId='" + String.valueOf(model.getContentId()).replace("'", "''") + "'";
        return super.saveOrUpdate(model, querySql);
    }

    @Override
    public boolean delete(GroupUploadBean model) {
        String querySql = "contentId='" + String.valueOf(model.getContentId()).replace("'", "''") + "'";
        return super.delete(querySql);
    }
    
}
