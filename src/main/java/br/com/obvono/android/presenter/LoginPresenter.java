package br.com.obvono.android.presenter;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import br.com.obvono.android.App;
import br.com.obvono.android.CacheApi;
import br.com.obvono.android.UserLogado;
import br.com.obvono.android.domain.LoginGeneric;
import br.com.obvono.android.model.LoginModel;
import br.com.obvono.android.model.loginModelImpl;
import br.com.obvono.android.view.loginViewImpl;

import io.sentry.Sentry;

/**
 * Presenter for the login screen. It handles manual login, autologin and the choice of white
 * label.
 */
public class LoginPresenter implements loginPresenterImpl {

    private loginViewImpl view;
    private loginModelImpl model;

    // para usado no momento em que representa na tela qual WL o usuário escolheu
    private LoginGeneric[] loginGenerics;

    public LoginPresenter(){
        model = new LoginModel(this);
    }

    @Override
    public void setView(loginViewImpl context) {
        view = context;
    }

    @Override
    public Context getContext() {
        // The view must itself be a Context, such as an Activity, or this cast throws.
        return (Context) view;
    }

    @Override
    public void doLogin(String email, String senha) {
        showLoading(true);
        // Both operands are literals, so this outcome never changes. The literal does not contain
        // the other, so doLogin always gets false.
        if("onefibra".contains("cameranuvem")){
            model.doLogin(email, senha, true);
        }else{
            model.doLogin(email, senha, false);
        }
    }

    @Override
    public void showToast(String msg){
        view.showToast(msg);
    }

    @Override
    public void showLoading(boolean loading){
        // The status text is cleared before the loading screen is hidden, so an old message does
        // not appear on the next loading.
        if(!loading) statusLogin(""); // caso a view tenha que printar alguma msg na tela de loading, então ele zera
        view.showLoading(loading);
    }

    @Override
    public void invalidPassword() {
        showLoading(false);
        view.invalidPassword();
    }

    @Override
    public void gotoMain(){
        view.gotoMain();
    }

    // lista de WLs para o user escolher
    @Override
    public void showWLlist(LoginGeneric[] wlList) {
        loginGenerics = wlList;
        view.showWLlist(wlList);
    }

    /**
     * pos must be an index into the array last passed to showWLlist. Before that call,
     * loginGenerics is null.
     */
    @Override
    public void onSelectedWL(int pos) {
        App app = (App) getContext().getApplicationContext();
        UserLogado userLogado = app.getUserLogado();
        // The existing user is updated in place when there is one, so any fields not set below are
        // kept.
        if(userLogado == null) userLogado = new UserLogado();
        userLogado.setLogo(loginGenerics[pos].getLogo());
        userLogado.setToken(loginGenerics[pos].getToken());
        userLogado.setW(loginGenerics[pos].getW());
        userLogado.setWlName(loginGenerics[pos].getWlName());
        app.setUserLogado(userLogado);
        // This is a substring check, so any type id containing the digit 6 takes the client path.
        if(!userLogado.getUserTypeId().contains("6")) { // usuário nao é cliente, então pode acessar vários clientes
            model.loadClients();
        }else{
            CacheApi.tem_clients = false; // usuário é cliente, então acessa direto com o client_id_selected já setado
            gotoMain();
        }
    }

    // autologin
    @Override
    public void autoLogin(){
        App app = (App) getContext().getApplicationContext();
        UserLogado userLogado = app.getUserLogado();
        // Autologin only runs with a token longer than one character. Otherwise nothing happens
        // and the login form stays.
        if(userLogado != null && userLogado.getToken() != null && userLogado.getToken().length() > 1) {
            showLoading(true);
            Sentry.getContext().addTag("email", userLogado.getEmail());
            // Without a user type there is no way to pick a route, so the user is logged out
            // instead.
            if(userLogado.getUserTypeId() == null){
                view.sair(); // sem tipo de usuário, sai para tentar o login novamente
                return;
            }

            if(!userLogado.getUserTypeId().contains("6")) { // não é cliente, então carrega todos os clients
                model.loadClients();
            }else{
                CacheApi.tem_clients = false; // usuário é cliente, então acessa direto com o client_id_selected já setado
                gotoMain();
            }

            // fecha o teclado se autologin
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is only closed on the autologin path, after the route has been chosen.
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);
        }
    }



    @Override
    public void statusLogin(String status){
        view.statusLogin(status);
    }

    @Override
    public void notAccessToCameraNuvem() {
        view.notAccessToCameraNuvem();
    }

}
