/* Stand-in for ExoPlayer 2.8, whose API the code calls and which is not served in that form; it is a
 * video renderer, so this one plays the timeline of HLS playlists without decoding video. */
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.util.Arrays;

/** Plays its sources one after the other: window i is source i's. */
public final class ConcatenatingMediaSource implements MediaSource {
    private final MediaSource[] sources;

    public ConcatenatingMediaSource(MediaSource... sources) {
        this.sources = sources;
    }

    @Override
    public long[] loadWindows() throws IOException {
        long[] windows = new long[0];
        for (MediaSource source : sources) {
            long[] more = source.loadWindows();
            windows = Arrays.copyOf(windows, windows.length + more.length);
            System.arraycopy(more, 0, windows, windows.length - more.length, more.length);
        }
        return windows;
    }
}
