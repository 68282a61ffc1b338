/*
 * Declares the location presenter's calls. The view and context are set, configureGPS starts the
 * fixes, sendUserLocation sends the last fix, and showToast carries messages back to the view.
 */
package br.com.obvono.android.presenter;

import android.content.Context;

import br.com.obvono.android.view.locationViewImpl;

public interface locationPresenterImpl {
    void setView(locationViewImpl view);

    void setContext(Context context);

    Context getContext();

    void configureGPS();

    void sendUserLocation();

    void showToast(String mensagem);
}
