/*
 * Contract for the recording presenter. The view calls the load and 30-minute jump methods with a
 * camera and timestamp. In the shown implementation, returnRecordings, returnThumbs, showMessage
 * and loadingThumbs pass results and status on to the view.
 */
package br.com.obvono.android.presenter;

import android.content.Context;

import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.domain.CameraThumbs;
import br.com.obvono.android.domain.Recordings;
import br.com.obvono.android.view.recordingViewImpl;

public interface recordingPresenterImpl {

    void setView(recordingViewImpl context);

    Context getContext();

    void loadRecordings(Camera camera, long timestamp);

    void loadThumbs(Camera camera, long timestamp);

    void returnRecordings(Recordings recordings);

    void returnThumbs(CameraThumbs[] cameraThumbs);

    void showMessage(String message);

    void replay_30(Camera camera, boolean loadThumbs);

    void forward_30(Camera camera, boolean loadThumbs);

    void loadingThumbs(boolean loading);

}
