/*
 * Stand-in for the Sendbird chat service, whose SDK and servers can't be had here: a group channel
 * kept in memory by its url for the life of the process, with the messages sent to it in order.
 */
package com.sendbird.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GroupChannel {

    private static final Map<String, GroupChannel> CHANNELS = new HashMap<>();

    private final List<UserMessage> messages = new ArrayList<>();

    private GroupChannel() {
    }

    /** The channel with that url; the backend made it when it invited the user, so here it is made on first use. */
    public static synchronized GroupChannel getChannel(String url) {
        GroupChannel channel = CHANNELS.get(url);
        if (channel == null) {
            channel = new GroupChannel();
            CHANNELS.put(url, channel);
        }
        return channel;
    }

    /** Sends the text as the connected user; refused when nobody is connected. */
    public void sendUserMessage(String text) {
        synchronized (GroupChannel.class) {
            if (SendBird.currentUserId == null) {
                throw new IllegalStateException("not connected");
            }
            messages.add(new UserMessage(SendBird.currentUserId, text));
        }
    }

    /** The messages sent so far, oldest first. */
    public List<UserMessage> getMessages() {
        synchronized (GroupChannel.class) {
            return new ArrayList<>(messages);
        }
    }
}
