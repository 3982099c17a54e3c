/*
 * Queue entry bundling an upload's stored bean, its business handler, its task and a failure
 * count.
 */
package com.android.common.upload;

import com.android.common.upload.db.UploadBean;

/**
 * 队列中需要保存的item数据
 *
 */
public class UploadItem extends BaseUploadItem {
    public UploadBean uploadBean;
    public IUpload upload;
    public UploadTask uploadTask;
    public int failTimes = 0; // 当前task的上传失败次数
}
