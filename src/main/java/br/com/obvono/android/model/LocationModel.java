/*
 * Sends the user's position to the panic endpoint and reports the outcome through presenter
 * toasts. sendUserLocation builds a fresh OkHttp client and Retrofit service on each call and
 * reads the token from the application's UserLogado. It adds latitude and longitude as text and
 * enqueues sendUserLocationv2. On a successful response, the alert count picks either a success
 * toast naming how many people were alerted or a toast saying no emails are registered. HTTP
 * errors and network failures share one retry toast.
 */
package br.com.obvono.android.model;

import android.location.Location;
import android.util.Log;

import br.com.obvono.android.App;
import br.com.obvono.android.Obvono;
import br.com.obvono.android.ObvonoService;
import br.com.obvono.android.domain.RetornoApi;
import br.com.obvono.android.domain.ReturnSentPanic;
import br.com.obvono.android.presenter.locationPresenterImpl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LocationModel implements locationModelImpl {
    private static final String TAG = "LocationModel";
    private locationPresenterImpl presenter;

    public LocationModel(locationPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void sendUserLocation(Location location) {

        // newBuilder starts from the default client's settings. build() returns a separate client
        // with 60-second timeouts, which replaces the first reference.
        OkHttpClient httpBuilder = new OkHttpClient();
        httpBuilder = httpBuilder.newBuilder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .build();

        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl(ObvonoService.BASE_URL)
                        .client(httpBuilder)
                        .addConverterFactory(GsonConverterFactory.create());

        Retrofit adapter = builder.build();

        ObvonoService service = adapter.create(ObvonoService.class);

        HashMap<String, String> options = new LinkedHashMap<>();

        String token;

        token  = ((App)presenter.getContext().getApplicationContext()).getUserLogado().getToken();

        // A null location still sends the request, with both coordinates as "0.0".
        Double latitude = 0D;
        Double longitude = 0D;

        if(location != null){
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        options.put("token", token);
        // String.valueOf on a Double gives Java's decimal form, for example "-23.55" for a
        // coordinate of -23.55.
        options.put("latitude", String.valueOf(latitude));
        options.put("longitude", String.valueOf(longitude));

        Call<RetornoApi<ReturnSentPanic>> call = service.sendUserLocationv2(options);

        Log.d(TAG, call.request().url().toString());

        call.enqueue(new Callback<RetornoApi<ReturnSentPanic>>() {
            @Override
            public void onResponse(Call<RetornoApi<ReturnSentPanic>> call, Response<RetornoApi<ReturnSentPanic>> response) {
                if(response.isSuccessful()){
                    // Example: getNumAlerts() of 3 shows the success toast with "3 pessoa(s)",
                    // while 0 or any negative count shows the no-emails toast.
                    if(response.body().getData().getNumAlerts() > 0 ){
                        presenter.showToast("Alerta de pânico enviado com sucesso para " + String.valueOf(response.body().getData().getNumAlerts()) + " pessoa(s).");
                    }
                    else {
                        presenter.showToast("Alerta de pânico não enviado porque você não possui emails cadastrados.");
                    }
                }
                else {
                    // Any non-2xx status shows the same generic retry toast as a network failure.
                    presenter.showToast("Erro, tente novamente!");
                }
            }

            @Override
            public void onFailure(Call<RetornoApi<ReturnSentPanic>> call, Throwable t) {
                // Unlike a non-2xx response, a network failure is also logged before the toast.
                Obvono.Log(t);
                presenter.showToast("Erro, tente novamente!");
            }
        });
    }
}
