package com.android.logger.bean;

/**
 * 点击事件
 */
public class EventBean extends BaseBean {
    private String eventCode;
    private String eventName;
    private String userId;
    private String spId;
    private String spName;
    private String memberId;
    private String memberName;
    private String target;
    private long timestamp;

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSpId(String spId) {
        this.spId = spId;
    }

    public void setSpName(String spName) {
        this.spName = spName;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
