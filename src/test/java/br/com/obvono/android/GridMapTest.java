/*
 * Drives the Grade and Mapa pages of MainActivity's ViewPager after logging in and waiting for App
 * to hold the cameras. The grid test pages through ten cameras eight at a time, judging playback
 * from ExoGridFragment's private playerMains array read by reflection, and opens a camera from a
 * cell overlay. The map test asks MapFragment to reload for a picked client and then for id 0,
 * counts one coloured row per located camera, and opens a camera from the info window. uncheck
 * lets helpers that throw checked exceptions run inside waitUntil's condition.
 */
package br.com.obvono.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.obvono.android.PlayerExo.PlayerMain;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The grid of live cells and the map of the cameras with a location. */
@RunWith(RobolectricTestRunner.class)
public class GridMapTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        TestSupport.startBackend();
        controller = TestSupport.loginToMain("admin@obvono.test", "senha123");
        main = controller.get();
        pager = main.findViewById(R.id.pager_panel_main);
        TestSupport.waitUntil("the cameras", () -> ((App) main.getApplication()).getCameras() != null);
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    /**
     * Pager pages are found by type among the fragments the manager holds; a missing page fails
     * the test with the type's name.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName());
    }

    /** The grid shows no frames here, so "playing" is read from the players of its cells. */
    private boolean cellsPlay(RecyclerView grid, int count) throws Exception {
        // playerMains is private, so it is read by reflection; renaming that field in
        // ExoGridFragment breaks this helper.
        Field field = ExoGridFragment.class.getDeclaredField("playerMains");
        field.setAccessible(true);
        PlayerMain[] players = (PlayerMain[]) field.get(page(ExoGridFragment.class));
        // The child count is checked first, so a page with a different number of cells reads as
        // not yet playing. Each of the first count players must exist, be ready and be set to
        // play.
        if (grid.getChildCount() != count) return false;
        for (int i = 0; i < count; i++) {
            SimpleExoPlayer player = players[i].getExoPlayer();
            if (player == null || player.getPlaybackState() != Player.STATE_READY || !player.getPlayWhenReady()) return false;
        }
        return true;
    }

    private String cellName(RecyclerView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.txt_grid_nome)).getText().toString();
    }

    @Test
    public void gridPlaysEightCellsPagesAndOpensACamera() {
        // Index 1 is the Grade tab; without smooth scrolling the switch happens at once.
        pager.setCurrentItem(1, false);
        RecyclerView grid = main.findViewById(R.id.grid_recycle_view);
        View up = main.findViewById(R.id.img_up), down = main.findViewById(R.id.img_down);
        // Ten cameras fill the first page with 8 cells and leave 2 for the second, and up is
        // hidden on the first page.
        TestSupport.waitUntil("8 cells playing", () -> uncheck(() -> cellsPlay(grid, 8)));
        assertEquals("Teste Portaria", cellName(grid, 0));
        assertFalse(up.isShown());

        down.performClick();
        // Page two starts at the ninth camera, Teste Telhado, and shows only 2 cells; down is
        // hidden because no third page exists.
        TestSupport.waitUntil("the last 2 cells playing", () -> uncheck(() -> cellsPlay(grid, 2)));
        assertEquals("Teste Telhado", cellName(grid, 0));
        assertTrue(up.isShown());
        assertFalse(down.isShown());

        up.performClick();
        TestSupport.waitUntil("the first page again", () -> uncheck(() -> cellsPlay(grid, 8)));
        // The overlay of cell 3 on page one must open PlayerActivity with camera 103 set as the
        // one to play.
        grid.getChildAt(3).findViewById(R.id.grid_overlay).performClick();
        assertEquals(PlayerActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
        assertEquals("103", ((App) main.getApplication()).getCameraPlayer().getId());

        // with a full last page there is no next one: a swipe on it leaves the grid where it is
        page(ExoGridFragment.class).showCameras(Arrays.copyOf(((App) main.getApplication()).getCameras(), 8));
        TestSupport.waitUntil("a single page of 8", () -> uncheck(() -> cellsPlay(grid, 8)));
        page(ExoGridFragment.class).gotonextpage();
        controller.pause().resume();
        TestSupport.waitUntil("the same 8 cells after a pause", () -> uncheck(() -> cellsPlay(grid, 8)));
        assertEquals("Teste Portaria", cellName(grid, 0));
    }

    @Test
    public void mapHasAColouredRowPerLocatedCameraAndItsInfoWindowOpensIt() {
        // Index 2 is the Mapa tab.
        pager.setCurrentItem(2, false);
        // The map view is read as a plain ViewGroup: child 0 is the info window, and the first
        // child of child 1 holds the marker rows. These indexes depend on that view's layout.
        ViewGroup root = (ViewGroup) page(MapFragment.class).getChildFragmentManager().findFragmentById(R.id.mapMain).getView();
        ViewGroup infoWindow = (ViewGroup) root.getChildAt(0);
        ViewGroup rows = (ViewGroup) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
        // a client picked before the map is ready: there is no map to clear yet
        CacheApi.client_id_selected = 1L;
        page(MapFragment.class).onActivityResult(876, Activity.RESULT_CANCELED, null);
        TestSupport.waitUntil("the rows of the picked client", () -> rows.getChildCount() == 2);
        CacheApi.client_id_selected = 0L;
        page(MapFragment.class).onActivityResult(876, Activity.RESULT_CANCELED, null);
        // 9 rows from 10 cameras means that one camera has no location and gets no row.
        TestSupport.waitUntil("a row per camera with a location", () -> rows.getChildCount() == 9);

        TextView online = (TextView) rows.getChildAt(0), offline = (TextView) rows.getChildAt(1);
        assertEquals("Teste Portaria", online.getText().toString());
        int green = ((ColorDrawable) online.getBackground()).getColor();
        int red = ((ColorDrawable) offline.getBackground()).getColor();
        // The colours are compared by channel rather than by exact value: online rows must be
        // greener than red, and offline rows redder than green.
        assertTrue(Color.green(green) > Color.red(green));
        assertTrue(Color.red(red) > Color.green(red));

        // Clicking the second row, Teste Garagem, fills the info window with its name and OFFLINE
        // status; clicking the window then opens camera 101.
        offline.performClick();
        assertEquals("Teste Garagem", ((TextView) infoWindow.findViewById(R.id.txt_info_map_nome)).getText().toString());
        assertEquals("OFFLINE", ((TextView) infoWindow.findViewById(R.id.txt_info_map_status)).getText().toString());
        infoWindow.performClick();
        assertEquals(PlayerActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
        assertEquals("101", ((App) main.getApplication()).getCameraPlayer().getId());
    }

    private interface Check {
        boolean get() throws Exception;
    }

    /**
     * Wraps a checked call for a lambda that may not throw; any exception becomes an
     * AssertionError and fails the test.
     */
    private static boolean uncheck(Check check) {
        try {
            return check.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
