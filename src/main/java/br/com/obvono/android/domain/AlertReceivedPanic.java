package br.com.obvono.android.domain;

/**
 * A panic alert received from another user: the alert, and who sent it.
 */
public class AlertReceivedPanic extends AlertSentPanic {
    private String name;
    private String email;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
