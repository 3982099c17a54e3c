package com.android.logger.bean;

/**
 * 错误事件
 */
public class ErrorBean extends BaseBean {
    private String userId;
    private String spId;
    private String spName;
    private String memberId;
    private String memberName;
    private String errorCode;
    private String errorName;
    private String desc;
    private String errorAction;
    private String errorActionDesc;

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

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorName(String errorName) {
        this.errorName = errorName;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setErrorAction(String errorAction) {
        this.errorAction = errorAction;
    }

    public void setErrorActionDesc(String errorActionDesc) {
        this.errorActionDesc = errorActionDesc;
    }
}
