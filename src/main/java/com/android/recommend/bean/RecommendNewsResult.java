package com.android.recommend.bean;

import java.util.List;

/**
 * One page of a feed: pinned items, normal items, and the serial numbers bounding what was sent,
 * passed back on the next refresh or load-more.
 */
public class RecommendNewsResult {

    private long firstSerialNumber;
    private long lastSerialNumber;
    private List<NewsResult> topItems;
    private List<NewsResult> items;

    public long getFirstSerialNumber() {
        return firstSerialNumber;
    }

    public long getLastSerialNumber() {
        return lastSerialNumber;
    }

    public List<NewsResult> getTopItems() {
        return topItems;
    }

    public List<NewsResult> getItems() {
        return items;
    }
}
