/*
 * Shows a camera's live video or its recordings through the player held by App (app.playerMain),
 * with a thumbnail strip, skip buttons, a speed control and a date-time picker for jumping back in
 * time. onCreate reads the selected camera and the camera list from App, hands the player its
 * callback and view, starts live playback, and asks a RecordingPresenter for thumbnails. That
 * presenter answers through returnThumbs, returnRecordings, canSeeRecording, changeTimestampAtual
 * and showAovivo, while a CameraListPresenter refreshes the camera picker through showCameras. The
 * player pushes its state back through playerMainCallback. The destroyPlayer flag, shared by the
 * back button, onBackPressed, onDestroy and onSaveInstanceState, decides whether leaving this
 * screen releases the shared player.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.obvono.android.PlayerExo.PlayerMainCallback;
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
 * Implements both presenter view interfaces, so the recording presenter and the camera list
 * presenter call back into this same screen.
 */
public class PlayerActivityBKP extends AppCompatActivity implements recordingViewImpl, cameraListViewImpl {


    private static final String TAG = "PlayerActivity";
    //Exo Player
    private ZoomableExoPlayerView zoomableExoPlayerView;
    private ImageButton btnMicHik;
    private ImageView img_back;
    private TextView txt_pause;
    private TextView txtCamName;
    private TextView txtCamAddress;
    private ImageView imgTimeStamp;
    private TextView txtSpeed;
    private TextView txt_ao_vivo;
    private Button verAoVivo_btn;
    private RecyclerView thumbsView;
    private TextView progressTxtThumbs;
    private TextView statusCamera;
    private ImageButton img_replay_30;
    private ImageButton img_forward_30;
    private ImageButton pausePlay;
    private RelativeLayout relativeLayoutSelectCam;
    private RelativeLayout thumbsListrelativeLayout;
    private SwitchDateTimeDialogFragment dateTimeFragment;
    /**
     * Index into the speed table in videoSpeed: 0 is 1x through 3 is 4x. Speed taps advance it and
     * wrap from 3 to 0, and endOfRecordings resets it to 0.
     */
    private int speedControl;
    private App app;
    private Camera camera;
    private UserLogado userLogado;
    private RecordingPresenter presenter;
    /**
     * Backs the camera picker dialog. It is first read from App in onCreate and then replaced
     * whenever showCameras delivers a fresh list.
     */
    private Camera[] cameras;
    private CameraAdapter adapterThumbs;
    private CameraListPresenter listPresenter;
    private AlertDialog alertDialog;
    private android.app.AlertDialog.Builder alertDialogListcam;
    private ImageView imgPreLoading;
    private TextView userEmail_txt;
    private boolean destroyPlayer;
    /**
     * Set in onCreate when App has no camera to play. It stops onCreate from reading the status of
     * a null camera, and onResume then shows an error and finishes.
     */
    private boolean flagErro = false;
    private ImageView sendCameraAlert;
    /**
     * Registered on app.playerMain in onCreate before any Play call, so the player's state changes
     * reach this screen's views.
     */
    PlayerMainCallback playerMainCallback = new PlayerMainCallback() {
        @Override
        public void needConfigureInterface() {

        }

        // Speed is reset to 1x first, so the live stream that follows does not keep a recording's
        // faster rate.
        @Override
        public void endOfRecordings() {
            speedControl = 0;
            videoSpeed();
            // A dialog cannot be shown on a finishing activity, so in that case live playback
            // resumes directly. Otherwise the non-cancelable dialog's only button does the same.
            if (!isFinishing()) {
                new AlertDialog.Builder(PlayerActivityBKP.this).setMessage("Fim do vídeo").setCancelable(false).setPositiveButton("VER AO VIVO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        app.playerMain.Play(camera);

                    }

                }).show();
            } else {
                app.playerMain.Play(camera);
            }
        }

        @Override
        public void changeIsPlaying(boolean isPlaying) {

            // The icon shows pause while video plays and play while it is stopped, matching what a
            // tap on pausePlay will do.
            if (isPlaying == true) {
                pausePlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
            } else {
                pausePlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
            }
        }

        // color must be a string Color.parseColor accepts, such as "#RRGGBB", or it throws
        // IllegalArgumentException. At live there is nothing ahead to skip to, so forward-30 is
        // disabled and the go-live button hidden. The enabled state is only changed while the
        // button is visible, which canSeeRecording controls.
        @Override
        public void statusVideoPlayer(String type, String color, boolean isLive) {
            txt_ao_vivo.setText(type);
            txt_ao_vivo.setTextColor(Color.parseColor(color));
            if (isLive) {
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
    };
    /**
     * Builds a new dialog on each tap from the current cameras field. It also assigns
     * adapterThumbs and alertDialog, which onItemClickListenerCam reads, so that listener depends
     * on this having run.
     */
    private View.OnClickListener verOutraCamera = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isFinishing()) {
                alertDialogListcam = new android.app.AlertDialog.Builder(PlayerActivityBKP.this);
                final View dialogView = getLayoutInflater().inflate(R.layout.custon_player_listcam, null);
                alertDialogListcam.setView(dialogView);
                alertDialogListcam.setCancelable(true);

                alertDialogListcam.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog = alertDialogListcam.create();
                adapterThumbs = new CameraAdapter(PlayerActivityBKP.this, R.layout.item_camera_list_modal, cameras);
                final ListView listview = (ListView) dialogView.findViewById(R.id.camera_list_view_player);
                listview.setAdapter(adapterThumbs);
                listview.setOnItemClickListener(onItemClickListenerCam);
                alertDialog.show();
            }
        }
    };
    private AdapterView.OnItemClickListener onItemClickListenerCam = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // The tag cast assumes CameraAdapter rows carry a CameraHolder. The id is only used
            // when the adapter has no Camera at that position.
            long id = ((CameraHolder) view.getTag()).cameraId;
            Camera camera = adapterThumbs.getCameras()[i];

            if (camera == null) {
                camera = app.getCameraFromId(id);
            }

            // When neither the adapter nor App can resolve the camera, nothing changes and the
            // picker stays open.
            if (camera == null) {
                return;
            }

            // Stores the choice in App, which onCreate reads back through getCameraPlayer if the
            // activity is recreated.
            app.setCameraPlayer(camera);

            // An offline camera is still played; the user only gets a warning. This check needs an
            // exact "ONLINE", unlike the contains test in updateDescriptionCamera.
            if (!camera.getStatus().equals("ONLINE")) {
                Toast.makeText(PlayerActivityBKP.this, "A câmera selecionada não está ONLINE", Toast.LENGTH_LONG).show();
            }

            // The field is switched before the header, preview and playback are updated, because
            // later taps on the skip and live buttons read this field.
            setCamera(camera);

            updateDescriptionCamera(camera);

            app.playerMain.setImageViewThumb(imgPreLoading, camera);
            app.playerMain.Play(camera);
            // Thumbnails for the new camera are requested at the presenter's current timestamp
            // rather than at now, keeping the strip near the same moment.
            getPresenter().loadThumbs(camera, presenter.getTimestampAtual());

            alertDialog.dismiss();
        }
    };

    /**
     * Replaces the camera that the listeners and presenter calls in this activity act on. Header
     * text and playback are not refreshed here.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * Returns null until onCreate has created the presenter.
     */
    public RecordingPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Keeps the screen on and lets this screen turn the display on and appear over the lock
        // screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Get Globals
        app = (App) this.getApplication();
        userLogado = app.getUserLogado();
        destroyPlayer = true;
        speedControl = 0;
        cameras = app.getCameras();
        camera = app.getCameraPlayer();

        // No early return follows, so the code below must tolerate a null camera. The status check
        // guards on this flag, and updateDescriptionCamera has its own null check.
        if (camera == null) {
            flagErro = true;
        }

        // bindView Xml
        imgPreLoading = (ImageView) findViewById(R.id.imgPreLoading);
        zoomableExoPlayerView = (ZoomableExoPlayerView) findViewById(R.id.player_exo_view);
        btnMicHik = (ImageButton) findViewById(R.id.player_btn_mic_hik);

        img_back = (ImageView) findViewById(R.id.player_back);
        txt_pause = (TextView) findViewById(R.id.player_txt_pause);
        txt_pause.setVisibility(View.GONE);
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


        // This local shadows the field but holds the same value from App.
        UserLogado userLogado = app.getUserLogado();

        if (userLogado != null) {
            userEmail_txt.setText(userLogado.getEmail());
        }



        // Must run after imgTimeStamp is bound, because it attaches that view's click listener.
        DateTimeDialogConstruct();
        app.playerMain.setPlayerMainCallback(playerMainCallback);
        app.playerMain.setZoomableExoPlayerView(zoomableExoPlayerView);
        app.playerMain.setImageViewThumb(imgPreLoading, camera);




        // The cast assumes the player view sits in a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams) zoomableExoPlayerView.getLayoutParams();
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);



        // Only a camera whose status lacks "ONLINE" gets a fixed height: a third of the screen in
        // portrait, full height when R.bool.isLand is true. On a 1920-pixel-tall screen that is
        // 1920 / 3 = 640 pixels in portrait. Other cameras keep WRAP_CONTENT.
        if (!flagErro && !camera.getStatus().contains("ONLINE")) {
            display.getSize(size);
            layoutParams.height = (size.y / 3);

            if(getResources().getBoolean(R.bool.isLand)) {
                layoutParams.height = (size.y);
            }

        }

        zoomableExoPlayerView.setLayoutParams(layoutParams);

        updateDescriptionCamera(camera);

        listPresenter = new CameraListPresenter();
        listPresenter.setContext(this);
        listPresenter.setView(this);
        // The camera list comes back through showCameras, which updates both App and the picker's
        // source.
        listPresenter.loadCameras(false);



        // Playback is only started on a fresh launch. After recreation the player kept in App is
        // reused, because onSaveInstanceState cleared destroyPlayer so the old instance's
        // onDestroy did not release it.
        if (savedInstanceState == null) {
            if (presenter != null) {
                presenter = null;
                long timestamp = System.currentTimeMillis();
                app.playerMain.setTimestampAtual(timestamp);
            }
            app.playerMain.Play(camera);

        }

        // The presenter is created after Play and takes the player's timestamp, so the thumbnails
        // match the moment the player is at, including after a rotation.
        presenter = new RecordingPresenter();
        presenter.setView(this);
        presenter.setTimestampAtual(app.playerMain.getTimestampAtual());
        presenter.loadThumbs(camera, app.playerMain.getTimestampAtual());

        // Hidden at start; statusVideoPlayer shows it once the player reports non-live playback.
        verAoVivo_btn.setVisibility(View.GONE);
        setListeners();

        btnMicHik.setVisibility(View.GONE);
        // The mic button appears only for a camera with a non-empty serial number.
        if (camera != null && !camera.getSerial_number().isEmpty()) {
            btnMicHik.setVisibility(View.VISIBLE);
        }

        // Any exception from reading the user's alert flag is logged, and the alert button stays
        // hidden.
        try {
            if (this.userLogado != null && this.userLogado.getHasCameraAlert()) {
                sendCameraAlert.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Obvono.Log(e);
        }




        Fragment fragment = HikvisionPlayerFragment.newInstance(camera);
        // replace rather than add, so on recreation the restored fragment in my_fragment_player is
        // swapped out instead of stacked. No back stack entry is added, so back leaves the
        // activity.
        loadFragment(fragment);
    }




    /**
     * No-op: this screen shows no general loading indicator.
     */
    @Override
    public void showLoading(boolean isShow) {

    }

    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.my_fragment_player, fragment);
        transaction.commit();
    }



    /**
     * Builds a new OkHttp client with 60-second timeouts and a Retrofit service on each call, then
     * sends the current camera's id with the user's token. A body with code 0 is success, any
     * other code shows the server's message, and a missing body or a network failure shows a
     * generic error. Retrofit delivers these callbacks on the main thread on Android, so the
     * Toasts can be shown directly.
     */
    private void apiSendCameraAlert() {

        OkHttpClient httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://app.camservice.example/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ObvonoService service = retrofit.create(ObvonoService.class);
        Call<CodeMsg> retrofitDevice = service.sendCameraAlert(camera.getId(), userLogado.getToken());

        // Logs only the request line (method and URL), not the response.
        Log.d("PlayerActivity AlertCam", retrofitDevice.request().toString());

        retrofitDevice.enqueue(new retrofit2.Callback<CodeMsg>() {
            @Override
            public void onResponse(Call<CodeMsg> call, Response<CodeMsg> response) {
                CodeMsg codeMsg = response.body();
                if (codeMsg != null) {
                    if (codeMsg.getCode() == 0) {
                        Toast.makeText(PlayerActivityBKP.this, "Alerta enviado com sucesso", Toast.LENGTH_LONG).show();
                    } else {
                        String msg = codeMsg.getMsg();
                        Toast.makeText(PlayerActivityBKP.this, msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PlayerActivityBKP.this, "Ops, ocorreu um erro, tente novamente mais tarde", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<CodeMsg> call, Throwable t) {
                Toast.makeText(PlayerActivityBKP.this, "Ops, ocorreu um erro, tente novamente mais tarde", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Pauses the shared player before opening hiksivionActivity so two screens do not play at
     * once. Going to the background triggers onSaveInstanceState, so destroyPlayer is false if
     * this activity is destroyed while hidden.
     */
    public void hik(View view) {
        if (app.playerMain != null) {
            app.playerMain.pause();
        }

        Intent it = new Intent(this, hiksivionActivity.class);
        startActivity(it);

    }

    /**
     * destroyPlayer is set back to true after any state save, so leaving from here releases the
     * player again. Utils.validaToken still runs when finish has just been requested.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
            public void onClick(View view) {
                // isFinishing is checked again before show, because a dialog shown on a finishing
                // activity throws a window error.
                if (!isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(PlayerActivityBKP.this);
                    builder.setMessage("Deseja enviar um evento de alerta para essa câmera?")
                            .setCancelable(false)
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    apiSendCameraAlert();
                                }
                            })
                            .setNegativeButton("Não", new DialogInterface.OnClickListener() {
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

        // The player is released and its thumbnail shown before the activity goes back. Exceptions
        // are swallowed so onBackPressed is always reached, and it calls showThumbNow again under
        // the same condition.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (app.playerMain != null && destroyPlayer) {
                        app.playerMain.releasePlayer();
                        app.playerMain.showThumbNow();
                        view.invalidate();
                    }
                } catch (Exception ex) {

                }
                onBackPressed();
            }
        });

        txtSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles 0, 1, 2, 3, 0: at 4x (3) one tap goes to 4, which wraps to 0, giving 1x.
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
                // Thumbnails are reloaded around the current time before live playback starts, so
                // the strip matches the live view.
                presenter.loadThumbs(camera, System.currentTimeMillis());
                app.playerMain.Play(camera);

            }
        });

        img_forward_30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
                // Sets destroyPlayer back to true before toggling, like onResume.
                destroyPlayer = true;
                app.playerMain.pausePlay();
            }
        });

        relativeLayoutSelectCam.setOnClickListener(verOutraCamera);

    }

    /**
     * Returns without change for a null camera. Any status containing "ONLINE" counts as online; a
     * null status would throw. An address that is null or empty shows the "not registered" text
     * instead.
     */
    private void updateDescriptionCamera(Camera camera) {
        if (camera == null) {
            return;
        }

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
    }

    /**
     * Uses only the hue of the colour for the default map marker: "#FF0000" gives hue 0, a red
     * marker, and "#00FF00" gives hue 120, a green one. An unparsable string throws
     * IllegalArgumentException.
     */
    public BitmapDescriptor getMarkerIcon(String color) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(color), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    /**
     * Reuses the picker fragment found by tag so that, after recreation, the restored dialog gets
     * its settings and listener again instead of a second copy being made.
     */
    private void DateTimeDialogConstruct() {
        // Construct DateTimeDialogFragment
        dateTimeFragment = (SwitchDateTimeDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("TAG_DATETIME_FRAGMENT");
        if (dateTimeFragment == null) {
            dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(
                    getString(R.string.label_datetime_dialog),
                    getString(android.R.string.ok),
                    getString(android.R.string.cancel)
            );
        }
        // Set timezone
        dateTimeFragment.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        // Init format
        final SimpleDateFormat myDateFormat = new SimpleDateFormat("d MMM yyyy HH:mm", java.util.Locale.getDefault());
        // Assign unmodifiable values
        dateTimeFragment.set24HoursMode(false);
        dateTimeFragment.setHighlightAMPMSelection(false);
        // The picker only allows dates from 1 January 2015 to now.
        dateTimeFragment.setMinimumDateTime(new GregorianCalendar(2015, Calendar.JANUARY, 1).getTime());
        // The upper bound is fixed at the moment this runs, so times after the activity was
        // created cannot be picked while it stays open.
        dateTimeFragment.setMaximumDateTime(new Date());
        // Define new day and month format
        try {
            dateTimeFragment.setSimpleDateMonthAndDayFormat(new SimpleDateFormat("MMMM dd", Locale.getDefault()));
        } catch (SwitchDateTimeDialogFragment.SimpleDateMonthAndDayFormatException e) {
            Log.e("PlayerActivity", e.getMessage());
        }
        // This later call overrides the earlier set24HoursMode(false), so the picker runs in
        // 24-hour mode.
        dateTimeFragment.set24HoursMode(true);
        dateTimeFragment.setHighlightAMPMSelection(false);



         // On OK the chosen instant, in epoch milliseconds, drives both the recording and the
         // thumbnail request. Cancel and the neutral button do nothing.
         dateTimeFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonWithNeutralClickListener() {
            @Override
            public void onPositiveButtonClick(Date date) {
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
            public void onClick(View view) {
                // The picker opens at the current time. The isAdded check stops a double tap from
                // showing the fragment twice, which would throw.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Sao_Paulo"));
                calendar.setTimeInMillis(System.currentTimeMillis());
                if (!dateTimeFragment.isAdded()) {
                    // Show
                    dateTimeFragment.startAtCalendarView();
                    dateTimeFragment.setDefaultDateTime(calendar.getTime());
                    dateTimeFragment.show(getSupportFragmentManager(), "TAG_DATETIME_FRAGMENT");
                }


            }
        });
    }

    /**
     * Builds a new horizontal layout manager and adapter on every result, so the old list is
     * replaced rather than merged.
     */
    @Override
    public void returnThumbs(CameraThumbs[] cameraThumbs) {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbsView.setLayoutManager(linearLayoutManager);

        ThumbAdapter adapter = new ThumbAdapter(this, cameraThumbs, new ListenerThumbClick() {
            @Override
            public void onClickImage(CameraThumbs cameraThumbs) {
                // Thumbnail timestamps are in seconds and the presenter takes milliseconds: ts
                // 1500000000 becomes 1500000000000.
                presenter.loadRecordings(camera, cameraThumbs.getTs() * 1000L);
            }



        });
        thumbsView.setAdapter(adapter);

        // An empty result hides the strip, and it stays hidden until canSeeRecording shows it
        // again.
        if (cameraThumbs.length < 1) {

            thumbsListrelativeLayout.setVisibility(View.GONE);
        } else {

            // Scrolls only when the strip is visible. Live playback jumps to the last item;
            // otherwise it goes to the middle, so 9 thumbnails scroll to index 4.
            if (thumbsListrelativeLayout.getVisibility() == View.VISIBLE) {
                if (app.playerMain.isLive()) {
                    thumbsView.scrollToPosition(cameraThumbs.length - 1);

                } else {

                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Sao_Paulo"));
                    calendar.setTimeInMillis(presenter.getTimestampAtual());
                    int min = calendar.get(Calendar.MINUTE);

                    thumbsView.scrollToPosition(cameraThumbs.length / 2);
                }
            }

        }

    }

    /**
     * Maps speedControl 0 to 3 onto playback speeds 1x to 4x and sets the label. Callers only ever
     * store values in that range. The speed is applied straight to the ExoPlayer inside
     * app.playerMain.
     */
    private void videoSpeed() {

        PlaybackParameters playbackParameters = null;

        switch (speedControl) {
            case (0):
                txtSpeed.setText("1x");
                playbackParameters = new PlaybackParameters(1);
                break;
            case (1):
                txtSpeed.setText("2x");
                playbackParameters = new PlaybackParameters(2);
                break;
            case (2):
                txtSpeed.setText("3x");
                playbackParameters = new PlaybackParameters(3);
                break;
            case (3):
                txtSpeed.setText("4x");
                playbackParameters = new PlaybackParameters(4);
                break;
        }

        final PlaybackParameters playbackParametersFinal = playbackParameters;
        app.playerMain.getExoPlayer().setPlaybackParameters(playbackParametersFinal);

    }

    @Override
    public void showMessage(String message) {

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the thumbnail progress text while the presenter is loading and removes it from the
     * layout when done.
     */
    @Override
    public void loadingThumbs(boolean enabled) {
        if (enabled) {
            progressTxtThumbs.setVisibility(View.VISIBLE);
        } else {
            progressTxtThumbs.setVisibility(View.GONE);
        }
    }

    /**
     * The strip is set to GONE, but the other controls go INVISIBLE, so they keep their space and
     * the header layout does not shift.
     */
    @Override
    public void canSeeRecording(boolean canSeeRecording) {
        if (canSeeRecording) {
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

    /**
     * Passes the presenter's recordings to the player's Play overload for recordings, moving
     * playback out of live mode.
     */
    @Override
    public void returnRecordings(Recordings recordings) {

        app.playerMain.Play(recordings);
    }

    /**
     * The timestamp is kept on the shared player, which outlives this activity; onCreate reads it
     * back after a recreation.
     */
    @Override
    public void changeTimestampAtual(long time) {
        app.playerMain.setTimestampAtual(time);
    }

    /**
     * Uses the camera passed by the presenter rather than the field, then does what the go-live
     * button does: thumbnails around now, then live playback.
     */
    @Override
    public void showAovivo(Camera camera, boolean toLiveVideo) {

        presenter.loadThumbs(camera, System.currentTimeMillis());
        app.playerMain.Play(camera);
    }

    /**
     * Replaces the list without reopening the picker, so an already open dialog keeps the rows it
     * was built with.
     */
    @Override
    public void showCameras(Camera[] cameras) {
        // The list is stored on App and in the cameras field that the camera picker reads.
        app.setCameras(cameras);
        this.cameras = cameras;
    }

    /**
     * The player is released only when destroyPlayer is true, so a teardown after a state save
     * leaves it running for the next instance. Exceptions are swallowed so super.onDestroy always
     * runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (app.playerMain != null && destroyPlayer) {
                app.playerMain.releasePlayer();
            }
        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    /**
     * While destroyPlayer is true the player shows its thumbnail before the activity closes;
     * errors there never block the back navigation.
     */
    @Override
    public void onBackPressed() {
        try {
            if (app.playerMain != null && destroyPlayer) {
                app.playerMain.showThumbNow();

            }
        } catch (Exception ex) {
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cleared here so that an onDestroy caused by a configuration change or by the system
        // keeps the player held by App alive. onBackPressed also skips showThumbNow while this is
        // false. onCreate, onResume and the play/pause button set it back to true.
        destroyPlayer = false;
    }
}
