/*
 * Panic panel built on one Retrofit ObvonoService and the logged user's token. onCreate starts
 * three loads at once (sent alerts, received alerts and alert e-mails); each fills its ListView
 * with plain text rows or shows a retry toast. The two clear buttons, the add button and the
 * delete confirmation all use the callback from recarrega, which reloads only the e-mails or only
 * the alerts once the server answers code 0. The emails field keeps the array behind listEmails,
 * so a tapped position maps to the record to delete.
 */
package br.com.obvono.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import br.com.obvono.android.domain.AlertReceivedPanic;
import br.com.obvono.android.domain.AlertSentPanic;
import br.com.obvono.android.domain.CadastroPanico;
import br.com.obvono.android.domain.RetornoApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Panic panel: the alerts this user sent and received, each list cleared on the server by its
 * button, and the e-mails that receive this user's alerts (add one, tap one to delete it).
 */
public class PanicoPanelActivity extends AppCompatActivity {

    private String token;
    private ObvonoService service;
    private ListView listEnviados, listRecebidos, listEmails;
    private EditText txtEmail;
    /**
     * Holds the records behind listEmails in row order and is replaced each time carregaEmails
     * succeeds; it starts as an empty array, not null.
     */
    private CadastroPanico[] emails = new CadastroPanico[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panico_panel);

        // Read once here; every call on this screen sends this token.
        token = ((App) getApplication()).getUserLogado().getToken();

