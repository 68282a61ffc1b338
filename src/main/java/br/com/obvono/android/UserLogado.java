/*
 * Holds the logged user's session fields in Realm and ends the session. Login data comes in
 * through the setters. logout removes the stored objects in one Realm transaction, then drops the
 * copy App holds, the API cache and the P2P token, and can restart at the login screen.
 */
package br.com.obvono.android;

import android.content.Context;
import android.content.Intent;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The logged user, stored by Realm. There is one at a time: its id is always 1.
 */
public class UserLogado extends RealmObject {

    /**
     * As primary key, id lets Realm keep at most one UserLogado per value, and every new object
     * starts at 1.
     */
    @PrimaryKey
    private int id = 1;
    private String email;
    private String token;
    private String logo;
    private String w;
    private String wlName;
    private boolean hidePanic;
    /**
     * showChat and showIntercom are boxed, so they stay null until set, while hidePanic and
     * hasCameraAlert default to false.
     */
    private Boolean showChat;
    private Boolean showIntercom;
    private String userName;
    private String userFirstName;
    private String userId;
    private String userTypeId;
    private boolean hasCameraAlert;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getW() {
        return w;
    }

    public void setW(String w) {
        this.w = w;
    }

    public String getWlName() {
        return wlName;
    }

    public void setWlName(String wlName) {
        this.wlName = wlName;
    }

    public boolean getHidePanic() {
        return hidePanic;
    }

    public void setHidePanic(boolean hidePanic) {
        this.hidePanic = hidePanic;
    }

    public Boolean getShowChat() {
        return showChat;
    }

    public void setShowChat(Boolean showChat) {
        this.showChat = showChat;
    }

    public Boolean getShowIntercom() {
        return showIntercom;
    }

    public void setShowIntercom(Boolean showIntercom) {
        this.showIntercom = showIntercom;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserTypeId() {
        return userTypeId;
    }

    public void setUserTypeId(String userTypeId) {
        this.userTypeId = userTypeId;
    }

    public boolean getHasCameraAlert() {
        return hasCameraAlert;
    }

    public void setHasCameraAlert(boolean hasCameraAlert) {
        this.hasCameraAlert = hasCameraAlert;
    }

    /**
     * Forgets the stored user, the session's cache and its P2P token; with openLogin, the login
     * screen opens as a new task.
     */
    public static void logout(Context context, boolean openLogin) {
        // The default Realm is opened and closed inside this method, so the caller does not need
        // an open instance.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Removes every stored UserLogado, whatever its id, inside the transaction begun above.
        realm.delete(UserLogado.class);
        realm.commitTransaction();
        realm.close();

        ((App) context.getApplicationContext()).setUserLogado(null);
        CacheApi.clearCache(context);
        App.p2p_token = null;

        if (openLogin) {
            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK drops the
            // existing back stack, so Back cannot return to a screen of the ended session.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
