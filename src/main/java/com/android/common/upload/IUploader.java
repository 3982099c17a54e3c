package com.android.common.upload;

/**
 * 上传接口，用来实现不同的上传策略、方式、模块
 *
 */
public interface IUploader<T> {

    /**
     * 上传
     *
     * @param t        上传任务item
     * @param listener 上传进度监听器
     * @return true上传全部成功，false失败
     * @throws UploadException 上传异常信息
     */
    boolean upload(T t, IUploadListener<T> listener) throws UploadException;

}
