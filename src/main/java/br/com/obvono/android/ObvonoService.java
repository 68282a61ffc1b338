/*
 * Declares the backend's HTTP endpoints for Retrofit, which turns each method into a Call for the
 * caller to enqueue. Nearly all are GET requests whose inputs travel as query parameters, either a
 * single token or a map of names to values. Only inviteUserChat uses POST. Replies are mapped into
 * the declared types by whatever converter the caller installs, which is Gson in this document.
 */
package br.com.obvono.android;

import br.com.obvono.android.SendbirdChat.domain.ChatItemObvono;
import br.com.obvono.android.SendbirdChat.domain.SimpleChat;
import br.com.obvono.android.domain.AlertReceivedPanic;
import br.com.obvono.android.domain.AlertSentPanic;
import br.com.obvono.android.domain.CadastroPanico;
import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.domain.CameraThumbs;
import br.com.obvono.android.domain.Client;
import br.com.obvono.android.domain.Evento;
import br.com.obvono.android.domain.LoginGeneric;
import br.com.obvono.android.domain.Recordings;
import br.com.obvono.android.domain.RetornoApi;
import br.com.obvono.android.domain.ReturnSentPanic;
import br.com.obvono.android.domain.TokenP2pHik;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ObvonoService {
    /**
     * A timeout in seconds. Callers here apply it to connect, read and write with
     * TimeUnit.SECONDS.
     */
    int TIMEOUT = 60;

    /**
     * Retrofit needs a base URL that ends in "/". The relative paths below, which have no leading
     * slash, are resolved under it. The system property "obvono.api" points it at another server.
     */
    String BASE_URL = System.getProperty("obvono.api", "https://app.example/");

    /**
     * login and validaToken reply with raw JsonObject trees, so callers read fields by name
     * instead of through a mapped class.
     */
    @GET("api/authenticate-v2")
    Call<JsonObject> login(@QueryMap Map<String, String> parametros);

    @GET("api/validate-token")
    Call<JsonObject> validaToken(@Query("token") String token);

    @GET("api/clients")
    Call<Client[]> listaClientes(@Query("token") String token);

    @GET("api/cameras-v3")
    Call<Camera[]> listaCameras(@QueryMap Map<String, String> parametros);

    @GET("api/cameras/filters-v2")
    Call<Camera[]> listaCamerasFilter(@QueryMap Map<String, String> parametros);

    @GET("api/events")
    Call<Evento[]> listaEventos(@Query("token") String token);

    @GET("api/events/delete")
    Call<String[]> deleteEventos(@Query("token") String token);

    @GET("api/events/displayed")
    Call<CodeRetApi> eventsDisplayed(@Query("token") String token);

    /**
     * {id} is replaced by camId, URL-encoded.
     */
    @GET("api/camera/alert/create/{id}")
    Call<CodeMsg> sendCameraAlert(@Path("id") String camId, @Query("token") String token);

    @GET("api/user/event")
    Call<JsonArray> sendUserLocation(@QueryMap Map<String, String> parametros);

    @GET("api/user/event-v2")
    Call<RetornoApi<ReturnSentPanic>> sendUserLocationv2(@QueryMap Map<String, String> parametros);

    @GET("api/trouble-events/received/delete")
    Call<RetornoApi<String>> deleteAlertReceivedPanic(@Query("token") String token);

    @GET("api/trouble-events/sent/delete")
    Call<RetornoApi<String>> deleteAlertSentPanic(@Query("token") String token);

    @GET("api/generic/authenticate")
    Call<LoginGeneric[]> loginGeneric(@QueryMap Map<String, String> parametros);

    /**
     * recuperarSenha and salvarNovaSenha both answer with a CodeMsg, and the screens treat its
     * code 0 as success.
     */
    @GET("api/resetPass")
    Call<CodeMsg> recuperarSenha(@QueryMap Map<String, String> parametros);

    @GET("api/changePass")
    Call<CodeMsg> salvarNovaSenha(@QueryMap Map<String, String> parametros);

    @GET("api/trouble-events/sent")
    Call<RetornoApi<AlertSentPanic[]>> alertSentPanic(@Query("token") String token);

    @GET("api/trouble-events/received")
    Call<RetornoApi<AlertReceivedPanic[]>> alertRereicedPanic(@Query("token") String token);

    @GET("api/p2p/token/get")
    Call<RetornoApi<TokenP2pHik>> getTokenP2pHik(@Query("token") String token);

    /**
     * Unlike the others, this path has no api/ prefix, so it resolves directly under BASE_URL. The
     * channel argument fills {cameraId}.
     */
    @GET("camera/{cameraId}/recordings")
    Call<Recordings> getRecordings(@Path("cameraId") String channel, @QueryMap Map<String, String> parametros);

    @GET("api/thumbs")
    Call<CameraThumbs[]> getThumbs(@QueryMap Map<String, String> params);

    @GET("api/alert-user/list")
    Call<RetornoApi<CadastroPanico[]>> listaEmailsDePanico(@QueryMap Map<String, String> parametros);

    @GET("api/alert-user/add")
    Call<RetornoApi<String>> adicionaEmailDePanico(@QueryMap Map<String, String> parametros);

    @GET("api/alert-user/delete/{id}")
    Call<RetornoApi<String>> deleteEmailPanico(@Path("id") String id, @Query("token") String token);

    // CHAT

    @GET("api/groups")
    Call<RetornoApi<ChatItemObvono[]>> listChatObvono(@Query("token") String token);

    /**
     * Even though this is a POST, the map is still sent as query parameters in the URL, and the
     * request body is empty.
     */
    @POST("api/sendBird/invite/user")
    Call<RetornoApi<SimpleChat>> inviteUserChat(@QueryMap Map<String, String> parametros);

}
