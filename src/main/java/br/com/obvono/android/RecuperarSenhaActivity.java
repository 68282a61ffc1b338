/*
 * Asks the backend to email a password-reset link. The button sends the typed email and the
 * whiteLabel string resource to the resetPass endpoint. Code 0 shows a confirmation and closes the
 * screen. Any other code keeps the screen open with a not-found message, and a missing body or a
 * network failure closes it with a generic error.
 */
package br.com.obvono.android;

import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class RecuperarSenhaActivity extends AppCompatActivity {

    private TextView txtEmail;
    private Button btnEnviar;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperar_senha);

        txtEmail = (TextView) findViewById(R.id.recuperar_senha_txt_email);
        btnEnviar = (Button) findViewById(R.id.recuperar_senha_btn_enviar);
        progressBar = (ProgressBar) findViewById(R.id.recuperar_senha_progress);

        btnEnviar.setOnClickListener(btnEnviarListener());

    }

    /**
     * Kept as a separate factory so onCreate only wires up the listener. Each click starts a new
     * request.
     */
    @NonNull
    private View.OnClickListener btnEnviarListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apiEnviarNovaSenha();
            }


        };
    }

    private void apiEnviarNovaSenha() {
        progressBar.setVisibility(View.VISIBLE);
        // w carries the whiteLabel resource and goes into the query string along with the email.
        String w = getString(R.string.whiteLabel);
        HashMap<String, String> parametros = new HashMap<>();
        parametros.put("email", txtEmail.getText().toString());
        parametros.put("w", w);

        // The client and the Retrofit instance are rebuilt on every request, with the 60-second
        // timeouts from ObvonoService.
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
        Call<CodeMsg> call = obvonoService.recuperarSenha(parametros);

        call.enqueue(new retrofit2.Callback<CodeMsg>() {
            @Override
            public void onResponse(Call<CodeMsg> call, Response<CodeMsg> response) {
                // Every nonzero code is reported as "email not found", because the message key is
                // never read.
                String msg = "Email não encontrado";
                CodeMsg codeMsg = response.body();
                if (codeMsg == null) {
                    msg = "Ops, ocorreu um erro, tente novamente mais tarde";
                    Toast.makeText(RecuperarSenhaActivity.this, msg, Toast.LENGTH_LONG).show();
                    finish();
                } else if (codeMsg.getCode() == 0) {
                    msg = "Link enviado para o email";
                    Toast.makeText(RecuperarSenhaActivity.this, msg, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(RecuperarSenhaActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                // Runs on all three paths, including after finish(), which only schedules the
                // activity to close.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<CodeMsg> call, Throwable t) {
                String msg = "Ops, ocorreu um erro, tente novamente mais tarde";
                Toast.makeText(RecuperarSenhaActivity.this, msg, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                finish();
            }
        });
    }

}
