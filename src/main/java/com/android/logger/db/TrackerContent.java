package com.android.logger.db;

import com.android.logger.activeandroid.Model;

/**
 * 一条待上传的日志记录（JSON）
 */
public class TrackerContent extends Model {
    private String content;

    TrackerContent() {
    }

    public TrackerContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
