package br.com.obvono.android.domain;

/**
 * A panic alert this user sent: when and where.
 */
public class AlertSentPanic {
    private String date;
    private String latitude;
    private String longitude;

    public String getDate() {
        return date;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
