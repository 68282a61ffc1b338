/*
 * Signs a user in against the remote service, saves the resulting user in Realm, then loads the
 * client list before sending the presenter to the main screen. doLogin builds a Retrofit service
 * and takes one of two paths. The generic path can return several white-label accounts. The other
 * path returns a single login object. A successful single-account login stores a UserLogado, then
 * either calls loadClients or, for user types containing "6", goes straight to main. loadClients
 * reads the stored user's token, fills the static CacheApi client fields and hands control back to
 * the presenter. The loading indicator is shown at the start of doLogin, and when loadClients runs
 * it stays on until a loadClients callback hides it.
 */
package br.com.obvono.android.model;

import android.util.Log;

import br.com.obvono.android.App;
import br.com.obvono.android.CacheApi;
import br.com.obvono.android.Obvono;
import br.com.obvono.android.ObvonoService;
import br.com.obvono.android.R;
import br.com.obvono.android.UserLogado;
import br.com.obvono.android.domain.Client;
import br.com.obvono.android.domain.Login;
import br.com.obvono.android.domain.LoginGeneric;
import br.com.obvono.android.presenter.loginPresenterImpl;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.sentry.Sentry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Only the presenter is kept between calls. Each call of doLogin and loadClients builds its own
 * OkHttp client and Retrofit service, so no network objects are shared.
 */
public class LoginModel implements loginModelImpl {

    private static final String TAG = "LoginModel";
    /**
     * Receives every status, error and navigation callback. Retrofit's default Android callback
     * executor runs those callbacks on the main thread.
     */
    private loginPresenterImpl presenter;

