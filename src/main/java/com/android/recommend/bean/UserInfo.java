package com.android.recommend.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The user of the news module (one row), set through RecommendSDK.setUserInfo.
 */
@Entity
public class UserInfo {

    @Id(autoincrement = true)
    private Long id;
    private String phone;
    private String userId;

    public UserInfo(Long id, String phone, String userId) {
        this.id = id;
        this.phone = phone;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
