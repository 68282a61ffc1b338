/*
 * Contract for loading a camera's recordings and thumbnails by timestamp.
 */
package br.com.obvono.android.model;

import br.com.obvono.android.domain.Camera;

public interface recordingModelImpl {
    void loadRecordings(Camera camera, long timestamp);

    void loadThumbs(Camera camera, long timestamp);
}
