package com.android.meeting.beans;

import java.util.List;

/**
 * 会议详情：/api/conference/info 的返回（参会人员），由 Gson 解析
 */
public class MeetingInfo {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ZxlistBean> zx_list;

        public List<ZxlistBean> getZx_list() {
            return zx_list;
        }
    }

    /**
     * 一位参会人员
     */
    public static class ZxlistBean {
        private String nickname;
        private String mobile;
        private String zx_avatar;

        public String getNickname() {
            return nickname;
        }

        public String getMobile() {
            return mobile;
        }

        public String getZx_avatar() {
            return zx_avatar;
        }
    }
}
