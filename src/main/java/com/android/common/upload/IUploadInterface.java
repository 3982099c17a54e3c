/*
 * Defines start, stop and delete requests for an upload item and the queries reporting which one
 * was requested last, each with a distinct code.
 */
package com.android.common.upload;

/**
 * 自定义的Interface，确保正确的调用上传接口
 */
public interface IUploadInterface {

    public static final int OPERATE_START = 0X01;
    public static final int OPERATE_STOP = 0X02;
    public static final int OPERATE_DELETE = 0X03;

    void start();

    void stop();

    void delete();

    boolean isStopped();

    boolean isDeleted();

    boolean isWaiting();
}