        // One client for every call of this screen.
        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(ObvonoService.TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(ObvonoService.TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(ObvonoService.TIMEOUT, TimeUnit.SECONDS)
                .build();

        // Gson turns each JSON reply into the RetornoApi type that the matching callback receives.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ObvonoService.BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(ObvonoService.class);

        listEnviados = (ListView) findViewById(R.id.panico_list_enviados);
        listRecebidos = (ListView) findViewById(R.id.panico_list_recebidos);
        listEmails = (ListView) findViewById(R.id.panico_list_emails);
        txtEmail = (EditText) findViewById(R.id.panico_txt_email);

        findViewById(R.id.panico_btn_limpar_enviados).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both clear buttons pass false to recarrega, so a successful clear reloads the
                // two alert lists and leaves the e-mails alone.
                service.deleteAlertSentPanic(token).enqueue(recarrega(false));
            }
        });
        findViewById(R.id.panico_btn_limpar_recebidos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                service.deleteAlertReceivedPanic(token).enqueue(recarrega(false));
            }
        });
        findViewById(R.id.panico_btn_adicionar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> parametros = new HashMap<>();
                parametros.put("token", token);
                // The e-mail is sent as typed, untrimmed; the field is emptied only after the
                // server accepts it, so a refused address stays in place to correct.
                parametros.put("email", txtEmail.getText().toString());
                service.adicionaEmailDePanico(parametros).enqueue(recarrega(true));
            }
        });
        listEmails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes emails, which lines up with the rows because carregaEmails
                // built them from that array in the same order.
                confirmaExclusao(emails[position]);
            }
        });

        // The loads run in parallel and each callback writes a different list, so the order in
        // which they finish does not matter.
        carregaAlertas();
        carregaEmails();
    }

    private void carregaAlertas() {
        service.alertSentPanic(token).enqueue(new Callback<RetornoApi<AlertSentPanic[]>>() {
            @Override
            public void onResponse(Call<RetornoApi<AlertSentPanic[]>> call, Response<RetornoApi<AlertSentPanic[]>> response) {
                // A failed request, an empty body or null data shows the generic toast and leaves
                // the list as it was; an empty data array clears the list.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    List<String> itens = new ArrayList<>();
                    for (AlertSentPanic alerta : response.body().getData()) {
                        itens.add(descreve(alerta));
                    }
                    mostraLista(listEnviados, itens);
                } else {
                    erro();
                }
            }

            @Override
            public void onFailure(Call<RetornoApi<AlertSentPanic[]>> call, Throwable t) {
                erro();
            }
        });

        service.alertRereicedPanic(token).enqueue(new Callback<RetornoApi<AlertReceivedPanic[]>>() {
            @Override
            public void onResponse(Call<RetornoApi<AlertReceivedPanic[]>> call, Response<RetornoApi<AlertReceivedPanic[]>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    List<String> itens = new ArrayList<>();
                    for (AlertReceivedPanic alerta : response.body().getData()) {
                        // Received alerts put the sender's name and e-mail above the date and
                        // place; passing one to descreve compiles only because AlertReceivedPanic
                        // is a subtype of AlertSentPanic.
                        itens.add(alerta.getName() + " (" + alerta.getEmail() + ")\n" + descreve(alerta));
                    }
                    mostraLista(listRecebidos, itens);
                } else {
                    erro();
                }
            }

            @Override
            public void onFailure(Call<RetornoApi<AlertReceivedPanic[]>> call, Throwable t) {
                erro();
            }
        });
    }

    private void carregaEmails() {
        HashMap<String, String> parametros = new HashMap<>();
        parametros.put("token", token);
        service.listaEmailsDePanico(parametros).enqueue(new Callback<RetornoApi<CadastroPanico[]>>() {
            @Override
            public void onResponse(Call<RetornoApi<CadastroPanico[]>> call, Response<RetornoApi<CadastroPanico[]>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    // Saved before the rows are built so that a later tap indexes this same array.
                    emails = response.body().getData();
                    List<String> itens = new ArrayList<>();
                    for (CadastroPanico cadastro : emails) {
                        itens.add(cadastro.getEmail());
                    }
                    mostraLista(listEmails, itens);
                } else {
                    erro();
                }
            }

            @Override
            public void onFailure(Call<RetornoApi<CadastroPanico[]>> call, Throwable t) {
                erro();
            }
        });
    }

    private void confirmaExclusao(final CadastroPanico cadastro) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Excluir o email " + cadastro.getEmail() + "?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Sends the record's id as a string together with the token; on success
                        // recarrega(true) reloads the e-mail list.
                        service.deleteEmailPanico(String.valueOf(cadastro.getId()), token).enqueue(recarrega(true));
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // Skipped while the activity is finishing, when no new window can be attached to it.
        if (!isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * After a change on the server, reloads the e-mails (or the alerts); a refusal shows the
     * server's message.
     */
    private Callback<RetornoApi<String>> recarrega(final boolean deEmails) {
        return new Callback<RetornoApi<String>>() {
            @Override
            public void onResponse(Call<RetornoApi<String>> call, Response<RetornoApi<String>> response) {
                RetornoApi<String> retornoApi = response.body();
                // Retrofit leaves the body null for a non-2xx reply, so HTTP errors land here as
                // well.
                if (retornoApi == null) {
                    erro();
                } else if (retornoApi.getCode() != 0) {
                    // A nonzero code means the server refused; its msg is shown as is and nothing
                    // is reloaded.
                    Toast.makeText(PanicoPanelActivity.this, retornoApi.getMsg(), Toast.LENGTH_LONG).show();
                } else if (deEmails) {
                    txtEmail.setText("");
                    carregaEmails();
                } else {
                    carregaAlertas();
                }
            }

            @Override
            public void onFailure(Call<RetornoApi<String>> call, Throwable t) {
                erro();
            }
        };
    }

    private static String descreve(AlertSentPanic alerta) {
        // Gives two lines, such as the date and then "Local: 1.5, 2.5" for latitude 1.5 and
        // longitude 2.5.
        return alerta.getDate() + "\nLocal: " + alerta.getLatitude() + ", " + alerta.getLongitude();
    }

    private void mostraLista(ListView listView, List<String> itens) {
        // A new ArrayAdapter each time replaces all the old rows instead of updating them.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, itens));
    }

    private void erro() {
        // Every failure shows the same toast, so if both alert loads fail it appears twice.
        Toast.makeText(this, "Erro, tente novamente!", Toast.LENGTH_LONG).show();
    }
}
