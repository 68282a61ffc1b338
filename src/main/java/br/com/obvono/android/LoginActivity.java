/*
 * Login screen that passes the typed e-mail and password to a LoginPresenter and carries out what
 * the presenter calls back: toasts, a loading view, a status text, a dialog for picking a WL,
 * moving to MainActivity, or logging out. The presenter gets this activity as its view before the
 * button can be tapped or autoLogin runs. autoLogin comes last in onCreate, after every view field
 * is assigned, because its callbacks use those fields.
 */
package br.com.obvono.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.obvono.android.adapter.WLadapter;
import br.com.obvono.android.domain.LoginGeneric;
import br.com.obvono.android.presenter.LoginPresenter;
import br.com.obvono.android.presenter.loginPresenterImpl;
import br.com.obvono.android.view.loginViewImpl;

/**
 * Tela de login: e-mail e senha, link de recuperação de senha e autologin com o usuário guardado.
 */
public class LoginActivity extends AppCompatActivity implements loginViewImpl {

    private EditText txtEmail;
    private EditText txtPassword;
    private Button btnEntrar;
    private TextView txtEsqueci;
    private View loading;
    private TextView txtStatus;
    private loginPresenterImpl presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtEmail = (EditText) findViewById(R.id.login_txt_email);
        txtPassword = (EditText) findViewById(R.id.login_txt_password);
        btnEntrar = (Button) findViewById(R.id.login_btn_entrar);
        txtEsqueci = (TextView) findViewById(R.id.login_txt_esqueci);
        loading = findViewById(R.id.login_loading);
        txtStatus = (TextView) findViewById(R.id.login_txt_status);

        presenter = new LoginPresenter();
        presenter.setView(this);

        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The e-mail is trimmed but the password is sent exactly as typed, so spaces at
                // its ends are kept.
                presenter.doLogin(txtEmail.getText().toString().trim(), txtPassword.getText().toString());
            }
        });

        txtEsqueci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RecuperarSenhaActivity.class));
            }
        });

        presenter.autoLogin();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showLoading(boolean show) {
        // GONE rather than INVISIBLE, so the hidden loading view takes no layout space.
        loading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void statusLogin(String status) {
        txtStatus.setText(status);
    }

    @Override
    public void invalidPassword() {
        Toast.makeText(this, R.string.login_senha_invalida, Toast.LENGTH_LONG).show();
    }

    @Override
    public void gotoMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes login from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    // lista de WLs para o user escolher
    @Override
    public void showWLlist(LoginGeneric[] wlList) {
        // The dialog is created before the list so that WLadapter and the click listener can both
        // hold it; the list view becomes its content before show.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.login_escolha_wl).create();
        ListView listView = new ListView(this);
        listView.setAdapter(new WLadapter(this, R.layout.item_wl_list, wlList, dialog));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The dialog closes first; the presenter then receives only the tapped position,
                // which matches the order of the wlList array given to the adapter.
                dialog.dismiss();
                presenter.onSelectedWL(pos);
            }
        });
        dialog.setView(listView);
        dialog.show();
    }

    @Override
    public void notAccessToCameraNuvem() {
        Toast.makeText(this, R.string.login_sem_acesso, Toast.LENGTH_LONG).show();
    }

    @Override
    public void sair() {
        // Clears the stored session through UserLogado.logout with false, then hides the loading
        // view that the login attempt left showing.
        UserLogado.logout(this, false);
        showLoading(false);
    }
}
