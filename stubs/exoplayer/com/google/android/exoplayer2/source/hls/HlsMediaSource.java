/* Stand-in for ExoPlayer 2.8, whose API the code calls and which is not served in that form; it is a
 * video renderer, so this one plays the timeline of HLS playlists without decoding video. */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * One HLS media playlist, one window: its length is the sum of its #EXTINF durations when the
 * playlist is closed by #EXT-X-ENDLIST, else it is live and never ends.
 */
public final class HlsMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    /** The source reports no events of its own: the handler and listener are not used. */
    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler, Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public long[] loadWindows() throws IOException {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(dataSourceFactory.createDataSource().open(uri), "UTF-8"))) {
            String line = reader.readLine();
            if (line == null || !line.trim().startsWith("#EXTM3U")) {
                throw new IOException("Not an HLS playlist: " + uri);
            }
            double seconds = 0;
            boolean ended = false;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",", 2)[0].trim());
                } else if (line.equals("#EXT-X-ENDLIST")) {
                    ended = true;
                }
            }
            return new long[] {ended ? Math.round(seconds * 1000) : LIVE};
        } catch (NumberFormatException e) {
            throw new IOException("Bad #EXTINF in " + uri, e);
        }
    }
}
