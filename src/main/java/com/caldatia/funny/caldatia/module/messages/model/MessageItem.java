package com.caldatia.funny.caldatia.module.messages.model;

import com.sendbird.android.BaseMessage;

/** A message row of the private chat. Type 1 marks a message of one's own that is still being sent. */
public class MessageItem {
    private final BaseMessage message;
    private int type;

    public MessageItem(BaseMessage message) {
        this.message = message;
    }

    public BaseMessage getMessage() { return message; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }
}
