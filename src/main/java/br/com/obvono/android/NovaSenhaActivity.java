/*
 * Lets a user set a new password after following a reset link. onCreate reads a token from the
 * link's path and closes the screen when there is no link or the path lacks the reset segment. The
 * button then sends the token and both password fields to the changePass endpoint. The reply code
 * decides whether the user moves on to LoginActivity, sees a mapped error message, or the screen
 * closes.
 */
package br.com.obvono.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NovaSenhaActivity extends AppCompatActivity {

    private TextView txtPassword;
    private TextView txtPassword_confirmation;
    private Button btnEnviar;
    private ProgressBar progressBar;
    private String tokenRecuperarSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nova_senha);

        txtPassword = (TextView) findViewById(R.id.nova_senha_txt_password);
        txtPassword_confirmation = (TextView) findViewById(R.id.nova_senha_txt_password_confirmation);
        btnEnviar = (Button) findViewById(R.id.nova_senha_btn_enviar);
        progressBar = (ProgressBar) findViewById(R.id.nova_senha_progress);

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apiSavaNovaSenha();
            }
        });
        tokenRecuperarSenha = null;
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            String url = intent.getData().toString();
            // The +11 is the length of "/novasenha/", so for a path ending in "/novasenha/abc" the
            // token is "abc". indexOf returns -1 when the segment is absent, giving 10, and a
            // match at position 0 gives 11, so both cases fail the > 11 test.
            int ind = url.indexOf("/novasenha/") + 11;
            if (ind > 11) {
                tokenRecuperarSenha = url.substring(ind);
            } else {
                finish();
                Toast.makeText(this, "Url inválida", Toast.LENGTH_LONG).show();
            }
        } else {
            // Without a data URI there is no token, so the screen closes without a message.
            finish();
        }
    }

    /**
     * Builds a new OkHttp client and Retrofit instance on every call, using the shared 60-second
     * timeouts. The token and both passwords go into the query string.
     */
    private void apiSavaNovaSenha() {
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> parametros = new HashMap<>();
        parametros.put("token", tokenRecuperarSenha);
        parametros.put("password", txtPassword.getText().toString());
        parametros.put("password_conf", txtPassword_confirmation.getText().toString());

        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(ObvonoService.TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(ObvonoService.TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(ObvonoService.TIMEOUT, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ObvonoService.BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ObvonoService obvonoService = retrofit.create(ObvonoService.class);
        Call<CodeMsg> call = obvonoService.salvarNovaSenha(parametros);

        // On Android, Retrofit runs these callbacks on the main thread, so the toasts and the
        // progress bar can be changed directly.
        call.enqueue(new retrofit2.Callback<CodeMsg>() {
            @Override
            public void onResponse(Call<CodeMsg> call, Response<CodeMsg> response) {
                String msg = "Ops, tente novamente mais tarde";
                CodeMsg codeMsg = response.body();
                // A null body means there was no parsable reply, for instance on an error status,
                // and the screen closes.
                if (codeMsg == null) {
                    msg = "Ops, ocorreu um erro, tente novamente mais tarde";
                    Toast.makeText(NovaSenhaActivity.this, msg, Toast.LENGTH_LONG).show();
                    finish();
                } else if (codeMsg.getCode() == 0) {
                    Toast.makeText(NovaSenhaActivity.this, "Senha alterada com sucesso", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(NovaSenhaActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {

                    // A nonzero code maps known message keys to text. Any other key keeps the
                    // generic message set above, and the screen stays open for another try.
                    switch (codeMsg.getMsg()) {
                        case "reminders.user": {
                            msg = "Usuário não encontrado";
                            break;
                        }
                        case "reminders.password": {
                            msg = "Problema na senha";
                            break;
                        }
                        case "reminders.token": {
                            msg = "Token inválido";
                            break;
                        }
                    }
                    Toast.makeText(NovaSenhaActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<CodeMsg> call, Throwable t) {
                String msg = "Ops, ocorreu um erro, tente novamente mais tarde";
                Toast.makeText(NovaSenhaActivity.this, msg, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                finish();
            }
        });
    }
}
