package com.android.recommend.bean;

import java.util.List;

/**
 * Channel list reply: {"channelList":[{"id","name"}]}.
 */
public class ChannelResult {

    private List<ChannelListBean> channelList;

    public List<ChannelListBean> getChannelList() {
        return channelList;
    }

    public static class ChannelListBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
