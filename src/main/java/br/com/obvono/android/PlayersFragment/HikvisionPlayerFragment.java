package br.com.obvono.android.PlayersFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.obvono.android.App;
import br.com.obvono.android.R;
import br.com.obvono.android.domain.Camera;

import com.hikvision.p2p.P2PPlayer;

/**
 * Live view over Hikvision P2P of a camera with a serial number; its button (onClick "hik") opens it
 * full screen.
 */
public class HikvisionPlayerFragment extends Fragment {
    private Camera camera;
    private P2PPlayer p2pPlayer;

    public static HikvisionPlayerFragment newInstance(Camera camera) {
        HikvisionPlayerFragment fragment = new HikvisionPlayerFragment();
        fragment.camera = camera;
        return fragment;
    }

    /**
     * Starts the P2P live view of the camera (serial number, p2p_password as verify code, App.p2p_token)
     * and shows in status that it plays or what is missing.
     */
    public static P2PPlayer playP2P(Camera camera, TextView status) {
        P2PPlayer player = new P2PPlayer();
        switch (player.startRealPlay(App.p2p_token, camera.getSerial_number(), camera.getP2p_password())) {
            case P2PPlayer.ERROR_NONE:
                status.setText("AO VIVO - " + camera.getDescription());
                break;
            case P2PPlayer.ERROR_NO_TOKEN:
                status.setText("Sem token P2P: não foi possível conectar à câmera.");
                break;
            case P2PPlayer.ERROR_NO_SERIAL:
                status.setText("Câmera sem número de série.");
                break;
            default:
                status.setText("Câmera sem código de verificação.");
                break;
        }
        return player;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hikvision_player, container, false);
        // one the system restores has no camera of its own; the player's camera is kept in App
        if (camera == null) camera = ((App) getActivity().getApplication()).getCameraPlayer();
        p2pPlayer = playP2P(camera, (TextView) view.findViewById(R.id.hik_status));
        return view;
    }

    @Override
    public void onDestroyView() {
        p2pPlayer.stopRealPlay();
        super.onDestroyView();
    }
}
