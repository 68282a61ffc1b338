/* Stand-in for ExoPlayer 2.8, whose API the code calls and which is not served in that form; it is a
 * video renderer, so this one plays the timeline of HLS playlists without decoding video. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * prepare loads the source's playlists on a thread of its own (BUFFERING, then READY, or IDLE and
 * onPlayerError); while READY and playing, the position runs with SystemClock.elapsedRealtime()
 * times the speed, across the windows of the source; the end of the last closed window is ENDED.
 * Called on the main looper, and calls its listeners there.
 */
public class SimpleExoPlayer implements Player {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private float speed = 1f;
    /** Duration in ms of each window of the loaded source (MediaSource.LIVE: never ends); null when none. */
    private long[] windows;
    private int window;
    /** Position in ms within the current window, as of elapsedRealtime() == anchor. */
    private long position;
    private long anchor;
    /** Counts prepare and stop calls: a load that finishes after a newer one is dropped. */
    private int generation;

    private final Runnable windowEnd = new Runnable() {
        @Override
        public void run() {
            sync();
            int last = windows.length - 1;
            if (window == last && windows[last] != MediaSource.LIVE && position >= windows[last]) {
                setState(STATE_ENDED);
            } else {
                schedule();
            }
        }
    };

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(final MediaSource source) {
        final int loading = ++generation;
        windows = null;
        window = 0;
        position = 0;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            long[] loaded = null;
            IOException failure = null;
            try {
                loaded = source.loadWindows();
            } catch (IOException e) {
                failure = e;
            }
            final long[] result = loaded;
            final IOException error = failure;
            main.post(() -> {
                if (loading == generation) loaded(result, error);
            });
        }, "playlist-loader").start();
    }

    private void loaded(long[] result, IOException error) {
        if (error != null) {
            setState(STATE_IDLE);
            ExoPlaybackException exception = new ExoPlaybackException(error);
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerError(exception);
            }
            return;
        }
        windows = result;
        setState(result.length == 0 ? STATE_ENDED : STATE_READY);
    }

    public void stop(boolean reset) {
        generation++;
        if (reset) {
            windows = null;
            window = 0;
            position = 0;
        }
        setState(STATE_IDLE);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady == this.playWhenReady) return;
        sync();
        this.playWhenReady = playWhenReady;
        schedule();
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        if (parameters == null) parameters = new PlaybackParameters(1f);
        sync();
        speed = parameters.speed;
        schedule();
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlaybackParametersChanged(parameters);
        }
    }

    public long getCurrentPosition() {
        sync();
        return position;
    }

    public int getCurrentWindowIndex() {
        sync();
        return window;
    }

    /** Brings position and window up to now; past the end of the last closed window it stays at the end. */
    private void sync() {
        long now = SystemClock.elapsedRealtime();
        if (state == STATE_READY && playWhenReady && windows != null) {
            position += (long) ((now - anchor) * (double) speed);
            while (windows[window] != MediaSource.LIVE && position >= windows[window]) {
                if (window == windows.length - 1) {
                    position = windows[window];
                    break;
                }
                position -= windows[window++];
            }
        }
        anchor = now;
    }

    /** Wakes up when the current window is due to end, if it ends and the position runs. */
    private void schedule() {
        main.removeCallbacks(windowEnd);
        if (state == STATE_READY && playWhenReady && windows[window] != MediaSource.LIVE) {
            main.postDelayed(windowEnd, (long) Math.ceil((windows[window] - position) / (double) speed));
        }
    }

    private void setState(int state) {
        if (state == this.state) return;
        sync();
        this.state = state;
        schedule();
        notifyState();
    }

    private void notifyState() {
        boolean playWhenReady = this.playWhenReady;
        int state = this.state;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
