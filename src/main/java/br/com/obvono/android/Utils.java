/*
 * Checks the stored token against the backend in the background and ends the session when the
 * backend rejects it. It reads the user from App, builds a Retrofit client for ObvonoService and
 * calls UserLogado.logout from the response callback.
 */
package br.com.obvono.android;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Utils {

    public static boolean isCameraNuvemOrObvono() {
        String mode = "onefibra";
        return mode.contains("cameranuvem") || mode.contains("obvono");
    }

    /**
     * Asks the backend whether the user's token still holds; a refused token logs the user out. A
     * network failure changes nothing.
     */
    public static void validaToken(final Context context) {
        UserLogado userLogado = ((App) context.getApplicationContext()).getUserLogado();
        // With no user or no token there is nothing to check, so no request is made.
        if (userLogado == null || userLogado.getToken() == null) return;

        // A new client is built on each call, with the connect, read and write timeouts all in
        // seconds.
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

        ObvonoService service = retrofit.create(ObvonoService.class);
        // enqueue returns at once, and Retrofit on Android runs the callback on the main thread,
        // where logout can start an activity.
        service.validaToken(userLogado.getToken()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only 401 ends the session. Any other status, including other errors, leaves the
                // user logged in.
                if (response.code() == 401) {
                    UserLogado.logout(context, true);
                }
            }

            // A failed request, such as no network, is ignored and the token is kept.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
    }
}
