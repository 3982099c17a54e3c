package com.android.recommend.db.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One cached page of a channel: content is the JSON array of its NewsResult items; type 0 holds the
 * pinned items, type 1 normal items.
 */
@Entity
public class News {

    @Id(autoincrement = true)
    private Long id;
    private long time;
    private String content;
    private String programaId;
    private String memberId;
    private int type;

    public News(Long id, long time, String content, String programaId, String memberId, int type) {
        this.id = id;
        this.time = time;
        this.content = content;
        this.programaId = programaId;
        this.memberId = memberId;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getProgramaId() {
        return programaId;
    }

    public void setProgramaId(String programaId) {
        this.programaId = programaId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
