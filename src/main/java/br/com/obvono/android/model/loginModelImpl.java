/*
 * Declares the model's login call, with a generic flag, and the call that loads the clients.
 */
package br.com.obvono.android.model;

public interface loginModelImpl {
    void doLogin(String email, String password, boolean generic);

    void loadClients();
}
