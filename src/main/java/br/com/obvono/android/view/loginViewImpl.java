/*
 * Callback contract the login flow uses to drive its screen: messages, loading, status text, a
 * rejected password, gotoMain, a LoginGeneric array, and the notAccessToCameraNuvem and sair
 * signals.
 */
package br.com.obvono.android.view;

import br.com.obvono.android.domain.LoginGeneric;

public interface loginViewImpl {
    void showToast(String msg);

    void showLoading(boolean loading);

    void statusLogin(String status);

    void invalidPassword();

    void gotoMain();

    void showWLlist(LoginGeneric[] wlList);

    void notAccessToCameraNuvem();

    void sair();
}
