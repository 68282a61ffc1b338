/*
 * Plays HLS streams in a zoomable ExoPlayer view and reports status through a PlayerMainCallback;
 * the stream is either one live camera URL or a list of recording URLs joined into one timeline.
 * Both play methods build sources with buidMediaSouce and pass them to playMediaSource, which
 * creates the player once, prepares it and installs a new event listener. That listener swaps the
 * thumbnail, retries the last source after an error and releases the player when recordings end. A
 * view must be given through setZoomableExoPlayerView before playing, or the source is only
 * remembered. One Handler carries both the status tick and the retry, and the class can also save
 * the current frame as a JPEG under DCIM on external storage.
 */
package br.com.obvono.android.PlayerExo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.obvono.android.ZoomableExoPlayerCallback;
import br.com.obvono.android.ZoomableExoPlayerView;
import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.domain.Recordings;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Drives the player and reports its status once per RUN_TIME tick; the tick runs from construction
 * and from each play until the player is released.
 */
public class PlayerMain implements Runnable {
    private static final String TAG = "PlayerMain" ;
    /**
     * Status tick period in milliseconds.
     */
    private static final long RUN_TIME =  1000 ;
    /**
     * Delay in milliseconds between a player error and replaying lastMediaSource.
     */
    private static final long RETRY_TIME =  5000 ;
    /**
     * Set only by the recordings play method; run() indexes its entries by the player's current
     * window.
     */
    private  Recordings recordings = null ;
    private Context context;
    private Handler handler;
    private DefaultTrackSelector defaultTrackSelector = null ;
    private SimpleExoPlayer exoPlayer = null ;
    private ZoomableExoPlayerView zoomableExoPlayerView ;
    /**
     * lastMediaSource is stored even when no view is attached, so the restart runnable always
     * replays the most recent request.
     */
    private MediaSource mediaSource ,lastMediaSource;
    /**
     * Chooses the status text run() reports: the fixed live label, or a date and time computed
     * from the recording position.
     */
    private boolean isLive = true  ;
    /**
     * Guards against handling the ended state twice for one source; playMediaSource clears it.
     */
    private  boolean ended = false ;
    private  PlayerMainCallback playerCallback ;
    private  TextView textPause ;
    private  ImageView thumbImage ;
    /**
     * Wanted thumbnail visibility, applied by showThumb() whenever a thumbnail view exists.
     */
    private boolean showThumb = true ;
    /**
     * Empty means no thumbnail URL has been set, and showThumb() then leaves the view unchanged.
     */
    private  String urlThumb = "" ;
    /**
     * Kept so the next playMediaSource call can remove it from the reused player.
     */
    private Player.EventListener eventListener ;
    private final Runnable restart = new Runnable() {
        @Override
        public void run() {
            if( lastMediaSource != null)playMediaSource(lastMediaSource);
        }
    };



    /**
     * Set to the creation time in milliseconds and later changed only through setTimestampAtual;
     * no other method of this class reads it.
     */
    private Long timestampAtual ;

    public  PlayerMain( Context context) {
        this.context = context;
        handler = new Handler();
        // Starts the status tick at once, so run() keeps polling even before any player exists.
        handler.postDelayed(this, RUN_TIME);
        timestampAtual = System.currentTimeMillis();
    }

