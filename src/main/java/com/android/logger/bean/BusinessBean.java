package com.android.logger.bean;

/**
 * 业务应用事件
 */
public class BusinessBean extends BaseBean {
    private String businessId;
    private String businessName;
    private String businessUrl;

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setBusinessUrl(String businessUrl) {
        this.businessUrl = businessUrl;
    }
}
