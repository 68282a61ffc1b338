/*
 * Loads recordings and thumbnail frames for a camera and reports them to the recording presenter.
 * Both methods check in the same order: a missing camera, or one without recording access, ends
 * with a message. Then the session user is read from App, not Realm, and a request is enqueued on
 * a fresh Retrofit service with 60-second timeouts. loadRecordings sends a millisecond timestamp
 * capped at now, while loadThumbs converts it to seconds and asks for a 30-minute window around
 * it. Results, empty results and network failures come back through presenter calls.
 */
package br.com.obvono.android.model;

import android.util.Log;

import br.com.obvono.android.App;
import br.com.obvono.android.Obvono;
import br.com.obvono.android.ObvonoService;
import br.com.obvono.android.UserLogado;
import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.domain.CameraThumbs;
import br.com.obvono.android.domain.Recordings;
import br.com.obvono.android.presenter.recordingPresenterImpl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RecordingModel implements recordingModelImpl {

    private static final String TAG = "RecordingModel";
    private recordingPresenterImpl presenter;

    public RecordingModel(recordingPresenterImpl presenter) {
        this.presenter = presenter;
    }


    /**
     * timestamp is in milliseconds, as its comparison with currentTimeMillis shows. A future value
     * is clamped to now before anything else, so a request for one hour ahead asks for the current
     * moment.
     */
    @Override
    public void loadRecordings(Camera camera, long timestamp) {

        long current_timestamp = System.currentTimeMillis();

        if(timestamp > current_timestamp)
            timestamp = current_timestamp;


        // The camera checks run before any network setup, so a rejected call builds no client.
        if(camera == null) {
            presenter.showMessage("Ops.. ocorreu um erro, tente novamente.");
            return;
        }

        if(!camera.isCan_see_recordings()) {
            presenter.showMessage("Sem acesso a gravação.");
            return;
        }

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

        HashMap<String, String> data = new LinkedHashMap<>();

        App app = ((App)presenter.getContext().getApplicationContext());
        UserLogado user = app.getUserLogado();

        // A null App user means no session is held in memory, so no request is made and a generic
        // error is shown.
        if(user != null){

            String token = user.getToken();

            // Sends the clamped timestamp as decimal text, the camera's digest and p=hls. The
            // camera id is passed separately as the first argument to getRecordings.
            data.put("timeStamp", Long.toString(timestamp) );
            data.put("digest", camera.getRest_digest());
            data.put("p","hls");

            Call<Recordings> call = service.getRecordings(camera.getId(), data);
            Log.d(TAG, call.request().url().toString());

            call.enqueue(new Callback<Recordings>() {
                @Override
                public void onResponse(Call<Recordings> call, Response<Recordings> response) {
                    // Only a 2xx response is handled. A body whose DATA array is empty becomes a
                    // no-recordings message instead of an empty result.
                    if (response.isSuccessful()) {

                        final Recordings result = response.body();

                        if(result.getDATA().length > 0 )
                            presenter.returnRecordings(result);
                        else
                            presenter.showMessage("Nenhuma gravação encontrada");
                    }
                }

                @Override
                public void onFailure(Call<Recordings> call, Throwable e) {
                    Obvono.Log(e);
                    presenter.showMessage("Ops.. ocorreu um erro, tente novamente.");
                }
            });
        }else{
            presenter.showMessage("Ops.. ocorreu um erro, tente novamente.");
        }

    }

    /**
     * Requests thumbnails for a 30-minute window centred on timestamp. The loading indicator is
     * switched on only after the camera checks pass, so those early returns leave it off.
     */
    @Override
    public void loadThumbs(Camera camera, long timestamp) {

        if(camera == null) {
            presenter.showMessage("Ops.. ocorreu um erro, tente novamente.");
            return;
        }

        if(!camera.isCan_see_recordings()) {
            presenter.showMessage("Sem acesso a gravação.");
            return;
        }

        presenter.loadingThumbs(true);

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

        HashMap<String, String> data = new LinkedHashMap<>();

        App app = ((App)presenter.getContext().getApplicationContext());
        UserLogado user = app.getUserLogado();

        if(user != null){

            String token = user.getToken();
            // Worked example: a timestamp of 1,000,000,000 ms gives 1,000,000 s, so ts is 999,100
            // and te is 1,000,900. If now is 1,000,500 s, the window becomes 999,600 to 1,000,500.
            long timestamp_segundos = timestamp / 1000;
            long tempo_inicial = timestamp_segundos - 900;
            long tempo_final = timestamp_segundos + 900;
            long tempo_atual = System.currentTimeMillis() / 1000;

            // a window ending in the future is moved back to the last 15 minutes
            if(tempo_final > tempo_atual){
                tempo_inicial = tempo_atual - 900;
                tempo_final = tempo_atual;
            }

            // Unlike loadRecordings, which sends a digest, this request sends the session token
            // along with ts, te and the camera id as c.
            data.put("token", token );
            data.put("ts", Long.toString(tempo_inicial));
            data.put("te", Long.toString(tempo_final));
            data.put("c", camera.getId());

            Call<CameraThumbs[]> call = service.getThumbs(data);
            // only the path is logged so that the token never reaches the log
            Log.d(TAG, call.request().url().encodedPath());

            call.enqueue(new Callback<CameraThumbs[]>() {
                @Override
                public void onResponse(Call<CameraThumbs[]> call, Response<CameraThumbs[]> response) {

                    // The indicator is cleared before the status is checked, so it also turns off
                    // for error responses.
                    presenter.loadingThumbs(false);

                    if (response.isSuccessful()) {


                        // A null 2xx body is replaced with an empty array, so returnThumbs is
                        // given an array on this path.
                        if(response.body() == null)
                            presenter.returnThumbs(new CameraThumbs[0]);
                        else
                            presenter.returnThumbs(response.body());
                    }
                }

                @Override
                public void onFailure(Call<CameraThumbs[]> call, Throwable e) {
                    // Failures also deliver an empty array, so the presenter handles a failed
                    // request the same way as a window with no thumbnails.
                    presenter.loadingThumbs(false);
                    presenter.returnThumbs(new CameraThumbs[0]);
                    Obvono.Log(e);
                }
            });
        }else{
            presenter.showMessage("Ops.. ocorreu um erro, tente novamente.");
        }

    }

}
