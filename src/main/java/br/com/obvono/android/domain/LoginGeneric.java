package br.com.obvono.android.domain;

/**
 * One white label the generic login offers the user.
 */
public class LoginGeneric {
    private String w;
    private String wlName;
    private boolean accessGenericApp;
    private String token;
    private String logo;
    private boolean hidePanic;
    private Boolean showChat;
    private Boolean showIntercom;
    private String userName;
    private String userFirstName;
    private String userId;
    private String userTypeId;
    private boolean hasCameraAlert;

    public String getW() {
        return w;
    }

    public String getWlName() {
        return wlName;
    }

    public boolean getAccessGenericApp() {
        return accessGenericApp;
    }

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
