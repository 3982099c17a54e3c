package com.android.recommend.bean.event;

/**
 * Posted when a news item of a channel is opened, so that channel's page asks for its new browse count.
 */
public class HomeCmtBrowseCountEvent {

    private final String channelId;
    private final String itemId;
    private final int itemType;
    private final String appId;
    private final String spId;

    public HomeCmtBrowseCountEvent(String channelId, String itemId, int itemType, String appId, String spId) {
        this.channelId = channelId;
        this.itemId = itemId;
        this.itemType = itemType;
        this.appId = appId;
        this.spId = spId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getItemId() {
        return itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public String getAppId() {
        return appId;
    }

    public String getSpId() {
        return spId;
    }
}
