package br.com.obvono.android.domain;

/**
 * One white label the generic login offers the user: the login's fields for that label, its id and
 * name, and whether the user may use the generic app.
 */
public class LoginGeneric extends Login {
    private String w;
    private String wlName;
    private boolean accessGenericApp;

    public String getW() {
        return w;
    }

    public String getWlName() {
        return wlName;
    }

    public boolean getAccessGenericApp() {
        return accessGenericApp;
    }
}
