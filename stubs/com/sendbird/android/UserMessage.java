// Stands in for the SendBird chat SDK's text message.
package com.sendbird.android;

public class UserMessage extends BaseMessage {
    private final String message;

    UserMessage(String channelUrl, User sender, String message, String data, String customType) {
        super(channelUrl, sender, data, customType);
        this.message = message == null ? "" : message;
    }

    public String getMessage() { return message; }
}
