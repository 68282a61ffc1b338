/*
 * Receives the login response through Gson, which fills the fields by name. These fields match
 * those of UserLogado except id, email, w and wlName, and they are copied from here into the
 * stored user.
 */
package br.com.obvono.android.domain;

/**
 * Body of api/authenticate-v2, read with a plain Gson.
 */
public class Login {
    private String token;
    private String logo;
    private boolean hidePanic;
    /**
     * showChat and showIntercom stay null when the response omits them, while the two primitive
     * flags fall back to false.
     */
    private Boolean showChat;
    private Boolean showIntercom;
    private String userName;
    private String userFirstName;
    private String userId;
    private String userTypeId;
    private boolean hasCameraAlert;

    public String getToken() {
        return token;
    }

    public String getLogo() {
        return logo;
    }

    public boolean getHidePanic() {
        return hidePanic;
    }

    public Boolean getShowChat() {
        return showChat;
    }

    public Boolean getShowIntercom() {
        return showIntercom;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserTypeId() {
        return userTypeId;
    }

    public boolean getHasCameraAlert() {
        return hasCameraAlert;
    }
}
