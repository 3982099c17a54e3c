package com.android.common.upload;

/**
 * E is the upload task item passed back to every callback; progress is a fraction from 0.0 to 1.0.
 */
public interface IUploadListener<E> {

    /**
     * 上传等待
     *
     * @param e 上传任务item
     */
    void onUploadStart(E e);

    /**
     * 上传中
     *
     * @param e 上传任务item
     * @param progress 上传进度0.0~1.0
     */
    void onUploading(E e, float progress);

    /**
     * 上传成功
     *
     * @param e 上传任务item
     */
    void onUploadCompleted(E e);

    /**
     * 上传失败
     *
     * @param e 上传任务item
     * @param e1 异常信息
     */
    void onUploadFailed(E e, UploadException e1);

    /**
     * 上传停止
     *
     * @param e 上传任务item
     */
    void onUploadStop(E e);

}
