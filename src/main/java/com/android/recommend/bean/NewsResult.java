package com.android.recommend.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One news item of a feed; also cached as JSON in News.content.
 */
public class NewsResult implements Serializable {

    private String itemId;
    private int itemType;
    private String appId;
    private String spId;
    private String title;
    private String source;
    private String abstracts;
    private List<String> imgUrls;
    private String showType;
    private int viewCount;
    private long recommendTimestamp;

    public String getItemId() {
        return itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public String getAppId() {
        return appId;
    }

    public String getSpId() {
        return spId;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public String getShowType() {
        return showType;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public long getRecommendTimestamp() {
        return recommendTimestamp;
    }
}
