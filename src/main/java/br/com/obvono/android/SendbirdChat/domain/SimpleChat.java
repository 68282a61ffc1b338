package br.com.obvono.android.SendbirdChat.domain;

/**
 * The chat channel the user was invited to.
 */
public class SimpleChat {
    private String channelUrl;

    public String getChannelUrl() {
        return channelUrl;
    }
}
