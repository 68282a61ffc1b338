/*
 * Tests PlayerActivity against the HLS playlists, recordings and thumbs of the local backend. open
 * logs in, waits for the camera list and the P2P token, taps a row, and builds the player from the
 * Intent that MainActivity started. Most checks read the status text, which holds "AO VIVO" when
 * live and a dd/MM/yyyy HH:mm:ss time over recordings, and the ExoPlayer that App.playerMain
 * holds. Playback and the player's timers run on the paused main looper, so until moves the clock
 * on while it polls. The tests cover going from live to recordings, playback speed, the
 * end-of-video dialog, 30-minute steps, the date picker, camera alerts, switching cameras, retries
 * of a failing stream and P2P cameras.
 */
package br.com.obvono.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.obvono.android.PlayerExo.PlayerMain;
import br.com.obvono.android.holder.ThumbHolder;

import com.google.android.exoplayer2.Player;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The player opened from the camera list, live, recorded and over P2P. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * Set by open. Each test calls open before it reads this field.
     */
    private PlayerActivity player;
    /**
     * The App of the opened player, through which the tests reach playerMain and its ExoPlayer.
     */
    private App app;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    /** Logs in as user A and taps the camera at that row of the list. */
    private void open(int row) {
        // Logs in as the admin account. The P2P token is set as part of this session.
        MainActivity main = TestSupport.loginToMain("admin@obvono.test", "senha123").get();
        ListView list = main.findViewById(R.id.camera_list_view);
        // Waits for exactly 10 rows and for App.p2p_token, because the P2P cameras need the token
        // before the player opens.
        TestSupport.waitUntil("the test cameras and the P2P token",
                () -> list.getAdapter() != null && list.getAdapter().getCount() == 10 && App.p2p_token != null);
        // Passes a real row view from the adapter, so the item click listener gets what a user's
        // tap would give it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Takes the Intent that MainActivity started after the tap and builds the player from it.
        player = Robolectric.buildActivity(PlayerActivity.class, TestSupport.nextStarted(main)).setup().get();
        app = (App) player.getApplication();
    }

    /** Like TestSupport.waitUntil, with the clock running, so the player moves on. */
    private void until(String what, BooleanSupplier cond) {
        TestSupport.waitUntil(what, () -> {
            // Each poll moves the fake clock on by 250 ms before checking. With waitUntil's limit
            // of 3000 polls, one call can run up to 750 s of player time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return cond.getAsBoolean();
        });
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private long statusTime() {
        try {
            // Parses in the default time zone, the same zone the tests use to build the times they
            // expect.
            return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(text(R.id.player_txt_ao_vivo)).getTime();
        } catch (ParseException e) {
            // -1 marks a status that is not a time, for example "AO VIVO", which lets callers tell
            // live from recordings.
            return -1;
        }
    }

    /** From live, the status first shows the recordings' time within a minute from time on. */
    private void playsRecordingsOf(long time) {
        // The status shows whole seconds, so the expected start is cut down to the second. For
        // example, 1000123456789 ms gives 1000123456000.
        long ini = time - time % 1000;
        // Waits until the status shows a time and the player is READY, so the first time read is
        // one the player is actually playing.
        until("recordings", () -> statusTime() != -1 && app.playerMain.getExoPlayer().getPlaybackState() == Player.STATE_READY);
        long shown = statusTime();
        // Allows up to one minute past the requested time for the first reading, covering playback
        // that has already moved on.
        assertTrue("recordings from " + ini + ", not " + shown, shown >= ini && shown < ini + 60000);
        // The go-live button is shown only while recordings play. playsLive checks that it is
        // hidden.
        assertTrue(player.findViewById(R.id.player_btn_aovivo).isShown());
    }

    private void playsLive() {
        until("live", () -> text(R.id.player_txt_ao_vivo).equals("AO VIVO")
                && app.playerMain.getExoPlayer().getPlaybackState() == Player.STATE_READY);
        // Requires both live mode and playWhenReady, so a live stream that sits paused fails.
        assertTrue(app.playerMain.isLive() && app.playerMain.getExoPlayer().getPlayWhenReady());
        assertFalse(player.findViewById(R.id.player_btn_aovivo).isShown());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first, the view itself before its children, and returns the first view of
        // the type, or null when there is none. The tests use it to reach the pickers inside a
        // dialog's layout.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void liveThenAThumbsRecordingsAtEachSpeedToTheirEnd() throws ParseException {
        open(0);
        assertEquals("Teste Portaria", text(R.id.player_cam_name));
        playsLive();

        RecyclerView thumbs = player.findViewById(R.id.recycle_view_player);
        // Waits until the thumb strip has an adapter and at least one laid-out child.
        until("the thumbs", () -> thumbs.getAdapter() != null && thumbs.getChildCount() > 0);
        thumbs.scrollToPosition(0);
        // RecyclerView only binds rows near the screen, so after the scroll the test waits until
        // position 0 has a holder.
        until("the oldest thumb", () -> thumbs.findViewHolderForAdapterPosition(0) != null);
        ThumbHolder thumb = (ThumbHolder) thumbs.findViewHolderForAdapterPosition(0);
        // The thumb shows only HH:mm, so the full time is rebuilt as today at that hour and
        // minute.
        Calendar at = Calendar.getInstance();
        at.setTime(new SimpleDateFormat("HH:mm").parse(thumb.timeTxt.getText().toString()));
        Calendar ts = Calendar.getInstance();
        ts.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
        ts.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
        ts.set(Calendar.SECOND, 0);
        ts.set(Calendar.MILLISECOND, 0);
        // A rebuilt time later than now must belong to yesterday. For example, at 00:10 a thumb
        // reading 23:55 becomes 23:55 of the day before.
        if (ts.getTimeInMillis() > System.currentTimeMillis()) ts.add(Calendar.DAY_OF_MONTH, -1);
        thumb.thumbBtn.performClick();
        playsRecordingsOf(ts.getTimeInMillis());
        assertTrue(player.findViewById(R.id.player_forwand_30).isEnabled());

        View speed = player.findViewById(R.id.player_txt_speed);
        // Speed starts at 1x and each tap steps 1x→2x→3x→4x and back to 1x. The seven taps check
        // the whole cycle twice and leave the player at 4x.
        for (String label : new String[]{"2x", "3x", "4x", "1x", "2x", "3x", "4x"}) {
            speed.performClick();
            assertEquals(label, text(R.id.player_txt_speed));
        }
        // Lets one second run first, so the speed change has taken hold before the first reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long before = statusTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // At 4x, 10 s of clock should move the recording time by about 40 s. The delta of 1
        // absorbs the rounding to whole seconds.
        assertEquals(40, (statusTime() - before) / 1000, 1);

        // Moves the clock a minute at a time, for at most 30 minutes, and stops as soon as a
        // dialog shows.
        for (int i = 0; i < 30 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        }
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fim do vídeo", shadowOf(end).getMessage().toString());
        // At the end of the video the speed is back at 1x and playback is paused.
        assertEquals("1x", text(R.id.player_txt_speed));
        assertFalse(app.playerMain.getExoPlayer().getPlayWhenReady());
        Object button = end.getButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button of the end dialog reads "VER AO VIVO", and tapping it returns the
        // player to live.
        assertEquals("VER AO VIVO", ((TextView) button).getText().toString());
        ((View) button).performClick();
        playsLive();

        // Only checks that Player19Activity builds and that its layout holds the seekbar thumb
        // view.
        assertNotNull(Robolectric.buildActivity(Player19Activity.class).setup().get().findViewById(R.id.seekbarthumb));
    }

    @Test
    public void pauseThirtyMinuteStepsThenTheDatePicker() {
        open(0);
        playsLive();
        // Tapping the video pauses it, and the play/pause button resumes it.
        player.findViewById(R.id.exo_player_view).performClick();
        assertFalse(app.playerMain.getExoPlayer().getPlayWhenReady());
        player.findViewById(R.id.player_img_play_pause).performClick();
        assertTrue(app.playerMain.getExoPlayer().getPlayWhenReady());
        // t0 is the timestamp of the live position. The 30-minute steps are checked against it.
        long t0 = player.getPresenter().getTimestampAtual();
        player.findViewById(R.id.player_img_replay_30).performClick();
        // Replay 30 jumps 30 minutes back from t0.
        playsRecordingsOf(t0 - 30 * 60 * 1000L);
        player.findViewById(R.id.player_forwand_30).performClick();
        // t0 was seconds ago, so the recordings from t0 soon come to their end.
        until("the end of the recordings from t0", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Another forward step from there brings the player back to live.
        player.findViewById(R.id.player_forwand_30).performClick();
        playsLive();

        player.findViewById(R.id.player_img_time).performClick();
        // Idles the looper so the picker dialog is created and shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker date = find(picker.getWindow().getDecorView(), DatePicker.class);
        // the picker reaches up to today, where the latest recordings are
        assertTrue(date.getMaxDate() > System.currentTimeMillis() - 60 * 60 * 1000L);
        date.updateDate(2025, Calendar.JUNE, 15);
        TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
        time.setHour(10);
        time.setMinute(5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected time is built in the default time zone, the same one the picker's day and
        // time are read in.
        playsRecordingsOf(new GregorianCalendar(2025, Calendar.JUNE, 15, 10, 5).getTimeInMillis());
    }

    @Test
    public void cameraAlertAndSwitchingToACameraWithoutRecordingAccess() {
        open(0);
        player.findViewById(R.id.player_send_alert).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("the alert toast", () -> "Alerta enviado com sucesso".equals(ShadowToast.getTextOfLatestToast()));

        // The first camera shows the time-picker button.
        assertTrue(player.findViewById(R.id.player_img_time).isShown());
        player.findViewById(R.id.player_relative_select_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView cameras = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.camera_list_view_player);
        // Picks row 2 of the camera list inside the player's selection dialog.
        cameras.performItemClick(cameras.getAdapter().getView(2, null, cameras), 2, 2);
        assertEquals("Teste Recepção", text(R.id.player_cam_name));
        // For this camera the thumb strip is removed from the layout (GONE), while the four
        // recording controls keep their space but are hidden (INVISIBLE).
        assertEquals(View.GONE, player.findViewById(R.id.player_thumbs_relativelayout).getVisibility());
        for (int id : new int[]{R.id.player_img_time, R.id.player_img_replay_30, R.id.player_forwand_30, R.id.player_txt_speed}) {
            assertEquals(View.INVISIBLE, player.findViewById(id).getVisibility());
        }
    }

    private long playerErrors() {
        // Counts the log entries tagged PlayerMain whose message is "onPlayerError", one for each
        // error the player reports.
        return ShadowLog.getLogsForTag("PlayerMain").stream().filter(log -> log.msg.equals("onPlayerError")).count();
    }

    /** Runs the clock for 10 s, letting the playlist loads (threads of their own) answer. */
    private static void tenSeconds() throws InterruptedException {
        // 40 steps of 250 ms make 10 s of clock. The 20 ms real sleep in each step adds up to
        // about 0.8 s of real time for the background loads to answer.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
    }

    @Test
    public void aFailingStreamIsRetriedAWhileLaterByOneListenerUntilThePlayerCloses() throws Exception {
        open(0);
        playsLive();
        player.findViewById(R.id.player_img_replay_30).performClick();
        // Waits until recordings play, which shows as the go-live button being visible.
        until("recordings", () -> player.findViewById(R.id.player_btn_aovivo).isShown());
        // With the backend stopped, every later request fails. The log is cleared first, so only
        // errors from the go-live tap on are counted.
        TestSupport.stopBackend();
        ShadowLog.clear();
        player.findViewById(R.id.player_btn_aovivo).performClick();
        tenSeconds();
        long errors = playerErrors();
        // Between 1 and 3 errors in 10 s. At least one attempt must fail, and more than three
        // would mean the retries come too fast or from more than one listener.
        assertTrue(errors + " errors in 10 s", errors >= 1 && errors <= 3);

        player.findViewById(R.id.player_back).performClick();
        // After the player closes, the log is cleared and the clock runs another 10 s, during
        // which no new error may appear.
        ShadowLog.clear();
        tenSeconds();
        assertEquals(0, playerErrors());
        Field handler = PlayerMain.class.getDeclaredField("handler");
        handler.setAccessible(true);
        // Reads PlayerMain's private handler by reflection and checks that no post of playerMain
        // itself, as the Runnable, is still pending, so no retry outlives the player.
        assertFalse(((Handler) handler.get(app.playerMain)).hasCallbacks(app.playerMain));
    }

    @Test
    public void aSerialCameraPickedWhileRecordingsPlayGoesLiveOverP2P() {
        open(0);
        playsLive();
        player.findViewById(R.id.player_img_replay_30).performClick();
        until("recordings", () -> player.findViewById(R.id.player_btn_aovivo).isShown());
        player.findViewById(R.id.player_relative_select_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView cameras = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.camera_list_view_player);
        // Picks the camera at row 3 while recordings are playing.
        cameras.performItemClick(cameras.getAdapter().getView(3, null, cameras), 3, 3);
        until("the P2P view", () -> player.findViewById(R.id.hik_status) != null);
        assertEquals("AO VIVO - Teste Hik", text(R.id.hik_status));
        // Over P2P the player counts as live, and the go-live button stays hidden.
        assertTrue(app.playerMain.isLive());
        assertFalse(player.findViewById(R.id.player_btn_aovivo).isShown());
    }

    @Test
    public void aCameraWithASerialNumberPlaysOverP2PAndSaysWhyNotWithoutAToken() {
        open(3);
        until("the P2P view", () -> player.findViewById(R.id.hik_status) != null);
        assertEquals("AO VIVO - Teste Hik", text(R.id.hik_status));

        player.findViewById(R.id.hik_btn_tela_cheia).performClick();
        // The full-screen button starts hiksivionActivity.
        Intent full = TestSupport.nextStarted(player);
        assertEquals(hiksivionActivity.class.getName(), full.getComponent().getClassName());
        // Clearing the token before that activity is built makes it show the no-token message
        // instead of connecting.
        App.p2p_token = null;
        hiksivionActivity hik = Robolectric.buildActivity(hiksivionActivity.class, full).setup().get();
        assertEquals("Sem token P2P: não foi possível conectar à câmera.",
                ((TextView) hik.findViewById(R.id.hik_status)).getText().toString());
    }
}
