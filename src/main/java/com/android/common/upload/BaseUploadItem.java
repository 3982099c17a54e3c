/*
 * Tracks an upload item's last requested operation; each call overwrites the previous one, and
 * each query compares the stored code with one operation constant.
 */
package com.android.common.upload;

/**
 * 抽象出公共的子类处理功能，方便管理
 *
 */
public class BaseUploadItem implements IUploadInterface {
    /**
     * Starts at 0, which matches no operation, so all three queries return false until a call is
     * made.
     */
    private int operate;// 操作状态值，如删除，停止，开始等

    @Override
    public void start() {
        operate = OPERATE_START;
    }

    @Override
    public void stop() {
        operate = OPERATE_STOP;
    }

    @Override
    public void delete() {
        operate = OPERATE_DELETE;
    }

    @Override
    public boolean isStopped() {
        return operate == OPERATE_STOP;
    }

    @Override
    public boolean isDeleted() {
        return operate == OPERATE_DELETE;
    }

    @Override
    public boolean isWaiting() {
        return operate == OPERATE_START;
    }
}
