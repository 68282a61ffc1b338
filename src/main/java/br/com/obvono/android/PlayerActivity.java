/*
 * Shows one camera's video in a full-screen activity, either live or from recordings, through the
 * player held on the App object, which outlives the activity. onCreate reads the current camera,
 * the camera list and the saved timestamp from App, sizes the player frame and starts playback
 * only on a fresh start. RecordingPresenter loads thumbnails and recordings and answers through
 * returnThumbs, returnRecordings, changeTimestampAtual and showAovivo; CameraListPresenter
 * refreshes the camera list through showCameras. The player reports live/recorded state, play
 * state and end of recordings back through playerMainCallback. The destroyPlayer flag controls
 * whether leaving the screen releases that shared player.
 */
package br.com.obvono.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.obvono.android.PlayerExo.PlayerMainCallback;
import br.com.obvono.android.PlayersFragment.ExoPlayerFragment;
import br.com.obvono.android.PlayersFragment.HikvisionPlayerFragment;
import br.com.obvono.android.adapter.CameraAdapter;
import br.com.obvono.android.adapter.ThumbAdapter;
import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.domain.CameraThumbs;
import br.com.obvono.android.domain.Recordings;
import br.com.obvono.android.holder.CameraHolder;
import br.com.obvono.android.presenter.CameraListPresenter;
import br.com.obvono.android.presenter.RecordingPresenter;
import br.com.obvono.android.view.cameraListViewImpl;
import br.com.obvono.android.view.recordingViewImpl;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the view for both presenters, so their results reach the screen only through the
 * interface methods below.
 */
public class PlayerActivity extends AppCompatActivity implements recordingViewImpl, cameraListViewImpl {
    private static final String TAG = "PlayerActivity";

    private ImageView img_back, imgTimeStamp, sendCameraAlert;
    private TextView txtCamName, txtCamAddress, txtSpeed, txt_ao_vivo, userEmail_txt, statusCamera, progressTxtThumbs;
    private Button verAoVivo_btn;
    private RecyclerView thumbsView;
    private RecordingPresenter presenter;
    private SwitchDateTimeDialogFragment dateTimeFragment;
    private Camera camera;
    private UserLogado userLogado;
    /**
     * Index into the playback speeds used by videoSpeed: 0 to 3 for 1x to 4x.
     */
    private int speedControl;
    private ImageButton img_forward_30, img_replay_30, pausePlay;
    /**
     * True only when onCreate ran without saved state and started playback itself; it decides
     * whether PlayAoVivo must start a stream.
     */
    private boolean firstOpen;
    private CameraListPresenter listPresenter;
    /**
     * Camera list shown in the camera picker; seeded from App and replaced whenever showCameras
     * delivers a new list.
     */
    private Camera[] cameras;
    private CameraAdapter adapterThumbs;
    private android.app.AlertDialog.Builder alertDialogListcam;
    private android.app.AlertDialog alertDialog;
    private RelativeLayout relativeLayoutSelectCam, thumbsListrelativeLayout;
    private App app;
    /**
     * destroyPlayer decides whether onDestroy, back navigation and the back arrow release the
     * shared app.playerMain. It is true from onCreate, onResume and the pause/play button, and false
     * once state has been saved.
     */
    private boolean flagErro = false, destroyPlayer;
    private HikvisionPlayerFragment hikvisionPlayerFragment;
    private ExoPlayerFragment exoPlayerFragment;
    private FrameLayout frameLayoutPlayer;

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public RecordingPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Keeps the screen on and lets the activity show over the lock screen and wake the device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        app = (App) getApplication();
        firstOpen = false;
        userLogado = app.getUserLogado();
        destroyPlayer = true;
        speedControl = 0;
        cameras = app.getCameras();
        camera = app.getCameraPlayer();

        // With no camera on App the activity cannot play anything; onResume sees flagErro, shows a
        // toast and finishes.
        if (camera == null) {
            flagErro = true;
        }

