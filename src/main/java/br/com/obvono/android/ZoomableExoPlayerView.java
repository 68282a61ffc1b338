/*
 * Extends PlayerView with pinch zoom and tap handling. Every touch goes to both a scale detector
 * and a tap detector. The scale detector scales the video surface within the 1x to 4x range. The
 * tap detector calls performClick, which notifies the callback set through
 * setZoomableExoPlayerCallback.
 */
package br.com.obvono.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * The player view of the app: a tap calls the callback, a pinch zooms the video from 1x to 4x.
 */
public class ZoomableExoPlayerView extends PlayerView {
    private ZoomableExoPlayerCallback zoomableExoPlayerCallback;
    /**
     * The zoom level is kept across gestures, so each new pinch starts from the last level and not
     * from 1x.
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;

    public ZoomableExoPlayerView(Context context) {
        this(context, null);
    }

    public ZoomableExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each step multiplies the level by the detector's factor and clamps the result.
                // For example, 3.5 × 1.5 = 5.25 is held at 4, and 1.2 × 0.5 = 0.6 is held at 1.
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 4f));
                View surface = getVideoSurfaceView();
                // Only the surface is scaled, so the player's controls keep their size.
                surface.setScaleX(scale);
                surface.setScaleY(scale);
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setZoomableExoPlayerCallback(ZoomableExoPlayerCallback zoomableExoPlayerCallback) {
        this.zoomableExoPlayerCallback = zoomableExoPlayerCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so one gesture can feed a pinch and a tap.
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so this view keeps receiving the move and up
        // events that the detectors need.
        return true;
    }

    @Override
    public boolean performClick() {
        // super.performClick runs any OnClickListener and the accessibility click event before the
        // callback runs.
        super.performClick();
        if (zoomableExoPlayerCallback != null) zoomableExoPlayerCallback.onClick();
        return true;
    }
}
