package br.com.obvono.android;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import br.com.obvono.android.PlayerExo.PlayerMain;
import br.com.obvono.android.SendbirdChat.utils.PreferenceUtils;
import br.com.obvono.android.domain.Camera;

import io.realm.Realm;

/**
 * The application: the logged user, the cameras last loaded and the player shared by the screens.
 */
public class App extends Application {

    /**
     * Hikvision P2P token, fetched once by MainActivity.
     */
    public static String p2p_token;
    public boolean show_alert_cameras_no_mapa = true;
    public PlayerMain playerMain;

    private UserLogado userLogado;
    private Camera[] cameras;
    private Camera cameraPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        PreferenceUtils.init(getApplicationContext());

        // MyServiceFirebasePush posts the new-version and plain notifications to this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channelAtualizacao", "Atualizações", NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        playerMain = new PlayerMain(this);
    }

    /**
     * The user of this session, else the one stored by the last login (id 1), else null.
     */
    public UserLogado getUserLogado() {
        if (userLogado == null) {
            Realm realm = Realm.getDefaultInstance();
            userLogado = realm.where(UserLogado.class).equalTo("id", 1).findFirst();
            realm.close();
        }
        return userLogado;
    }

    public void setUserLogado(UserLogado userLogado) {
        this.userLogado = userLogado;
    }

    public Camera[] getCameras() {
        return cameras;
    }

    public void setCameras(Camera[] cameras) {
        this.cameras = cameras;
    }

    public Camera getCameraPlayer() {
        return cameraPlayer;
    }

    public void setCameraPlayer(Camera cameraPlayer) {
        this.cameraPlayer = cameraPlayer;
    }

    /**
     * The cached camera whose id is that number, or null.
     */
    public Camera getCameraFromId(long id) {
        if (cameras == null) return null;
        for (Camera camera : cameras) {
            if (camera.getId().contentEquals(String.valueOf(id))) {
                return camera;
            }
        }
        return null;
    }
}
