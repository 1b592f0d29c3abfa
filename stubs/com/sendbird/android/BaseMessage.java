// Stands in for the SendBird chat SDK's message base: id, request id, channel url, time, sender, data, custom type.
package com.sendbird.android;

public abstract class BaseMessage {
    private static long nextRequest = 1;

    long messageId;
    private final String requestId;
    private final String channelUrl;
    private final long createdAt = System.currentTimeMillis();
    private final User sender;
    private final String data, customType;

    BaseMessage(String channelUrl, User sender, String data, String customType) {
        synchronized (BaseMessage.class) { requestId = "req-" + nextRequest++; }
        this.channelUrl = channelUrl;
        this.sender = sender;
        this.data = data == null ? "" : data;
        this.customType = customType == null ? "" : customType;
    }

    public long getMessageId() { return messageId; }
    /** The request id, set when the message is sent, so a pending message can be matched later. */
    public String getRequestId() { return requestId; }
    public String getChannelUrl() { return channelUrl; }
    public long getCreatedAt() { return createdAt; }
    /** The sending user; null for admin messages. */
    public User getSender() { return sender; }
    public String getData() { return data; }
    public String getCustomType() { return customType; }
}
