package br.com.obvono.android.domain;

/**
 * A panic alert received from another user: who, when and where.
 */
public class AlertReceivedPanic {
    private String name;
    private String email;
    private String date;
    private String latitude;
    private String longitude;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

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
