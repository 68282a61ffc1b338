package br.com.obvono.android.domain;

/**
 * An e-mail registered to receive this user's panic alerts.
 */
public class CadastroPanico {
    private long id;
    private String email;

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}
