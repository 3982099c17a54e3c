package com.android.meeting.beans;

import com.android.meeting.utils.MeetingStatus;

import java.util.List;

/**
 * 会议列表：/api/conference/entered_all 的返回，由 Gson 解析
 */
public class MeetListBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * 一个会议；在界面间以 JSON（额外数据 meeting_json）传递
         */
        public static class ListBean {
            private String cid;
            private String name;
            private String normalPassword;
            private String startTime;
            private String stopTime;

            public String getCid() {
                return cid;
            }

            public String getName() {
                return name;
            }

            public String getNormalPassword() {
                return normalPassword;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getStopTime() {
                return stopTime;
            }

            /**
             * 会议状态：开始、结束时间与当前时间相比，得 MeetingStatus 的未开始 / 已开始未结束 / 已结束
             */
            public String getGoingtype() {
                return MeetingStatus.INSTANCE.getNowDataStatus(startTime, stopTime);
            }
        }
    }
}
