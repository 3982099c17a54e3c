package com.android.recommend.bean;

/**
 * Browse-count reply: the item's view count after this view.
 */
public class CmtBrowseResult {

    private int viewCount;

    public int getViewCount() {
        return viewCount;
    }
}