    public  void getAndSabeScreenShot(){
        try {
            // The cast assumes the view renders into a TextureView; any other surface type throws
            // here and the catch shows the failure toast.
            TextureView textureView = (TextureView) zoomableExoPlayerView.getVideoSurfaceView();
            save(textureView.getBitmap());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context,"Falha ao salvar imagem.",Toast.LENGTH_SHORT).show();
        }
    }

    public void save(Bitmap bitmap) {
        long currentLong = System.currentTimeMillis();
        Date date = new Date(currentLong);
        // The file name has one-second resolution: two captures within the same second get the
        // same name, and the second one replaces the first.
        SimpleDateFormat df2 = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateText = df2.format(date);

        try {
            String extr = Environment.getExternalStorageDirectory().toString();

            File file =  new File(Environment.getExternalStorageDirectory() , "/DCIM/MinhasCameras");
            if(!file.exists()){
                file.mkdirs();
            }
            File copia = new File(extr,"/DCIM/MinhasCameras/" + dateText + ".jpg");
            try (OutputStream outFile = new FileOutputStream(copia)) {
                if(!copia.exists()){
                    copia.mkdirs();
                }
                // Writes the frame as JPEG at quality 85 straight into the open file stream.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outFile);
                outFile.flush();
            }
            // Also registers the saved file with the MediaStore image collection, so gallery apps
            // can list it.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), copia.getAbsolutePath(), copia.getName(), copia.getName());
            Toast.makeText(context,"Imagem salva com sucesso.",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context,"Falha ao salvar imagem.",Toast.LENGTH_SHORT).show();
        }
    }

    public  void pause(){
        if( exoPlayer == null)return;
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.getPlaybackState();
    }

    public void Play(Camera camera){
        if(camera == null)return;
        isLive = true ;
        // A live camera is one HLS source built from its live URL.
        playMediaSource(buidMediaSouce(Uri.parse(camera.getLive_url())));
    }

    public void Play(Recordings recordings){
        this.recordings = recordings;
        isLive = false ;

        // Builds one HLS source per recording entry, in array order, so the player's window index
        // i matches getDATA()[i] in run().
        MediaSource[] mediaSources = new MediaSource[recordings.getDATA().length];
        for (int i = 0; i < recordings.getDATA().length ; i++) {
            mediaSources[i] = buidMediaSouce( Uri.parse(recordings.getDATA()[i].getUrl()));
        }
        // A single entry is played directly; two or more are concatenated so they play back to
        // back as one timeline.
        playMediaSource(  (mediaSources.length == 1 ) ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources));
    }

    public  void setPlayerMainCallback(PlayerMainCallback playerCallback){
        this.playerCallback = playerCallback;
    }


    public boolean isLive() {
        return isLive;
    }

    public SimpleExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    private void playMediaSource(final MediaSource mediaSource){
        lastMediaSource = mediaSource;

        // The thumbnail is first shown, then hidden, so nothing stays visible until the listener
        // reacts to a READY or ENDED state.
        mostrarThumb(true);
        mostrarThumb(false);

        ended = false ;
        // With no view attached, nothing is prepared; only lastMediaSource keeps the request.
        if( zoomableExoPlayerView == null)return;

        this.mediaSource = mediaSource ;
        // Cancels any retry still pending from an earlier error, so it cannot replace the new
        // source; the tick is removed and posted again so only one runs.
        handler.removeCallbacks(restart);
        handler.removeCallbacks(this);
        handler.postDelayed(this, RUN_TIME);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        // A new selector is built on every call, but it only takes effect the first time, when the
        // player is created on the next line.
        defaultTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        if(exoPlayer == null) exoPlayer = ExoPlayerFactory.newSimpleInstance(context, defaultTrackSelector);
        zoomableExoPlayerView.setPlayer(exoPlayer);
        // Preparing the reused player with the new source replaces whatever it was playing before.
        exoPlayer.prepare(mediaSource);
        exoPlayer.setPlayWhenReady(true);
        if( textPause != null) textPause.setVisibility(View.INVISIBLE);

        zoomableExoPlayerView.setUseController(false);

        zoomableExoPlayerView.setZoomableExoPlayerCallback(new ZoomableExoPlayerCallback() {


            @Override
            public void onClick() {
               // A tap on the video toggles between pause and play.
               pausePlay();
            }
        });

        // The player is reused, so the listener of the previous source is replaced, not added to.
        if( eventListener != null) exoPlayer.removeListener(eventListener);
        eventListener = new Player.DefaultEventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                super.onTimelineChanged(timeline, manifest, reason);
                Log.d(TAG,"onTimelineChanged");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                super.onTracksChanged(trackGroups, trackSelections);
                Log.d(TAG,"onTracksChanged");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                super.onLoadingChanged(isLoading);
                Log.d(TAG,"onLoadingChanged");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                super.onPlayerStateChanged(playWhenReady, playbackState);
                String string = "unknown" ;
                switch(playbackState) {
                    case Player.STATE_BUFFERING:
                        string = "buffering" ;
                        break ;
                    case Player.STATE_ENDED:
                        string = "ended" ;
                        // ENDED can be reported more than once for one source; only the first
                        // report shows the thumbnail and, for recordings, releases the player and
                        // fires endOfRecordings.
                        if( PlayerMain.this.ended) return;
                        PlayerMain.this.ended = true ;
                        PlayerMain.this.mostrarThumb(true);

                        if( !isLive ) {
                            releasePlayer();
                            if( PlayerMain.this.playerCallback != null)playerCallback.endOfRecordings();
                        }
                        break;
                    case Player.STATE_IDLE:
                        string = "idle" ;
                        break ;
                    case Player.STATE_READY:
                        string = "ready" ;
                        // The first ready frame hides the thumbnail that was shown while loading
                        // or after the end.
                        PlayerMain.this.mostrarThumb(false);
                        break ;
                    default:
                        break ;
                }
                // Every state change reports the current play-when-ready flag, so the UI button
                // follows both user and player changes.
                if( PlayerMain.this.playerCallback != null ) playerCallback.changeIsPlaying(PlayerMain.this.exoPlayer.getPlayWhenReady());
                Log.d(TAG,string);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                super.onRepeatModeChanged(repeatMode);
                Log.d(TAG,"onRepeatModeChanged");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                super.onShuffleModeEnabledChanged(shuffleModeEnabled);
                Log.d(TAG,"onShuffleModeEnabledChanged");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                super.onPlayerError(error);
                Log.d(TAG,"onPlayerError");

                exoPlayer.setPlayWhenReady(true);
                int state = exoPlayer.getPlaybackState();

                // Restart the last source RETRY_TIME after an error, unless the player is released
                // or plays another source first
                handler.postDelayed(restart, RETRY_TIME);

                if( PlayerMain.this.playerCallback != null ) playerCallback.changeIsPlaying(PlayerMain.this.exoPlayer.getPlayWhenReady());
            }
            @Override
            public void onPositionDiscontinuity(int reason) {
                super.onPositionDiscontinuity(reason);
                Log.d(TAG,"onPositionDiscontinuity: " + String.valueOf(reason));
            }
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                super.onPlaybackParametersChanged(playbackParameters);
                Log.d(TAG,"onPlaybackParametersChanged");
            }
            @Override
            public void onSeekProcessed() {
                super.onSeekProcessed();
                Log.d(TAG,"onSeekProcessed");
            }
        };
        exoPlayer.addListener(eventListener);
    }

    public void setImageViewThumb(ImageView thumbImage, Camera camera) {
        if( camera == null) return ;
        // An empty thumbnail URL returns before anything is stored, keeping the previous view and
        // URL.
        if( "".equals(camera.getThumb_url()) ) return;
        this.thumbImage = thumbImage;
        urlThumb = camera.getThumb_url();

        showThumb();
    }

    public void pausePlay(){
        if(  exoPlayer == null) return;

        // Toggles on the play-when-ready flag rather than on the playback state, so a buffering
        // player counts as playing.
        if (exoPlayer.getPlayWhenReady() ) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.getPlaybackState();
            if( textPause != null) textPause.setVisibility(View.VISIBLE);
        } else {
            exoPlayer.setPlayWhenReady(true);

            int state = exoPlayer.getPlaybackState();
            if( textPause != null) textPause.setVisibility(View.INVISIBLE);
        }
        if( this.playerCallback != null)playerCallback.changeIsPlaying(exoPlayer.getPlayWhenReady());
    }

    /**
     * Stops playback and its tick but keeps the player instance, so the next play call prepares it
     * again instead of creating a new one.
     */
    public void  releasePlayer() {
        // Cancels a pending retry and the status tick; playMediaSource posts the tick again.
        handler.removeCallbacks(restart);
        handler.removeCallbacks(this);
        if( playerCallback != null ) {
            isLive = true;
            // Resets the status display to the live label, because after a release no recording
            // time is shown.
            playerCallback.statusVideoPlayer("AO VIVO", "#262626", true);
        }

        if( exoPlayer != null ) {
            exoPlayer.setPlayWhenReady(false);
            if (playerCallback != null) playerCallback.changeIsPlaying(exoPlayer.getPlayWhenReady());
            // stop(true) also drops the prepared source, so the next play call starts from a fresh
            // prepare.
            exoPlayer.stop(true);
        }
    }

    private  void mostrarThumb( boolean s){
        showThumb = s ;
        showThumb();
    }

    public  void showThumbNow(){
        // Requires setImageViewThumb to have stored a view first, or thumbImage is null here.
        this.thumbImage.setVisibility(View.VISIBLE);
    }

    public static boolean isValidContextForGlide(final Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            // Glide refuses to start a load for an Activity that is destroyed or finishing, so
            // such a context is reported as invalid.
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    private  void showThumb(){

        if(this.thumbImage == null)return ;
        if( showThumb ){
            // When showing, the image is loaded and made visible only if a URL is set and the
            // context can still serve Glide; otherwise visibility is left as it was.
            if( !"".equals(urlThumb) && isValidContextForGlide(context) == true)      {
                Glide.with(context)
                        .load(urlThumb)
                        .into(this.thumbImage);
                this.thumbImage.setVisibility(View.VISIBLE);
            }
        }else{
            this.thumbImage.setVisibility(View.GONE);
        }
    }

    public  void setZoomableExoPlayerView(ZoomableExoPlayerView zoomableExoPlayerView){
        this.zoomableExoPlayerView = zoomableExoPlayerView ;

        this.zoomableExoPlayerView.setUseController(false);
        if( playerCallback != null && exoPlayer != null) playerCallback.changeIsPlaying(exoPlayer.getPlayWhenReady());
        // Re-attaches an existing player to the new view, for example after the view is recreated,
        // and reports the current play state first.
        if(exoPlayer != null) this.zoomableExoPlayerView.setPlayer(exoPlayer);
    }

    private MediaSource buidMediaSouce(Uri uri) {
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory( context, Util.getUserAgent(context, "mediaPlayerMPlayer"));
        // The two null arguments leave the source without an event handler or event listener.
        return new HlsMediaSource( uri,dataSourceFactory,null,null);
    }

    public  void setTimestampAtual(long t){
        timestampAtual = t ;
    }

    public Long getTimestampAtual() {
        return timestampAtual;
    }

    @Override
    public void run() {
        // Posted again before any check, so the loop keeps going while no player exists, until
        // releasePlayer removes it.
        handler.postDelayed(this, RUN_TIME);
        if(  exoPlayer == null) return;
        // Recording time comes from the entry's start value plus the position within the current
        // window. For example, 90000 ms into window 1 shows getDATA()[1].getIni() plus 90 seconds,
        // formatted as dd/MM/yyyy and HH:mm:ss.
        String dateText = "" , timeText ="";

        if( isLive() ){
            if( playerCallback != null ) playerCallback.statusVideoPlayer("AO VIVO","#262626",true);
        }else {
            int posWindow = exoPlayer.getCurrentWindowIndex();
            if(recordings != null && recordings.getDATA().length > 0 ) {
                long dataDate = recordings.getDATA()[posWindow].getIni() + exoPlayer.getCurrentPosition();
                Date date = new Date(dataDate);
                SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");
                dateText = df2.format(date);

                df2 = new SimpleDateFormat("HH:mm:ss");
                timeText = df2.format(date);
                // Reports the recording timestamp in a different color from the live label, with
                // the camera flag false.
                if( playerCallback != null ) playerCallback.statusVideoPlayer(dateText + " " + timeText,"#D2B12C",false);
            }
        }
    }
}
