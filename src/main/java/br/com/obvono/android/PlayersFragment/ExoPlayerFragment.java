/*
 * Hosts the ExoPlayer view for one camera and connects it to the single PlayerMain held by App.
 * When the view is created, the fragment gives that player the screen's callback, its zoomable
 * player view and the thumbnail ImageView, then starts playing the camera only if no ExoPlayer
 * exists yet.
 */
package br.com.obvono.android.PlayersFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.obvono.android.App;
import br.com.obvono.android.PlayerExo.PlayerMain;
import br.com.obvono.android.PlayerExo.PlayerMainCallback;
import br.com.obvono.android.R;
import br.com.obvono.android.ZoomableExoPlayerView;
import br.com.obvono.android.domain.Camera;

/**
 * The ExoPlayer view of PlayerActivity: hands its player view, its thumbnail and the screen's callback
 * to the player shared in App.
 */
public class ExoPlayerFragment extends Fragment {
    private Camera camera;
    private PlayerMainCallback playerMainCallback;

    public static ExoPlayerFragment newInstance(Camera camera, PlayerMainCallback playerMainCallback) {
        ExoPlayerFragment fragment = new ExoPlayerFragment();
        // Assigned directly instead of through arguments, so a fragment the system recreates has a
        // null camera and callback.
        fragment.camera = camera;
        fragment.playerMainCallback = playerMainCallback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exo_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imgPreLoading = (ImageView) view.findViewById(R.id.imgPreLoading);
        PlayerMain playerMain = ((App) getActivity().getApplication()).playerMain;
        // The callback and view are set before setImageViewThumb and Play, so the player has
        // somewhere to report to and draw on.
        playerMain.setPlayerMainCallback(playerMainCallback);
        playerMain.setZoomableExoPlayerView((ZoomableExoPlayerView) view.findViewById(R.id.exo_player_view));
        playerMain.setImageViewThumb(imgPreLoading, camera);
        // Play found no view before this one, so nothing has played yet
        if (playerMain.getExoPlayer() == null) playerMain.Play(camera);
    }
}
