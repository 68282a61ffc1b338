package br.com.obvono.android.domain;

/**
 * How many registered panic e-mails the alert went to.
 */
public class ReturnSentPanic {
    private int numAlerts;

    public int getNumAlerts() {
        return numAlerts;
    }
}
