/*
 * Declares the calls between the login screen and its presenter. They cover credentials,
 * auto-login, the white-label list and the chosen position in it, and the loading, message, error
 * and navigation signals back to the screen.
 */
package br.com.obvono.android.presenter;

import android.content.Context;

import br.com.obvono.android.domain.LoginGeneric;
import br.com.obvono.android.view.loginViewImpl;

public interface loginPresenterImpl {
    void setView(loginViewImpl view);

    Context getContext();

    void doLogin(String email, String senha);

    void showToast(String msg);

    void showLoading(boolean loading);

    void invalidPassword();

    void gotoMain();

    void showWLlist(LoginGeneric[] wlList);

    void onSelectedWL(int pos);

    void autoLogin();

    void statusLogin(String status);

    void notAccessToCameraNuvem();
}
