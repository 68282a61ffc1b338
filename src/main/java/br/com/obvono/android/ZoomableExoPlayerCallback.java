package br.com.obvono.android;

/**
 * Told by ZoomableExoPlayerView when the video is tapped.
 */
public interface ZoomableExoPlayerCallback {
    void onClick();
}
