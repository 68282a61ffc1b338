/*
 * Chat screen with two panels in one activity: a group list loaded from the backend and a channel
 * panel for messages. Picking a group asks the backend to invite the user; the reply carries a
 * channel URL, and abrirCanal then fetches that Sendbird GroupChannel, swaps the panels and lists
 * its messages. A chat push skips the list by passing the URL directly. canal is set only in
 * abrirCanal, and sending a message rebuilds the rows from the channel.
 */
package br.com.obvono.android.SendbirdChat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import br.com.obvono.android.App;
import br.com.obvono.android.ObvonoService;
import br.com.obvono.android.R;
import br.com.obvono.android.SendbirdChat.domain.ChatItemObvono;
import br.com.obvono.android.SendbirdChat.domain.SimpleChat;
import br.com.obvono.android.UserLogado;
import br.com.obvono.android.domain.RetornoApi;

import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.android.UserMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Chat: lists the user's groups; choosing one asks the backend to invite the user and opens that
 * Sendbird channel, where the messages are listed and sent. Opened with the extra "groupChannelUrl"
 * (a chat push) it opens that channel at once.
 */
public class GroupChannelActivity extends AppCompatActivity {

    private View painelGrupos, painelCanal;
    private ListView listaGrupos, listaMensagens;
    private EditText txtMensagem;
    private ChatItemObvono[] grupos;
    private GroupChannel canal;
    /**
     * Row maps keyed "remetente" and "texto", shared with adapterMensagens; they are cleared and
     * refilled in place rather than replaced, so the adapter keeps seeing this list.
     */
    private final List<Map<String, String>> linhas = new ArrayList<>();
    private SimpleAdapter adapterMensagens;
    private String token, userId;
    private ObvonoService obvonoService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_channel);

        Toolbar toolbar = (Toolbar) findViewById(R.id.group_channel_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.chat_titulo);

        painelGrupos = findViewById(R.id.group_channel_painel_grupos);
        painelCanal = findViewById(R.id.group_channel_painel_canal);
        listaGrupos = (ListView) findViewById(R.id.group_channel_lista_grupos);
        listaMensagens = (ListView) findViewById(R.id.group_channel_lista_mensagens);
        txtMensagem = (EditText) findViewById(R.id.group_channel_txt_mensagem);

        UserLogado userLogado = ((App) getApplication()).getUserLogado();
        token = userLogado.getToken();
        userId = userLogado.getUserId();
        // Connects with the stored user id before any channel can be opened.
        SendBird.connect(userId);

        // One client for every call of this screen.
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
        obvonoService = retrofit.create(ObvonoService.class);

        listaGrupos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                entrarNoGrupo(grupos[position]);
            }
        });
        findViewById(R.id.group_channel_btn_enviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviar();
            }
        });

        // A chat push supplies the channel URL, so the group list and the invite are both skipped.
        String groupChannelUrl = getIntent().getStringExtra("groupChannelUrl");
        if (groupChannelUrl != null) {
            abrirCanal(groupChannelUrl);
        } else {
            carregaGrupos();
        }
    }

    private void carregaGrupos() {
        obvonoService.listChatObvono(token).enqueue(new Callback<RetornoApi<ChatItemObvono[]>>() {
            @Override
            public void onResponse(Call<RetornoApi<ChatItemObvono[]>> call, Response<RetornoApi<ChatItemObvono[]>> response) {
                RetornoApi<ChatItemObvono[]> retorno = response.body();
                // A null body, a nonzero code or missing data all count as failure; the list then
                // stays empty and only a toast appears.
                if (retorno == null || retorno.getCode() != 0 || retorno.getData() == null) {
                    mostraErro(R.string.chat_erro_grupos);
                    return;
                }
                grupos = retorno.getData();
                // Names are copied in grupos order, so a tapped row's position maps back to its
                // ChatItemObvono.
                String[] nomes = new String[grupos.length];
                for (int i = 0; i < grupos.length; i++) {
                    nomes[i] = grupos[i].getName();
                }
                listaGrupos.setAdapter(new ArrayAdapter<>(GroupChannelActivity.this, android.R.layout.simple_list_item_1, nomes));
                // The empty view is attached only after a successful load, so a zero-length array
                // shows group_channel_vazio instead of a blank list.
                listaGrupos.setEmptyView(findViewById(R.id.group_channel_vazio));
            }

            @Override
            public void onFailure(Call<RetornoApi<ChatItemObvono[]>> call, Throwable t) {
                mostraErro(R.string.chat_erro_grupos);
            }
        });
    }

    private void entrarNoGrupo(final ChatItemObvono grupo) {
        HashMap<String, String> parametros = new HashMap<>();
        parametros.put("token", token);
        // The group id goes as a string; the backend's reply carries the Sendbird channel URL to
        // open.
        parametros.put("group_id", String.valueOf(grupo.getId()));

        obvonoService.inviteUserChat(parametros).enqueue(new Callback<RetornoApi<SimpleChat>>() {
            @Override
            public void onResponse(Call<RetornoApi<SimpleChat>> call, Response<RetornoApi<SimpleChat>> response) {
                RetornoApi<SimpleChat> retorno = response.body();
                if (retorno == null || retorno.getCode() != 0 || retorno.getData() == null) {
                    mostraErro(R.string.chat_erro_entrar);
                    return;
                }
                // The title changes to the group name only here, so a channel opened from a push
                // keeps the generic chat title.
                getSupportActionBar().setTitle(grupo.getName());
                abrirCanal(retorno.getData().getChannelUrl());
            }

            @Override
            public void onFailure(Call<RetornoApi<SimpleChat>> call, Throwable t) {
                mostraErro(R.string.chat_erro_entrar);
            }
        });
    }

    private void abrirCanal(String channelUrl) {
        // canal is set only here; mostraMensagens and enviar both read it.
        canal = GroupChannel.getChannel(channelUrl);
        painelGrupos.setVisibility(View.GONE);
        painelCanal.setVisibility(View.VISIBLE);
        // The adapter wraps linhas itself, so the notifyDataSetChanged in mostraMensagens is what
        // refreshes the list after linhas changes.
        adapterMensagens = new SimpleAdapter(this, linhas, android.R.layout.simple_list_item_2,
                new String[]{"remetente", "texto"}, new int[]{android.R.id.text1, android.R.id.text2});
        listaMensagens.setAdapter(adapterMensagens);
        mostraMensagens();
    }

    /**
     * One row per message: the sender ("Você" for the user's own) and the text.
     */
    private void mostraMensagens() {
        // The rows are rebuilt from the whole channel each time instead of appended to, so they
        // always mirror getMessages.
        linhas.clear();
        for (UserMessage mensagem : canal.getMessages()) {
            Map<String, String> linha = new HashMap<>();
            // A sender equal to this user's id shows chat_voce; anyone else shows the chat_usuario
            // string formatted with their id.
            linha.put("remetente", mensagem.getSenderId().equals(userId)
                    ? getString(R.string.chat_voce) : getString(R.string.chat_usuario, mensagem.getSenderId()));
            linha.put("texto", mensagem.getMessage());
            linhas.add(linha);
        }
        adapterMensagens.notifyDataSetChanged();
    }

    private void enviar() {
        String texto = txtMensagem.getText().toString().trim();
        // Blank or whitespace-only text never reaches the channel.
        if (texto.isEmpty()) {
            return;
        }
        canal.sendUserMessage(texto);
        txtMensagem.setText("");
        // Rebuilt straight after sending, so the new message appears only if the channel already
        // lists it in getMessages.
        mostraMensagens();
    }

    private void mostraErro(int mensagem) {
        Toast.makeText(this, mensagem, Toast.LENGTH_LONG).show();
    }
}
