package com.android.recommend.bean;

import java.util.List;

/**
 * News detail: body in markdown, tags, counts and whether this user liked / collected it.
 */
public class NewsDetailResult {

    private String title;
    private String source;
    private String releaseTime;
    private String detail;
    private List<String> tag;
    private int commentCount;
    private int likeCount;
    private boolean isPraise;
    private boolean isCollect;

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public String getDetail() {
        return detail;
    }

    public List<String> getTag() {
        return tag;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isIsPraise() {
        return isPraise;
    }

    public boolean isIsCollect() {
        return isCollect;
    }
}
