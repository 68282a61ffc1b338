/*
 * Drives a recording-playback view around one current position, timestampAtual, held in epoch
 * milliseconds and set to the clock at construction. loadRecordings and the 30-minute jump methods
 * move that position, push it to the view, and ask the model for recordings and, if requested,
 * thumbnails. returnRecordings and returnThumbs only forward results to the view. Loads happen
 * only for cameras whose isCan_see_recordings is true. setView must run first, since getContext
 * casts the view.
 */
package br.com.obvono.android.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.obvono.android.Obvono;
import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.domain.CameraThumbs;
import br.com.obvono.android.domain.Recordings;
import br.com.obvono.android.model.RecordingModel;
import br.com.obvono.android.model.recordingModelImpl;
import br.com.obvono.android.view.recordingViewImpl;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;

public class RecordingPresenter implements recordingPresenterImpl {

    private recordingViewImpl view;
    private recordingModelImpl model;

    private long timestampAtual;

    private boolean showThumb = true;
    private String urlThumb = "";

    /**
     * Walks the source exception's cause chain, so a BehindLiveWindowException wrapped at any
     * depth counts; errors that are not of source type never do.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private Recordings recordings = null;
    private boolean isLive = true;

    private ImageView thumbImage;
    private TextView textPause;

    private void mostrarThumb(boolean show){
        showThumb = show;
        showThumb();
    }

    private boolean ended = false;
    private boolean canSeeRecording = false;

    public RecordingPresenter(){
        model = new RecordingModel(this);
        timestampAtual = System.currentTimeMillis();
    }

    /**
     * Null gives false. An Activity passes only while it is neither destroyed nor finishing, and
     * any other Context passes. An exception during the check is logged and treated as invalid.
     */
    public static boolean isValidContextForGlide(final Context context) {
        if (context == null) {
            return false;
        }
        try {
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                return !activity.isDestroyed() && !activity.isFinishing();
            }
        } catch (Exception e) {
            Obvono.Log(e);
            return false;
        }
        return true;
    }
    /**
     * Does nothing without a thumbImage. Hiding uses GONE. Showing loads urlThumb through Glide
     * and leaves visibility unchanged if the context check fails.
     */
    private void showThumb(){
        if(thumbImage != null){
            if(showThumb){
                if(urlThumb != "" && isValidContextForGlide(getContext())){ // precisa checar se o contexto é válido
                    Glide.with(getContext()).load(urlThumb).into(thumbImage);
                    thumbImage.setVisibility(View.VISIBLE);
                }
            }else{
                thumbImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setView(recordingViewImpl context) {
        view = context;
    }

    @Override
    public Context getContext() {
        // The cast fails unless the view object is itself a Context, such as an Activity.
        return (Context) view;
    }

    @Override
    public void loadRecordings(Camera camera, long time) {
        if(camera == null) return;
        // Without permission, the position and the view are left unchanged and only a message is
        // shown.
        if(camera.isCan_see_recordings()) {
            timestampAtual = time;
            view.changeTimestampAtual(time);
            timestampAtual = time;
            mostrarThumb(true);
            model.loadRecordings(camera, time);
        }else{
            showMessage("Sem permissão.");
        }
    }

    @Override
    public void loadThumbs(Camera camera, long time) {
        if(camera == null) return;
        if(camera.isCan_see_recordings()) model.loadThumbs(camera, time);
    }

    @Override
    public void returnRecordings(Recordings recordings) {
        view.returnRecordings(recordings);
    }

    @Override
    public void returnThumbs(CameraThumbs[] thumbs) {
        view.returnThumbs(thumbs);
    }

    @Override
    public void showMessage(String message) {
        view.showMessage(message);
    }

    @Override
    public void replay_30(Camera camera, boolean loadThumbs) {
        // Steps back 1,800,000 ms, so 10:00 becomes 09:30. The field moves even if loadRecordings
        // then refuses the camera, and there is no lower bound.
        timestampAtual = timestampAtual - ((1000 * 60) * 30);
        view.changeTimestampAtual(timestampAtual);
        loadRecordings(camera, timestampAtual);
        if(loadThumbs) loadThumbs(camera, timestampAtual);
    }

    @Override
    public void forward_30(Camera camera, boolean loadThumbs) {
        timestampAtual = timestampAtual + ((1000 * 60) * 30);
        // A jump past the current clock switches the view to live instead of loading. For example,
        // 09:45 plus 30 minutes with the clock at 10:00 gives 10:15, so live is shown.
        if(timestampAtual > System.currentTimeMillis()){
            view.showAovivo(camera, true);
        }else {
            view.changeTimestampAtual(timestampAtual);
            loadRecordings(camera, timestampAtual);
            if(loadThumbs) loadThumbs(camera, timestampAtual);
        }
    }

    @Override
    public void loadingThumbs(boolean loading) {
        view.loadingThumbs(loading);
    }


    public long getTimestampAtual() {
        return timestampAtual;
    }

    /**
     * Sets the position without telling the view or loading anything.
     */
    public void setTimestampAtual(long timestampAtual) {
        this.timestampAtual = timestampAtual;
    }

}