        img_back = (ImageView) findViewById(R.id.player_back);
        txtCamName = (TextView) findViewById(R.id.player_cam_name);
        txtCamAddress = (TextView) findViewById(R.id.player_cam_address);
        imgTimeStamp = (ImageView) findViewById(R.id.player_img_time);
        txtSpeed = (TextView) findViewById(R.id.player_txt_speed);
        txt_ao_vivo = (TextView) findViewById(R.id.player_txt_ao_vivo);
        verAoVivo_btn = (Button) findViewById(R.id.player_btn_aovivo);
        thumbsView = (RecyclerView) findViewById(R.id.recycle_view_player);
        progressTxtThumbs = (TextView) findViewById(R.id.progress_thumb_player);
        statusCamera = (TextView) findViewById(R.id.player_status_camera);
        img_replay_30 = (ImageButton) findViewById(R.id.player_img_replay_30);
        img_forward_30 = (ImageButton) findViewById(R.id.player_forwand_30);
        pausePlay = (ImageButton) findViewById(R.id.player_img_play_pause);
        relativeLayoutSelectCam = (RelativeLayout) findViewById(R.id.player_relative_select_camera);
        thumbsListrelativeLayout = (RelativeLayout) findViewById(R.id.player_thumbs_relativelayout);
        userEmail_txt = (TextView) findViewById(R.id.player_user_email);
        sendCameraAlert = (ImageView) findViewById(R.id.player_send_alert);
        sendCameraAlert.setVisibility(View.GONE);
        frameLayoutPlayer = (FrameLayout) findViewById(R.id.my_fragment_player);


        UserLogado userLogado = app.getUserLogado();
        if (userLogado != null) {
            userEmail_txt.setText(userLogado.getEmail());
        }

        DateTimeDialogConstruct();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayoutPlayer.getLayoutParams();

        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Sizes the frame to 16:9 from the screen width, e.g. a 1080 px wide screen gives 1080 /
        // 1.77777 = 607 px.
        params.height = (int) (size.x / 1.77777); // 16:9

        if (getResources().getBoolean(R.bool.isLand)) {
            // In landscape the frame fills the screen height minus 24 dp; at density 3.0 that is
            // 72 px, so a 1080 px tall screen gives 1008.
            int px = (int) Math.ceil((24 * getResources().getDisplayMetrics().density));
            params.height = size.y - px;
        }
        // An offline camera's frame is sized again, and in landscape it takes the full height
        // without the 24 dp margin.
        if (!flagErro && !camera.getStatus().contains("ONLINE")) {
            display.getSize(size);
            params.height = (int) (size.x / 1.77777);
            if (getResources().getBoolean(R.bool.isLand)) {
                params.height = size.y;
            }
        }

        frameLayoutPlayer.setLayoutParams(params);

        updateDescriptionCamera(camera);

        listPresenter = new CameraListPresenter();
        listPresenter.setContext(this);
        listPresenter.setView(this);
        // The result arrives later through showCameras, which stores it on App and in cameras.
        listPresenter.loadCameras(false);

        // Only a fresh start resets the timestamp to now and plays; a recreated activity leaves
        // the shared player running at its current position.
        if (savedInstanceState == null) {

            if (presenter != null) {
                presenter = null;
            }
            app.playerMain.setTimestampAtual(System.currentTimeMillis());
            app.playerMain.Play(camera);

            firstOpen = true;
        }
        // A new presenter is created on every onCreate and seeded with the player's timestamp, so
        // thumbnails load around the position already playing.
        presenter = new RecordingPresenter();
        presenter.setView(this);
        presenter.setTimestampAtual(app.playerMain.getTimestampAtual());
        presenter.loadThumbs(camera, app.playerMain.getTimestampAtual());
        // Hidden until statusVideoPlayer reports a non-live state.
        verAoVivo_btn.setVisibility(View.GONE);
        setListeners();
        try {
            if (this.userLogado != null && this.userLogado.getHasCameraAlert()) {
                sendCameraAlert.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Obvono.Log(e);
        }

        //Coloca o player incluso
        hikvisionPlayerFragment = HikvisionPlayerFragment.newInstance(camera);
        exoPlayerFragment = ExoPlayerFragment.newInstance(camera, playerMainCallback);
        loadFragment(exoPlayerFragment);
        PlayAoVivo(firstOpen);

    }

    /**
     * A camera with a non-empty serial number gets the Hikvision fragment, but only while the
     * shared player reports live; when shouldPlay is true, recordings still playing are released
     * first, which puts it back on live. A camera without a serial uses ExoPlayer and is played
     * only when shouldPlay is true.
     */
    private void PlayAoVivo(boolean shouldPlay) {
        if (camera != null) {
            if (!camera.getSerial_number().isEmpty()) {
                if (shouldPlay && !app.playerMain.isLive()) app.playerMain.releasePlayer();
                if (app.playerMain.isLive()) {
                    loadFragment(hikvisionPlayerFragment);
                }
            } else {
                loadFragment(exoPlayerFragment);
                if (shouldPlay) {
                    app.playerMain.Play(camera);
                }
            }

        }
    }

