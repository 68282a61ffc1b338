/*
 * Stand-in for the Sendbird chat service, whose SDK and servers can't be had here. Written from the
 * app's calls: the user connects by id, and GroupChannel keeps the channels of this process in memory.
 */
package com.sendbird.android;

public final class SendBird {

    static String currentUserId;

    private SendBird() {
    }

    /** Messages sent from now on are this user's. */
    public static synchronized void connect(String userId) {
        currentUserId = userId;
    }
}
