package br.com.obvono.android.SendbirdChat.domain;

/**
 * A chat group the user may join.
 */
public class ChatItemObvono {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