    /**
     * Each call swaps whatever sits in the player frame; commit schedules the transaction rather
     * than running it at once.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.my_fragment_player, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Builds a new client with 60 second timeouts on every call and sends the alert for the
     * current camera with the logged-in user's token.
     */
    private void apiSendCameraAlert() {
        //Inicia o Processo
        OkHttpClient okHttpClient = new okhttp3.OkHttpClient().newBuilder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(ObvonoService.BASE_URL).client(okHttpClient).addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = retrofitBuilder.build();
        ObvonoService obvonoService = retrofit.create(ObvonoService.class);
        Call<CodeMsg> call = obvonoService.sendCameraAlert(camera.getId(), userLogado.getToken());
        Log.d("PlayerActivity AlertCam", call.request().toString());
        call.enqueue(new retrofit2.Callback<CodeMsg>() {
            @Override
            public void onResponse(Call<CodeMsg> call, Response<CodeMsg> response) {
                // Retrofit leaves the body null for a non-success HTTP status, which falls to the
                // generic error toast.
                CodeMsg retorno = response.body();
                if (retorno != null) {
                    // A code of 0 means success; any other code shows the message returned by the
                    // server.
                    if (retorno.getCode() == 0) {
                        Toast.makeText(PlayerActivity.this, "Alerta enviado com sucesso", Toast.LENGTH_LONG).show();
                    } else {
                        String msg = retorno.getMsg();
                        Toast.makeText(PlayerActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PlayerActivity.this, "Ops, ocorreu um erro, tente novamente mais tarde", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<CodeMsg> call, Throwable t) {
                Toast.makeText(PlayerActivity.this, "Ops, ocorreu um erro, tente novamente mais tarde", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Pauses the shared player before opening the other activity so both do not play at once.
     */
    public void hik(View view) {
        if (app.playerMain != null) {
            app.playerMain.pause();
        }
        Intent hik = new Intent(this, hiksivionActivity.class);
        startActivity(hik);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the foreground re-arms the release of the shared player that
        // onSaveInstanceState turned off.
        destroyPlayer = true;
        if (flagErro) {
            Toast.makeText(getApplicationContext(), "Ops, ocorreu um erro, tente novamente em instantes.", Toast.LENGTH_SHORT).show();
            finish();
        }
        Utils.validaToken(this);
    }

    private void setListeners() {
        sendCameraAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is repeated before show because the activity may start finishing while
                // the dialog is built.
                if (!isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(PlayerActivity.this);
                    builder.setMessage("Deseja enviar um evento de alerta para essa câmera?").setCancelable(false).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            apiSendCameraAlert();
                        }
                    }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    android.support.v7.app.AlertDialog alert = builder.create();
                    if (!isFinishing()) {
                        alert.show();
                    }
                }
            }

        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Release runs before showThumbNow, and only when destroyPlayer is set, so a
                    // recreation in progress keeps the stream; errors are swallowed so the back
                    // navigation still happens.
                    if (app.playerMain != null && destroyPlayer) {
                        app.playerMain.releasePlayer();
                        app.playerMain.showThumbNow();
                        view.invalidate();
                    }
                } catch (Exception e) {

                }
                onBackPressed();
            }
        });

        txtSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles through four speeds: from 3 a tap goes to 4, which wraps to 0 and 1x.
                speedControl++;
                if (speedControl > 3) {
                    speedControl = 0;
                }
                videoSpeed();
            }
        });

        verAoVivo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads thumbnails around the current time and restarts the live stream;
                // PlayAoVivo(true) then picks the Hikvision fragment for cameras with a serial
                // number.
                presenter.loadThumbs(camera, System.currentTimeMillis());
                try {
                    app.playerMain.Play(camera);
                } catch (Exception e) {

                }
                PlayAoVivo(true);
            }
        });

        img_forward_30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward and back is left to the presenter, which answers through
                // returnRecordings and changeTimestampAtual.
                presenter.forward_30(camera, true);
            }
        });

        img_replay_30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.replay_30(camera, true);
            }
        });

        pausePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping pause/play makes leaving the screen release the player again, even after
                // state was saved.
                destroyPlayer = true;
                app.playerMain.pausePlay();
            }
        });

        // Opens the camera picker dialog built in verOutraCamera.
        relativeLayoutSelectCam.setOnClickListener(verOutraCamera);


    }

    private void updateDescriptionCamera(Camera camera) {
        if (camera == null) return;
        // The status is matched with contains, so any status text holding ONLINE shows as online.
        if (camera.getStatus().contains("ONLINE")) {
            statusCamera.setText("ONLINE");
            statusCamera.setTextColor(getResources().getColor(R.color.online));
        } else {
            statusCamera.setText("OFFLINE");
            statusCamera.setTextColor(getResources().getColor(R.color.offline_erroconexao));
        }
        txtCamName.setText(camera.getDescription());
        if (camera.getAddress() != null && camera.getAddress().length() > 0) {
            txtCamAddress.setText(camera.getAddress());
        } else {
            txtCamAddress.setText("Endereço não cadastrado");
        }
        // The recording controls and thumbnail panel follow the camera's permission each time the
        // camera changes.
        canSeeRecording(camera.isCan_see_recordings());
    }

    /**
     * Converts a color string to HSV and keeps only the hue, since the default map marker is
     * tinted by hue alone; "#FF0000" gives hue 0.
     */
    public BitmapDescriptor getMarkerIcon(String color) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(color), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    private void DateTimeDialogConstruct() {

        // Construct SwitchDateTimePicker
        dateTimeFragment = (SwitchDateTimeDialogFragment) getSupportFragmentManager().findFragmentByTag("TAG_DATETIME_FRAGMENT");
        if (dateTimeFragment == null) {
            dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(getString(R.string.label_datetime_dialog), getString(android.R.string.ok), getString(android.R.string.cancel));
        }

        dateTimeFragment.setTimeZone(TimeZone.getDefault());
        // Init format
        final SimpleDateFormat myDateFormat = new SimpleDateFormat("d MMM yyyy HH:mm", java.util.Locale.getDefault());

        dateTimeFragment.set24HoursMode(false);
        dateTimeFragment.setHighlightAMPMSelection(false);
        // Only dates from the fixed lower bound up to the moment this method runs can be picked.
        dateTimeFragment.setMinimumDateTime(new GregorianCalendar(2015, Calendar.JANUARY, 1).getTime());
        dateTimeFragment.setMaximumDateTime(new Date());


        // Define new day and month format
        try {
            dateTimeFragment.setSimpleDateMonthAndDayFormat(new SimpleDateFormat("MMMM dd", java.util.Locale.getDefault()));
        } catch (SwitchDateTimeDialogFragment.SimpleDateMonthAndDayFormatException e) {
            Log.e(TAG, e.getMessage());
        }

        // This later call wins over the earlier set24HoursMode(false), so the picker uses 24-hour
        // time.
        dateTimeFragment.set24HoursMode(true);
        dateTimeFragment.setHighlightAMPMSelection(false);
        dateTimeFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonWithNeutralClickListener() {
            @Override
            public void onPositiveButtonClick(Date date) {
                // Picking a date loads the recording at that time in milliseconds and the
                // thumbnails around it.
                presenter.loadRecordings(camera, date.getTime());
                presenter.loadThumbs(camera, date.getTime());
            }

            @Override
            public void onNegativeButtonClick(Date date) {

            }

            @Override
            public void onNeutralButtonClick(Date date) {

            }
        });

        imgTimeStamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Prevents adding the same dialog fragment twice when the icon is tapped again
                // while it is open.
                if (!dateTimeFragment.isAdded()) {
                    dateTimeFragment.startAtCalendarView();
                    dateTimeFragment.setDefaultDateTime(calendar.getTime());
                    dateTimeFragment.show(getSupportFragmentManager(), "TAG_DATETIME_FRAGMENT");
                }
            }
        });
    }

    @Override
    public void returnThumbs(CameraThumbs[] cameraThumbs) {

        // A new horizontal layout manager and adapter are installed on every result, replacing the
        // previous list.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbsView.setLayoutManager(manager);

        ThumbAdapter thumbAdapter = new ThumbAdapter(this, cameraThumbs, new ListenerThumbClick() {
            @Override
            public void onClickImage(CameraThumbs ct) {
                // Thumbnail timestamps are in seconds and the presenter takes milliseconds, e.g.
                // 1500 becomes 1500000.
                presenter.loadRecordings(camera, ct.getTs() * 1000l);
            }
        });
        thumbsView.setAdapter(thumbAdapter);

        // An empty result hides the panel; it is shown again only by canSeeRecording.
        if (cameraThumbs.length < 1) {
            //thumbs estao vazias? esconde o painel
            thumbsListrelativeLayout.setVisibility(View.GONE);
            return;
        }

        // Scrolling happens only while the panel is visible: live shows the newest thumbnail at
        // the end, recorded playback jumps to the middle, e.g. position 5 of 10.
        if (thumbsListrelativeLayout.getVisibility() == View.VISIBLE) {
            if (app.playerMain.isLive()) {
                //move a lista para o fim pois é ao vivo
                thumbsView.scrollToPosition(cameraThumbs.length - 1);
            } else {
                //move a lista para o meio
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                calendar.setTimeInMillis(presenter.getTimestampAtual());
                int minutes = calendar.get(Calendar.MINUTE);
                thumbsView.scrollToPosition(cameraThumbs.length / 2);
            }
        }
    }

    private void videoSpeed() {
        PlaybackParameters playbackParameters = null;
        switch (speedControl) {
            case 0:
                txtSpeed.setText("1x");
                playbackParameters = new PlaybackParameters(1);
                break;
            case 1:
                txtSpeed.setText("2x");
                playbackParameters = new PlaybackParameters(2);
                break;
            case 2:
                txtSpeed.setText("3x");
                playbackParameters = new PlaybackParameters(3);
                break;
            case 3:
                txtSpeed.setText("4x");
                playbackParameters = new PlaybackParameters(4);
                break;
        }
        // The speed is applied straight to the ExoPlayer instance, whichever fragment is on
        // screen.
        app.playerMain.getExoPlayer().setPlaybackParameters(playbackParameters);
    }

    @Override
    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading(boolean show) {
    }

    @Override
    public void loadingThumbs(boolean show) {
        // Toggles the text shown while thumbnails load.
        if (show) {
            progressTxtThumbs.setVisibility(View.VISIBLE);
        } else {
            progressTxtThumbs.setVisibility(View.GONE);
        }
    }

    @Override
    public void canSeeRecording(boolean show) {
        // Hidden controls use INVISIBLE so the layout keeps their space, while the thumbnail panel
        // uses GONE and collapses.
        if (show) {
            thumbsListrelativeLayout.setVisibility(View.VISIBLE);
            imgTimeStamp.setVisibility(View.VISIBLE);
            img_replay_30.setVisibility(View.VISIBLE);
            img_forward_30.setVisibility(View.VISIBLE);
            txtSpeed.setVisibility(View.VISIBLE);
        } else {
            thumbsListrelativeLayout.setVisibility(View.GONE);
            imgTimeStamp.setVisibility(View.INVISIBLE);
            img_forward_30.setVisibility(View.INVISIBLE);
            img_replay_30.setVisibility(View.INVISIBLE);
            txtSpeed.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void returnRecordings(Recordings recordings) {

        // Recordings always play through ExoPlayer, so its fragment replaces the Hikvision one
        // before playback starts.
        loadFragment(exoPlayerFragment);
        app.playerMain.Play(recordings);
        pausePlay.setVisibility(View.VISIBLE);

    }

    @Override
    public void changeTimestampAtual(long timestampAtual) {
        // Keeps the position on the shared player so a recreated activity reads it back in
        // onCreate.
        app.playerMain.setTimestampAtual(timestampAtual);
    }

    @Override
    public void showAovivo(Camera camera, boolean ok) {
        // Going live reloads thumbnails ending at the current time before the stream starts.
        presenter.loadThumbs(camera, System.currentTimeMillis());
        app.playerMain.Play(camera);
    }

    @Override
    public void showCameras(Camera[] returnCameras) {
        // Stored on App so the next onCreate starts from the refreshed list.
        app.setCameras(returnCameras);
        cameras = returnCameras;
    }

    /**
     * Initialized with the instance, before onCreate, so it is ready when passed to
     * ExoPlayerFragment.newInstance.
     */
    PlayerMainCallback playerMainCallback = new PlayerMainCallback() {
        @Override
        public void endOfRecordings() {
            // Resets speed to 1x at the end of recordings so live playback does not start sped up.
            speedControl = 0;
            videoSpeed();

            if (!isFinishing()) {
                new AlertDialog.Builder(PlayerActivity.this).setMessage("Fim do vídeo").setCancelable(false).setPositiveButton("VER AO VIVO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        PlayAoVivo(true);
                    }
                }).show();
            }
        }

        @Override
        public void changeIsPlaying(boolean isPlaying) {
            // Shows pause while playing and play while stopped, so the icon names the action a tap
            // will perform.
            if (isPlaying) {
                pausePlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
            } else {
                pausePlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
            }
        }

        @Override
        public void statusVideoPlayer(String label, String color, boolean isAoVivo) {
            txt_ao_vivo.setText(label);
            txt_ao_vivo.setTextColor(Color.parseColor(color));
            // Live playback hides the live button and disables skipping forward; enabled state
            // changes only while the forward button is visible.
            if (isAoVivo) {
                verAoVivo_btn.setVisibility(View.GONE);
                if (img_forward_30.getVisibility() == View.VISIBLE) {
                    img_forward_30.setEnabled(false);
                }
            } else {
                verAoVivo_btn.setVisibility(View.VISIBLE);
                if (img_forward_30.getVisibility() == View.VISIBLE) {
                    img_forward_30.setEnabled(true);
                }
            }
        }

        @Override
        public void needConfigureInterface() {

        }
    };

    @Override
    protected void onDestroy() {
        try {
            // The player lives on App, so it is released here only when destroyPlayer is set;
            // after onSaveInstanceState the recreated activity keeps using it.
            if (app.playerMain != null && destroyPlayer) {
                app.playerMain.releasePlayer();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        try {
            // Asks the player to show its thumbnail only when it is being given up; failures are
            // swallowed so back navigation still completes.
            if (app.playerMain != null && destroyPlayer) {
                app.playerMain.showThumbNow();
            }
        } catch (Exception e) {

        }

        super.onBackPressed();
    }

    private View.OnClickListener verOutraCamera = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isFinishing()) {
                // The dialog and its adapter are rebuilt on each tap so the picker shows the
                // latest cameras list.
                alertDialogListcam = new android.app.AlertDialog.Builder(PlayerActivity.this);
                View dialogView = getLayoutInflater().inflate(R.layout.custon_player_listcam, null);
                alertDialogListcam.setView(dialogView);
                alertDialogListcam.setCancelable(true);
                alertDialogListcam.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog = alertDialogListcam.create();

                adapterThumbs = new CameraAdapter(PlayerActivity.this, R.layout.item_camera_list_modal, cameras);
                ListView listViewCamers = (ListView) dialogView.findViewById(R.id.camera_list_view_player);
                listViewCamers.setAdapter(adapterThumbs);
                listViewCamers.setOnItemClickListener(onItemClickListenerCam);
                alertDialog.show();
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListenerCam = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {

            CameraHolder camH = (CameraHolder) view.getTag();
            long id = camH.cameraId;
            // The camera is taken by list position; if that slot is null it is looked up on App by
            // the id stored in the row holder.
            Camera camera = adapterThumbs.getCameras()[position];

            if (camera == null) {
                camera = app.getCameraFromId(id);
            }

            if (camera == null) return;
            // Stored on App so a recreated activity opens the newly selected camera.
            app.setCameraPlayer(camera);

            // An offline camera is still selected; the toast only warns about it.
            if (!camera.getStatus().equals("ONLINE")) {
                Toast.makeText(PlayerActivity.this, "A câmera selecionada não está ONLINE", Toast.LENGTH_LONG).show();
            }

            setCamera(camera);
            updateDescriptionCamera(camera);
            // Only the Hikvision fragment is rebuilt for the new camera before PlayAoVivo(true)
            // decides which fragment and stream to use.
            hikvisionPlayerFragment = HikvisionPlayerFragment.newInstance(camera);

            app.playerMain.setImageViewThumb(null, camera);
            PlayAoVivo(true);
            // Thumbnails for the new camera load around the presenter's current timestamp rather
            // than now.
            getPresenter().loadThumbs(camera, presenter.getTimestampAtual());
            alertDialog.dismiss();
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing this flag keeps onDestroy and back navigation from releasing the player held by
        // App while the activity is only being recreated. That player outlives the activity, so a
        // recreated instance continues with it; onResume and the pause/play button set the flag back
        // to true.
        destroyPlayer = false;
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving through Home or a similar user action stops the stream and finishes the activity
        // instead of keeping it in the background.
        if (app.playerMain != null) {
            app.playerMain.releasePlayer();
        }
        finish();
        super.onUserLeaveHint();
    }
}
