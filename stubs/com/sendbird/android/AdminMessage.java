// Stands in for the SendBird chat SDK's admin message (sent by the service, not by a user).
package com.sendbird.android;

public class AdminMessage extends BaseMessage {
    private final String message;

    AdminMessage(String channelUrl, String message, String data, String customType) {
        super(channelUrl, null, data, customType);
        this.message = message == null ? "" : message;
    }

    public String getMessage() { return message; }
}
