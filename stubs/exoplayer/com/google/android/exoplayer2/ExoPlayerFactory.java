/* Stand-in for ExoPlayer 2.8, whose API the code calls and which is not served in that form; it is a
 * video renderer, so this one plays the timeline of HLS playlists without decoding video. */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    /** No tracks are decoded here, so the selector has nothing to choose from. */
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
