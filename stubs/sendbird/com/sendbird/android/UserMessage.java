/*
 * Stand-in for the Sendbird chat service, whose SDK and servers can't be had here: a text message
 * with the id of the user who sent it.
 */
package com.sendbird.android;

public final class UserMessage {

    private final String senderId;
    private final String message;

    UserMessage(String senderId, String message) {
        this.senderId = senderId;
        this.message = message;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMessage() {
        return message;
    }
}
