/*
 * Plays one camera full screen over Hikvision P2P. onCreate keeps the screen on, hides the status
 * bar, and starts live play of the camera App holds as current, with a status TextView for
 * feedback. onDestroy stops that play.
 */
package br.com.obvono.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;

import br.com.obvono.android.PlayersFragment.HikvisionPlayerFragment;

import com.hikvision.p2p.P2PPlayer;

/**
 * The Hikvision P2P live view of the camera in App, full screen.
 */
public class hiksivionActivity extends AppCompatActivity {
    private P2PPlayer p2pPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.view_hik_live);
        // The camera comes from App, so it must be set there before this activity starts.
        p2pPlayer = HikvisionPlayerFragment.playP2P(((App) getApplication()).getCameraPlayer(), (TextView) findViewById(R.id.hik_status));
    }

    @Override
    protected void onDestroy() {
        // Live play is stopped before super.onDestroy, while the player and its views still exist.
        p2pPlayer.stopRealPlay();
        super.onDestroy();
    }
}
