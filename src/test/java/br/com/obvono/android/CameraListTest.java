/*
 * Logs in to MainActivity and waits for the camera list adapter to hold the ten cameras the
 * backend returns. It then checks row contents, status colours, the player a tap opens, and the
 * client picker that reloads the list. pickClient drives ClientsListActivity by hand: it captures
 * the intent MainActivity started, builds that activity from it, filters and taps a row, then
 * feeds a cancelled result back to MainActivity, after which the list is expected to reload for
 * the picked client.
 */
package br.com.obvono.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The camera list of the selected client and the client filter. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        TestSupport.startBackend();
        main = TestSupport.loginToMain("admin@obvono.test", "senha123").get();
        list = main.findViewById(R.id.camera_list_view);
        // The adapter is only set once the backend answers, so the test polls until it exists and
        // holds exactly 10 rows.
        TestSupport.waitUntil("the test cameras", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    private View row(ListView listView, int position) {
        // Passing null as convertView makes the adapter inflate a fresh row, so a row can be
        // inspected without the ListView laying it out.
        return listView.getAdapter().getView(position, null, listView);
    }

    private String desc(int position) {
        return ((TextView) row(list, position).findViewById(R.id.txt_camera_desc)).getText().toString();
    }

    private int statusColor(int position) {
        // getDefaultColor reads the card's background colour, which the assertions below expect to
        // follow the camera's status.
        return ((CardView) row(list, position).findViewById(R.id.card_camera_status)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void rowsShowTheCamerasAndATapOpensThePlayer() {
        assertEquals("Teste Portaria", desc(0));
        // Row 0 is expected to show the online colour and row 1 the offline_erroconexao colour.
        assertEquals(ContextCompat.getColor(main, R.color.online), statusColor(0));
        assertEquals(ContextCompat.getColor(main, R.color.offline_erroconexao), statusColor(1));

        View row = row(list, 2);
        // A click on position 2 must start PlayerActivity and leave the tapped camera, id 102, on
        // App as the one to play.
        list.performItemClick(row, 2, list.getAdapter().getItemId(2));
        Intent started = TestSupport.nextStarted(main);
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("102", ((App) main.getApplication()).getCameraPlayer().getId());
    }

    /** Opens the client list from the toolbar action, searches it and picks the only match. */
    private void pickClient(String query, String name) {
        ArrayList<View> action = new ArrayList<>();
        // The Clientes action may not be in the toolbar yet, so findViewsWithText is retried. It
        // appends to action, so the list stays empty until the view exists.
        TestSupport.waitUntil("the Clientes action", () -> {
            ((Toolbar) main.findViewById(R.id.toolbar_main)).findViewsWithText(action, "Clientes", View.FIND_VIEWS_WITH_TEXT);
            return !action.isEmpty();
        });
        action.get(0).performClick();
        Intent intent = TestSupport.nextStarted(main);
        Activity clients = Robolectric.buildActivity(ClientsListActivity.class, intent).setup().get();
        ListView clientList = clients.findViewById(R.id.client_listview);
        // All 5 client entries are listed before filtering; LoginTest shows that the admin gets
        // two extra entries ahead of its clients.
        assertEquals(5, clientList.getAdapter().getCount());

        ((SearchView) clients.findViewById(R.id.search_cliente_list)).setQuery(query, true);
        assertEquals(1, clientList.getAdapter().getCount());
        View row = row(clientList, 0);
        assertEquals(name, ((TextView) row.findViewById(R.id.txt_client_nome)).getText().toString());
        clientList.performItemClick(row, 0, 0);
        assertTrue(clients.isFinishing());
        // Robolectric does not deliver the finished picker's result by itself. A cancelled result
        // with no data is enough for the main screen to reload, so the pick itself must be kept
        // outside the result.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void pickingAClientReloadsItsCamerasOrShowsTheEmptyPanel() {
        pickClient("loja", "Loja Central");
        // The list for Loja Central is expected to shrink to 2 cameras, the first being Loja
        // Caixa.
        TestSupport.waitUntil("the cameras of Loja Central", () -> list.getAdapter().getCount() == 2 && desc(0).equals("Loja Caixa"));

        View empty = main.findViewById(R.id.relative_not_content_list);
        assertFalse(empty.isShown());
        // A client with no cameras hides the list behind the empty panel, and that panel's button
        // reopens the client picker.
        pickClient("VAZIO", "Escritório Vazio");
        TestSupport.waitUntil("the empty panel", empty::isShown);
        View button = main.findViewById(R.id.btn_selecionar_outro_filtro_list);
        assertTrue(button.isShown());
        button.performClick();
        assertEquals(ClientsListActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());

        // a server error ends the loading and keeps what is shown
        SwipeRefreshLayout refresh = main.findViewById(R.id.swiperefresh_cam_list);
        // From here every request gets HTTP 500. The spinner is on right after the pick; once it
        // stops, the empty panel of Escritório Vazio must still be shown rather than replaced.
        TestSupport.serveStatus(500);
        pickClient("loja", "Loja Central");
        assertTrue(refresh.isRefreshing());
        TestSupport.waitUntil("the end of the loading", () -> !refresh.isRefreshing());
        assertTrue(empty.isShown());
    }
}
