/* Stand-in for ExoPlayer 2.8, whose API the code calls and which is not served in that form; it is a
 * video renderer, so this one plays the timeline of HLS playlists without decoding video. */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    /** Duration of a window that never ends (a live playlist). */
    long LIVE = -1;

    /**
     * This stand-in's own way in: loads the source's playlists (blocking, off the main thread) and
     * returns the duration in ms of each of its windows, in play order, or LIVE.
     */
    long[] loadWindows() throws IOException;
}
