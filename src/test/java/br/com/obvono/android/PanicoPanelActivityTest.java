/*
 * Tests the panic panel against the local backend that TestSupport starts. Each test logs in
 * through the launcher and opens PanicoPanelActivity from the intent of a drawer item of
 * MainActivity. Answers come over HTTP on other threads, so every check first waits until a list
 * adapter holds an exact number of rows. setUp gives each test fresh static state and fresh
 * backend data, so e-mails and alerts from one test never reach the next. tearDown frees the port
 * for the next test.
 */
package br.com.obvono.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The panic panel, from the drawer of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PanicoPanelActivityTest {

    /**
     * Runs before each test, so each test starts with an empty cache, no P2P token and the
     * backend's data as loaded on start.
     */
    @Before
    public void setUp() {
        TestSupport.resetStatics();
        TestSupport.startBackend();
        // Grants the location permission to the whole application up front, so the app's location
        // reads are allowed without a runtime permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Stops the backend so the next test's startBackend can bind the same port.
        TestSupport.stopBackend();
    }

    static PanicoPanelActivity openPanel(MainActivity main) {
        // drawerItem gives the Intent that the drawer item would start, and setup() takes the
        // activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(PanicoPanelActivity.class, MainActivityTest.drawerItem(main, R.id.nav_alert_panic)).setup().get();
    }

    static ListView loaded(PanicoPanelActivity panel, int id, int count) {
        ListView list = panel.findViewById(id);
        // Waits for an exact count, not just for an adapter, so the list is known to hold the
        // answer that follows an add or a delete. For example, after a second add it waits for 2
        // rows rather than reading the list while it still shows 1.
        TestSupport.waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    static void addEmail(PanicoPanelActivity panel, String email) {
        ((EditText) panel.findViewById(R.id.panico_txt_email)).setText(email);
        // The click sends the typed address, but the list changes only once the request returns,
        // so callers follow this with loaded(...).
        panel.findViewById(R.id.panico_btn_adicionar).performClick();
    }

    @Test
    public void emailsAddedAndDeletedAreWhomThePanicReaches() {
        MainActivity main = TestSupport.loginToMain(MainActivityTest.B, MainActivityTest.SENHA).get();
        PanicoPanelActivity panel = openPanel(main);
        // Waits for the first load, which for user B holds no e-mails.
        loaded(panel, R.id.panico_list_emails, 0);
        addEmail(panel, "um@obvono.test");
        loaded(panel, R.id.panico_list_emails, 1);
        addEmail(panel, "dois@obvono.test");
        ListView emails = loaded(panel, R.id.panico_list_emails, 2);
        // The later address is at index 1, so the list keeps the order in which the addresses were
        // added.
        assertEquals("dois@obvono.test", emails.getAdapter().getItem(1));

        // Differs only in case from an address already on the list, and the backend compares
        // addresses ignoring case. The refusal comes back as a toast and the row count stays at 2.
        addEmail(panel, "DOIS@obvono.test");
        TestSupport.waitUntil("the refusal", () -> ShadowToast.showedToast("E-mail já cadastrado"));
        assertEquals(2, emails.getAdapter().getCount());

        // Holding the panic button for 1100 ms sends the alert. The toast's count of 2 is the
        // number of panic e-mails the backend holds for the user.
        MainActivityTest.hold(main.findViewById(R.id.fab_panic), 1100);
        TestSupport.waitUntil("the panic toast", () -> ShadowToast.showedToast("Alerta de pânico enviado com sucesso para 2 pessoa(s)."));

        // Tapping row 0 opens a confirmation dialog, and its positive button deletes that address.
        // The address left moves up to index 0.
        emails.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        emails = loaded(panel, R.id.panico_list_emails, 1);
        assertEquals("dois@obvono.test", emails.getAdapter().getItem(0));
    }

    @Test
    public void alertsSentAndReceivedAreListedAndCleared() {
        MainActivity main = TestSupport.loginToMain(MainActivityTest.A, MainActivityTest.SENHA).get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.5);
        fix.setLongitude(-46.6);
        fix.setTime(System.currentTimeMillis());
        // Feeds the GPS fix to the shadow LocationManager, so the panic sent next carries these
        // coordinates, as the "Local:" line of the sent list shows.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        MainActivityTest.hold(main.findViewById(R.id.fab_panic), 1100);
        // User A has one panic e-mail, so the toast counts 1 person.
        TestSupport.waitUntil("the panic toast", () -> ShadowToast.showedToast("Alerta de pânico enviado com sucesso para 1 pessoa(s)."));
        PanicoPanelActivity panel = openPanel(main);
        ListView enviados = loaded(panel, R.id.panico_list_enviados, 1);
        assertTrue(((String) enviados.getAdapter().getItem(0)).contains("Local: -23.5, -46.6"));
        panel.findViewById(R.id.panico_btn_limpar_enviados).performClick();
        loaded(panel, R.id.panico_list_enviados, 0);
        // The exit item of the drawer leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), MainActivityTest.drawerItem(main, R.id.nav_exit).getComponent().getClassName());

        // User B logs in against the same backend, whose received list already holds A's alert,
        // because the backend copies each alert to every user whose address is among the sender's
        // panic e-mails. The copy carries the sender's address in parentheses.
        panel = openPanel(TestSupport.loginToMain(MainActivityTest.B, MainActivityTest.SENHA).get());
        ListView recebidos = loaded(panel, R.id.panico_list_recebidos, 1);
        assertTrue(((String) recebidos.getAdapter().getItem(0)).contains("(admin@obvono.test)"));
        panel.findViewById(R.id.panico_btn_limpar_recebidos).performClick();
        loaded(panel, R.id.panico_list_recebidos, 0);
    }
}
