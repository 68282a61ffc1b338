/*
 * Fetches the camera list for the current user through Retrofit and reports the result to the
 * presenter. loadCameras builds a fresh OkHttp client and Retrofit service on each call. It reads
 * the token and user type from the application's UserLogado, picks the filtered or unfiltered
 * endpoint, and enqueues the request. The presenter sees showLoading(true) first. On success it
 * then gets showCameras followed by showLoading(false); most other outcomes end with
 * showLoading(false) alone.
 */
package br.com.obvono.android.model;

import android.util.Log;

import br.com.obvono.android.App;
import br.com.obvono.android.Obvono;
import br.com.obvono.android.ObvonoService;
import br.com.obvono.android.UserLogado;
import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.presenter.cameraListPresenterImpl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CameraListModel implements cameraListModelImpl {
    private static final String TAG = "CameraListModel";
    private cameraListPresenterImpl presenter;
    /**
     * Holds the latest in-flight call so that a later loadCameras can cancel it. Each new request
     * overwrites it.
     */
    private Call<Camera[]> cameraCall = null;

    @Override
    public void loadCameras(long clientId) {
        presenter.showLoading(true);

        // Cancelling the earlier call stops an older, slower response from arriving after a newer
        // one. Its onFailure sees isCanceled() and leaves the loading indicator and the log alone.
        if( cameraCall != null){
           cameraCall.cancel();
        }

        // Each request gets a new client with 60-second connect, read and write timeouts, and no
        // client is shared across calls.
        OkHttpClient httpBuilder = new OkHttpClient()
            .newBuilder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .build();


        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(ObvonoService.BASE_URL)
                .client(httpBuilder)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ObvonoService service = adapter.create(ObvonoService.class);

        HashMap<String, String> options = new LinkedHashMap<>();
        String token;
        Boolean isClientUser = true;

        try{
            UserLogado userLogado = ((App)presenter.getContext().getApplicationContext()).getUserLogado();

            if(userLogado == null){
                presenter.showLoading(false);
                return;
            }

            token = userLogado.getToken();
            // The user type id is checked only for containing the character "6". A true result
            // forces the unfiltered endpoint whatever clientId is.
            isClientUser = userLogado.getUserTypeId().contains("6");
        }
        catch (Exception e){
            Obvono.Log(e);
            return;
        }

        options.put("token", token);
        options.put("p","hls");

        // Client users always get their own list; others may filter by client
        if (clientId < 0 || isClientUser ){
            cameraCall = service.listaCameras(options);
        }
        else{
            // Example: clientId 42 for a user whose type lacks "6" sends token, p=hls and
            // client_id=42 to listaCamerasFilter. clientId -1 sends only token and p to
            // listaCameras.
            options.put("client_id", String.valueOf(clientId));
            cameraCall = service.listaCamerasFilter(options);
        }

        // request() builds the HTTP request without sending it, so the logged URL shows the final
        // query before enqueue.
        Log.d(TAG, cameraCall.request().url().toString());

        cameraCall.enqueue(new Callback<Camera[]>() {
            @Override
            public void onResponse(Call<Camera[]> call, Response<Camera[]> response) {
                // Only successful responses reach the presenter. Other HTTP statuses only hide the
                // loading indicator.
                if(response.isSuccessful()){
                    Camera[] cameras = response.body();
                    presenter.showCameras(cameras);
                    presenter.showLoading(false);
                } else {
                    presenter.showLoading(false);
                }
            }

            @Override
            public void onFailure(Call<Camera[]> call, Throwable t) {
                if (!call.isCanceled()){
                    presenter.showLoading(false);
                    Obvono.Log(t);
                }
            }
        });
    }

    public CameraListModel(cameraListPresenterImpl presenter) {
        this.presenter = presenter;
        Log.d(TAG, "init CameraListModel");
    }
}
