/*
 * Holds one shared selection state for contact picking and group chats: selected contacts as
 * string maps, per-department counts, group member ids, selected UserInfo objects and one @
 * target. The instance is made on the first getInstance call and keeps its state until the clear
 * methods run. Contacts match by Map equality, so maps with the same entries count as one.
 */
package com.android.app.manager;

import cn.jpush.im.android.api.model.UserInfo;

import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.List;
import java.util.Map;

public class ContactSelectManager {
    private List<Map<String, String>> selectContactList = ObjectFactory.newArrayList();
    private static ContactSelectManager instance;
    private Map<String, Integer> departSelectCount = ObjectFactory.newHashMap();
    // 群聊成员的id
    private List<String> groupMemberIds = ObjectFactory.newArrayList();
    // 选中的成员的UserInfo
    private List<UserInfo> selectUserInfos = ObjectFactory.newArrayList();
    // @的选择项
    private UserInfo atUserInfo;


    private ContactSelectManager() {
    }

    public static ContactSelectManager getInstance() {
        if (instance == null) {
            instance = new ContactSelectManager();
        }
        return instance;
    }

    /**
     * 添加选中的人员
     */
    public void addSelectMember(Map<String, String> contactDetail) {
        // A map equal in content to one already held is skipped.
        if (!this.selectContactList.contains(contactDetail)) {
            this.selectContactList.add(contactDetail);
        }
    }

    /**
     * Each entry is checked against the list as it grows, so duplicates inside contactDetails are
     * added once.
     */
    public void addSelectMembers(List<Map<String, String>> contactDetails) {
        for (Map<String, String> contactDetail : contactDetails) {
            if (!this.selectContactList.contains(contactDetail)) {
                this.selectContactList.add(contactDetail);
            }
        }
    }

    public void addGroupMember(String id) {
        if (!groupMemberIds.contains(id)) {
            groupMemberIds.add(id);
        }
    }

    public boolean isGroupMember(String id) {
        return groupMemberIds.contains(id);
    }

    public int groupChatMemberCount() {
        return groupMemberIds.size();
    }

    /**
     * 从选中的人员中删除某个人员
     */
    public void removeSelectMember(Map<String, String> contactDetail) {
        this.selectContactList.remove(contactDetail);
    }

    /**
     * Group member ids, selected UserInfo objects and the @ target keep their values.
     */
    public void clearSelected() {
        this.selectContactList.clear();
        departSelectCount.clear();
    }

    public void clearGroupMembers() {
        groupMemberIds.clear();
    }

    public boolean isSelectMember(Map<String, String> contactDetail) {
        return this.selectContactList.contains(contactDetail);
    }

    public void setDepartSelectCount(String departId, int selectCount) {
        // An empty department id is ignored and never stored.
        if ("".equals(departId)) {
            return;
        }
        departSelectCount.put(departId, selectCount);
    }

    public int getDepartSelectCount(String departId) {
        int count = MapUtil.getInt(departSelectCount, departId);
        // A -1 from MapUtil.getInt is reported as 0.
        return count == -1 ? 0 : count;
    }

    public int getContactSelectCount() {
        return this.selectContactList.size();
    }

    public List<Map<String, String>> getSelectContactList() {
        // Returns the live list, so changes made by a caller alter the shared selection.
        return this.selectContactList;
    }

    public void addUserInfo(UserInfo userInfo) {
        // UserInfo entries are not deduplicated; adding twice keeps two, and removeUserInfo drops
        // only the first.
        selectUserInfos.add(userInfo);
    }

    public void removeUserInfo(UserInfo userInfo) {
        selectUserInfos.remove(userInfo);
    }

    public boolean isAddUserInfo(UserInfo userInfo) {
        return selectUserInfos.contains(userInfo);
    }

    public List<UserInfo> getSelectUserInfos() {
        return selectUserInfos;
    }

    public void clearSelectUserInfos() {
        selectUserInfos.clear();
    }

    public void setAtUserInfo(UserInfo userInfo) {
        atUserInfo = userInfo;
    }

    public UserInfo getAtUserInfo() {
        return atUserInfo;
    }
}