    public LoginModel(loginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    /**
     * Starts an asynchronous login and returns at once, and results arrive through the presenter.
     * generic selects the endpoint and the response shape: true expects an array of white-label
     * accounts, and false expects one JSON object that is mapped to Login.
     */
    @Override
    public void doLogin(final String email, String password, final boolean generic) {

        // Adds the email as a tag to the Sentry context, so error reports raised after this point
        // carry it.
        Sentry.getContext().addTag("email", email);

        // Loading stays visible through the request, and when loadClients follows, until its
        // callback hides it.
        presenter.showLoading(true);
        presenter.statusLogin("Validando credenciais");

        // Connect, read and write each get their own 60-second limit, so a stalled request can
        // wait that long in a phase before onFailure runs.
        OkHttpClient httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ObvonoService.BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create()).build();
        ObvonoService service = retrofit.create(ObvonoService.class);


        // LinkedHashMap keeps insertion order, so the map iterates as email, password and, on the
        // non-generic path, w.
        HashMap<String, String> data = new LinkedHashMap<>();
        data.put("email", email);
        data.put("password", password);

        if (generic) {

            Call<LoginGeneric[]> call = service.loginGeneric(data);
            // only the path is logged so that credentials never reach the log
            Log.d(TAG, call.request().url().encodedPath());

            call.enqueue(new Callback<LoginGeneric[]>() {
                @Override
                public void onResponse(Call<LoginGeneric[]> call, Response<LoginGeneric[]> response) {
                    if (response.isSuccessful()) {

                        // The branches below are chosen by the array length: 0 gives an
                        // invalid-password message, 2 or more gives a picker list, and exactly 1
                        // stores the session.
                        LoginGeneric[] result = response.body();

                        if (result.length > 0
                                && "whitelabel".contains("cameranuvem")
                                && result[0].getW().equalsIgnoreCase("0")
                                && !result[0].getAccessGenericApp()) {

                            presenter.showLoading(false);
                            presenter.notAccessToCameraNuvem();
                        } else if (result.length == 0) {
                            // No white label answers for these credentials.
                            presenter.invalidPassword();
                            presenter.showLoading(false);
                        } else if (result.length > 1) {
                            // Several accounts share these credentials. Only the email is saved,
                            // under id 1, which is the row loadClients later reads. The presenter
                            // gets the whole array to choose from, and the loading indicator is
                            // left on.
                            Realm realm = Realm.getDefaultInstance();
                            UserLogado user = new UserLogado();
                            user.setId(1);
                            user.setEmail(email);
                            realm.beginTransaction();
                            realm.insertOrUpdate(user);
                            realm.commitTransaction();
                            realm.close();
                            presenter.showWLlist(result);
                        } else {
                            // Exactly one account, so the session fields are copied from that
                            // single entry, including the token and the user type id.
                            Realm realm = Realm.getDefaultInstance();
                            UserLogado user = new UserLogado();
                            user.setEmail(email);
                            user.setLogo(result[0].getLogo());
                            user.setToken(result[0].getToken());
                            user.setW(result[0].getW());
                            user.setWlName(result[0].getWlName());
                            user.setHidePanic(result[0].getHidePanic());
                            user.setShowChat(result[0].getShowChat());
                            user.setShowIntercom(result[0].getShowIntercom());
                            user.setUserName(result[0].getUserName());
                            user.setUserFirstName(result[0].getUserFirstName());
                            user.setUserId(result[0].getUserId());
                            user.setUserTypeId(result[0].getUserTypeId());
                            user.setHasCameraAlert(result[0].getHasCameraAlert());
                            // The write runs in its own transaction and the instance is closed
                            // before any further call, so loadClients opens a fresh Realm
                            // instance.
                            realm.beginTransaction();
                            realm.insertOrUpdate(user);
                            realm.commitTransaction();
                            realm.close();

                            // contains is a substring test, so any user type id text that includes
                            // the character 6 takes the else branch. That branch fetches no client
                            // list, clears tem_clients and goes straight to main. Other users go
                            // through loadClients, which keeps the indicator on.
                            if(!user.getUserTypeId().contains("6")){
                                loadClients();
                            }else{
                                CacheApi.tem_clients = false;
                                presenter.gotoMain();
                                presenter.showLoading(false);
                            }
                        }
                    } else if (response.code() == 401) {
                        presenter.invalidPassword();
                        presenter.showLoading(false);
                    } else {
                        presenter.showToast("Erro ao fazer login, tente novamente mais tarde.");
                        presenter.showLoading(false);
                    }
                }

                @Override
                public void onFailure(Call<LoginGeneric[]> call, Throwable e) {
                    // Reached on network or conversion errors, when no usable response exists.
                    // This path also clears the status line.
                    Obvono.Log(e);
                    presenter.showToast("Erro ao fazer login, tente novamente mais tarde.");
                    presenter.showLoading(false);
                    presenter.statusLogin("");
                }
            });

        } else {

            // SETA O WLLABEL
            if (presenter.getContext().getString(R.string.whiteLabel).length() > 0)
                data.put("w", presenter.getContext().getString(R.string.whiteLabel));

            // The request carries email, password and, only when the whiteLabel resource is
            // non-empty, w.
            Call<JsonObject> call = service.login(data);
            // only the path is logged so that credentials never reach the log
            Log.d(TAG, call.request().url().encodedPath());

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {

                        // The body arrives as a raw JsonObject and is mapped to Login with a fresh
                        // Gson instance.
                        Login result = new Gson().fromJson(response.body(), Login.class);

                        Realm realm = Realm.getDefaultInstance();
                        UserLogado user = new UserLogado();
                        user.setEmail(email);
                        user.setLogo(result.getLogo());
                        user.setToken(result.getToken());
                        user.setHidePanic(result.getHidePanic());
                        user.setShowChat(result.getShowChat());
                        user.setShowIntercom(result.getShowIntercom());
                        user.setUserName(result.getUserName());
                        user.setUserFirstName(result.getUserFirstName());
                        user.setUserId(result.getUserId());
                        user.setUserTypeId(result.getUserTypeId());
                        user.setHasCameraAlert(result.getHasCameraAlert());

                        ((App) presenter.getContext().getApplicationContext()).setUserLogado(user);

                        // The same object was already handed to App just above. RecordingModel
                        // reads the session user from App, not from Realm.
                        realm.beginTransaction();
                        realm.insertOrUpdate(user);
                        realm.commitTransaction();
                        realm.close();

                        // Same user type rule as the generic path: type ids containing 6 skip
                        // loadClients.
                        if(!user.getUserTypeId().contains("6")){
                            loadClients();
                        }else{
                            CacheApi.tem_clients = false;
                            presenter.gotoMain();
                            presenter.showLoading(false);
                        }
                    } else if (response.code() == 401) {
                        presenter.invalidPassword();
                        presenter.showLoading(false);
                    } else {
                        presenter.showToast("Erro ao fazer login, tente novamente mais tarde.");
                        presenter.showLoading(false);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable e) {
                    Obvono.Log(e);
                    presenter.showToast("Erro ao fazer login, tente novamente mais tarde.");
                    presenter.showLoading(false);
                }
            });

        }
    }


    /**
     * Fetches the clients visible to the stored user and publishes them in the static CacheApi
     * fields. The presenter is then sent to main whether the request succeeds, returns an error
     * status or fails.
     */
    @Override
    public void loadClients() {

        Realm realm = Realm.getDefaultInstance();
        // Reads the stored user with id 1. Its token has to be read before realm.close below,
        // because a managed Realm object cannot be accessed once its instance is closed.
        UserLogado user = realm.where(UserLogado.class).equalTo("id",1).findFirst();

        presenter.showLoading(true);
        presenter.statusLogin("Carregando informações");

        OkHttpClient httpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build();

        Retrofit retrofitMapa = new Retrofit.Builder()
                .baseUrl(ObvonoService.BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ObvonoService service = retrofitMapa.create(ObvonoService.class);


        Call<Client[]> call = service.listaClientes(user.getToken());
        // Closed only after getToken has been read, since user is a managed object tied to this
        // instance.
        realm.close();
        // only the path is logged so that the token never reaches the log
        Log.d(TAG, call.request().url().encodedPath());

        call.enqueue(new Callback<Client[]>() {
            @Override
            public void onResponse(Call<Client[]> call, Response<Client[]> response) {
                if (response.isSuccessful()) {

                    // Two synthetic entries are built here: id 0 for test cameras and id -1 for
                    // all cameras.
                    Client cameras_testes = new Client(0L,"Câmeras de testes");
                    Client todas_cameras = new Client(-1L,"Todas as câmeras");

                    // For user types without a 6, the final array starts with the two synthetic
                    // entries and each server client is appended after them. For example, 3 server
                    // clients give 5 entries with the test-camera entry first. Type-6 users get
                    // the server array unchanged.
                    Client[] arrayFinal = new Client[2];

                    // The callback runs after the earlier instance was closed, so a new one is
                    // opened to read the user again.
                    Realm realm = Realm.getDefaultInstance();
                    UserLogado user = realm.where(UserLogado.class).equalTo("id",1).findFirst();

                    if(!user.getUserTypeId().contains("6")){

                        arrayFinal[0] = cameras_testes;
                        arrayFinal[1] = todas_cameras;
                        Client[] lista_clients = response.body();

                        for(Client c : lista_clients) {
                            arrayFinal = ArrayUtils.appendToArray(arrayFinal,c);
                        }
                    }else{
                        arrayFinal = response.body();
                    }

                    // The selection is set only when more than one entry exists, and for non-6
                    // users it becomes arrayFinal[0], the test-camera id 0. With exactly one
                    // entry, clients is stored but tem_clients and client_id_selected keep their
                    // earlier values. A null or empty array clears tem_clients and resets the
                    // selection to 0.
                    if (arrayFinal != null && arrayFinal.length > 0) {
                        CacheApi.clients = arrayFinal;
                        if (arrayFinal.length > 1) {
                            CacheApi.tem_clients = true;
                            CacheApi.client_id_selected = arrayFinal[0].getId();
                        }
                    } else {
                        CacheApi.tem_clients = false;
                        CacheApi.client_id_selected = 0L;
                    }
                    realm.close();
                }
                // Also reached for non-2xx responses, in which case CacheApi is left as it was.
                presenter.gotoMain();
                presenter.showLoading(false);
            }

            @Override
            public void onFailure(Call<Client[]> call, Throwable e) {
                // A failure still navigates to main after the error toast, with CacheApi
                // unchanged.
                Obvono.Log(e);
                presenter.showLoading(false);
                presenter.showToast("ops... ocorreu um erro ao carregar informações");
                presenter.gotoMain();
            }
        });

    }
}
