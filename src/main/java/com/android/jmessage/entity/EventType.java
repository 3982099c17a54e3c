package com.android.jmessage.entity;

/**
 * What happened to the conversation an {@link Event} carries.
 */
public enum EventType {
    createConversation,
    updateConversation
}
