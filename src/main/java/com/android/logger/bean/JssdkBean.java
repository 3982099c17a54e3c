package com.android.logger.bean;

/**
 * jssdk 调用事件
 */
public class JssdkBean extends BaseBean {
    private String userId;
    private String memberId;
    private String memberName;
    private String spId;
    private String spName;
    private String actCode;
    private String actName;
    private long startTime;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setSpId(String spId) {
        this.spId = spId;
    }

    public void setSpName(String spName) {
        this.spName = spName;
    }

    public void setActCode(String actCode) {
        this.actCode = actCode;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
