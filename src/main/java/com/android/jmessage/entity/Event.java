package com.android.jmessage.entity;

import cn.jpush.im.android.api.model.Conversation;

/**
 * Posted on EventBus when a conversation was created or updated, so conversation lists refresh.
 */
public class Event {
    private EventType type;
    private Conversation conversation;

    public EventType getType() {
        return type;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public static class Builder {
        private final Event event = new Event();

        public Builder setType(EventType type) {
            event.type = type;
            return this;
        }

        public Builder setConversation(Conversation conversation) {
            event.conversation = conversation;
            return this;
        }

        public Event build() {
            return event;
        }
    }
}
