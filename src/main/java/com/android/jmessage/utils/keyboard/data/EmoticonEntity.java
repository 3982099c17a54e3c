/*
 * Plain data holder for one emoticon: an event type, an icon URI kept as text, and the content
 * string, filled through constructors or setters.
 */
package com.android.jmessage.utils.keyboard.data;

public class EmoticonEntity {
    private long mEventType;
    private String mIconUri;
    private String mContent;

    public long getEventType() {
        return mEventType;
    }

    public void setEventType(long eventType) {
        mEventType = eventType;
    }

    public String getIconUri() {
        return mIconUri;
    }

    public void setIconUri(String iconUri) {
        mIconUri = iconUri;
    }

    /**
     * Stores the integer as its decimal text, so 5 becomes "5"; getIconUri then returns that
     * string like any other URI.
     */
    public void setIconUri(int iconUri) {
        mIconUri = iconUri + "";
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public EmoticonEntity(long eventType, String iconUri, String content) {
        mEventType = eventType;
        mIconUri = iconUri;
        mContent = content;
    }

    public EmoticonEntity(String iconUri, String content) {
        mIconUri = iconUri;
        mContent = content;
    }

    /**
     * Leaves the icon URI null and the event type 0.
     */
    public EmoticonEntity(String content) {
        mContent = content;
    }

    public EmoticonEntity() {}
}
