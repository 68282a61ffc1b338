/*
 * Callback contract through which recording code delivers a Recordings result and CameraThumbs
 * arrays to its screen, along with messages, thumbnail loading state, whether a recording may be
 * seen, the current timestamp, and a camera with an ok flag through showAovivo.
 */
package br.com.obvono.android.view;

import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.domain.CameraThumbs;
import br.com.obvono.android.domain.Recordings;

public interface recordingViewImpl {
    void returnRecordings(Recordings recordings);

    void returnThumbs(CameraThumbs[] cameraThumbs);

    void showMessage(String message);

    void loadingThumbs(boolean loading);

    void canSeeRecording(boolean canSee);

    void changeTimestampAtual(long timestampAtual);

    void showAovivo(Camera camera, boolean ok);
}
