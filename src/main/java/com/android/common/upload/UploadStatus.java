package com.android.common.upload;

/**
 * 上传过程状态简要说明：
 * WAITING（等待上传）按顺序执行RUNNING或者STOPPED
 * STOPPED（暂停上传）按顺序执行RUNNING或者CANCELED
 * RUNNING（正在上传）按顺序执行COMPLETED或者FAILED
 * CANCELED（放弃上传）等待转入删除
 * FAILED（上传失败）按顺序执行RUNNING或者STOPPED
 * COMPLETED（上传完毕）等待转入删除
 *
 */
public class UploadStatus {

    /**
     * 等待上传
     */
    public static final int WAITING = 4;

    /**
     * 正在上传
     */
    public static final int RUNNING = 1;

    /**
     * 上传完毕
     */
    public static final int COMPLETED = 2;
    /**
     * 上传失败
     */
    public static final int FAILED = 3;

    /**
     * 暂停上传
     */
    public static final int STOPPED = 5;

    /**
     * 放弃上传
     */
    public static final int CANCELED = 6;
}
