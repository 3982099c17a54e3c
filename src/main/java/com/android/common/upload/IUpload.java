package com.android.common.upload;

import com.android.common.upload.db.UploadBean;

import java.util.Map;

/**
 * 不同业务上传需要实现的接口
 *
 */
public interface IUpload {

    /**
     * 上传URL
     *
     * @param item
     * @return
     */
    Map<String, String> getUploadURL(UploadBean item);

    /**
     * 上传完成后续操作
     *
     * @param item
     */
    void onUploadComplete(UploadBean item);

    /**
     * 刷新回调数据
     */
    void fileUpload();

    /**
     * 获取上次上传位置,当上传端点续传时用
     *
     * @param item
     * @return
     */
    Map<String, String> getLastUploadPos(UploadBean item);
}
