package com.android.logger.bean;

/**
 * 页面事件，duration 为停留毫秒数
 */
public class PageBean extends BaseBean {
    private String pageName;
    private long duration;

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
