/*
 * Persists UploadBean rows through BaseDao, keyed by the upload file path, which every save and
 * delete turns into a where clause.
 */
package com.android.common.upload.db;

import com.android.common.db.BaseDao;
import com.android.common.db.DatabaseUtil;

public class UploadDao extends BaseDao<UploadBean>{

    public UploadDao(DatabaseUtil dbUtil) {
        super(dbUtil, UploadBean.class);
    }

    @Override
    public boolean saveOrUpdate(UploadBean model) {
        // Doubling quotes keeps a path such as a'b.mp4 a single literal:
        // uploadFilePath='a''b.mp4'.
        String querySql = "uploadFilePath='" + String.valueOf(model.getUploadFilePath()).replace("'", "''") + "'";
        return super.saveOrUpdate(model, querySql);
    }

    @Override
    public boolean delete(UploadBean model) {
        String querySql = "uploadFilePath='" + String.valueOf(model.getUploadFilePath()).replace("'", "''") + "'";
        return super.delete(querySql);
    }
    
}
