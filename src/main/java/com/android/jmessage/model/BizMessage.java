package com.android.jmessage.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;

/**
 * A message whose content the app sets itself: the latest line of an own-server chat room, or the
 * draft a chat sends (JMessageClient.forwardMessage sends its content).
 */
public class BizMessage extends Message {
    private MessageContent content;

    public void setMessageContent(MessageContent content) {
        this.content = content;
    }

    @Override
    public MessageContent getContent() {
        return content;
    }

    @Override
    public ContentType getContentType() {
        return content instanceof TextContent ? ContentType.text : ContentType.file;
    }
}
