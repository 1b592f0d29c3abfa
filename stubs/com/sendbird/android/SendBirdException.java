// Stands in for the SendBird chat SDK's error: a message and a numeric code.
package com.sendbird.android;

public class SendBirdException extends Exception {
    private final int code;

    public SendBirdException(String message, int code) {
        super(message);
        this.code = code;
    }

    /** The error code. */
    public int getCode() { return code; }
}
