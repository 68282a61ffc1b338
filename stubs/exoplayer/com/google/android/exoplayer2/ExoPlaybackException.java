/* Stand-in for ExoPlayer 2.8, whose API the code calls and which is not served in that form; it is a
 * video renderer, so this one plays the timeline of HLS playlists without decoding video. */
package com.google.android.exoplayer2;

import java.io.IOException;

/** A playback failure; the only kind this player has is a source that could not be loaded. */
public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;

    public final int type;

    ExoPlaybackException(IOException cause) {
        super(cause);
        type = TYPE_SOURCE;
    }

    public IOException getSourceException() {
        return (IOException) getCause();
    }
}
