package com.android.recommend.bean;

import java.io.Serializable;

/**
 * One comment on a news item.
 */
public class NewsCommentResult implements Serializable {

    private String id;
    private String memberId;
    private String memberName;
    private String memberIcon;
    private String content;
    private long createTime;
    private int commentCount;

    public String getId() {
        return id;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberIcon() {
        return memberIcon;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
