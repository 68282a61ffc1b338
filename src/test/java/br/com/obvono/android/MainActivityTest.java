/*
 * Covers MainActivity after login: its three tabs, drawer contents and P2P token fetch, the update
 * offer and exit dialog, and the panic control held for a set time. It also covers the drawer's
 * screens, the calculator dialog, and the GPS test screen testeActivity. Time is advanced with the
 * main looper's idleFor, so holds and timers run without real waiting. setUp grants fine location,
 * and the last test changes the permissions to check what testeActivity requests.
 */
package br.com.obvono.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.obvono.android.testes.testeActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its panic control, its drawer's screens and the GPS test screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A is the admin user used in most tests; B is a client with no panic e-mails registered.
     */
    static final String A = "admin@obvono.test", B = "cliente@obvono.test", SENHA = "senha123";

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        TestSupport.startBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    /** Presses view for the given time, then lets it go. */
    static void hold(View view, long millis) {
        // Both events share the down time t, and the up event's time is t plus millis, which
        // matches the looper time advanced between them.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Opens the drawer without animation, fires the menu item as if tapped, and returns the intent
     * MainActivity started for it.
     */
    static Intent drawerItem(MainActivity main, int id) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        return TestSupport.nextStarted(main);
    }

    @Test
    public void showsTabsDrawerAndFetchesP2pToken() {
        MainActivity main = TestSupport.loginToMain(A, SENHA).get();
        TabLayout tabs = main.findViewById(R.id.tab_panel_main);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Lista", tabs.getTabAt(0).getText());
        assertEquals("Grade", tabs.getTabAt(1).getText());
        assertEquals("Mapa", tabs.getTabAt(2).getText());
        ((ViewPager) main.findViewById(R.id.pager_panel_main)).setCurrentItem(2, false);
        // The Mapa fragment exists only after the looper runs the pager's pending work, hence the
        // idle before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MapFragment));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertEquals(A, ((TextView) main.findViewById(R.id.nav_email)).getText().toString());
        NavigationView nav = main.findViewById(R.id.nav_view);
        // For the admin, the panic and calculator entries are shown and the support entry is
        // hidden. No dialog is expected here, unlike the next test, where a stored version id of
        // 72 brings the update offer.
        assertTrue(nav.getMenu().findItem(R.id.nav_alert_panic).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.nav_calc).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.intercom_menu_suporte).isVisible());
        assertNull(ShadowDialog.getLatestDialog());
        TestSupport.waitUntil("the P2P token", () -> App.p2p_token != null);
    }

    @Test
    public void offersNewVersionAndAsksBeforeLeaving() {
        // Storing version id 72 before login makes MainActivity offer an update; declining it with
        // the negative button leaves the screen running.
        new SharedData(RuntimeEnvironment.getApplication()).setInt(SharedData.VERSION_ID_KEY, 72);
        MainActivity main = TestSupport.loginToMain(A, SENHA).get();
        AlertDialog versao = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(versao.isShowing());
        assertEquals("Deseja atualizar agora?", ((TextView) versao.findViewById(android.R.id.message)).getText().toString());
        versao.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Back first closes an open drawer, then asks.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back must only close it, so the latest dialog is still the update
        // offer.
        main.onBackPressed();
        assertEquals(versao, ShadowDialog.getLatestDialog());
        drawer.closeDrawer(GravityCompat.START, false);
        // The exit is confirmed only after the clients load, so that their clearing from CacheApi
        // can be observed.
        TestSupport.waitUntil("the clients", () -> CacheApi.clients != null);
        main.onBackPressed();
        AlertDialog sair = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deseja realmente sair?", ((TextView) sair.findViewById(android.R.id.message)).getText().toString());
        // Confirming clears CacheApi.clients and finishes MainActivity once the posted work runs.
        sair.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CacheApi.clients);
        assertTrue(main.isFinishing());
    }

    @Test
    public void holdingPanicOneSecondAlertsTheRegisteredPeople() {
        MainActivity main = TestSupport.loginToMain(A, SENHA).get();
        View fab = main.findViewById(R.id.fab_panic);
        // a press that the system takes away (the drawer, say) stops the count too
        long t = SystemClock.uptimeMillis();
        // ACTION_CANCEL after 300 ms must leave the panic progress bar at 0 and send nothing, even
        // after 2 more seconds.
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ((ProgressBar) main.findViewById(R.id.progressBarPanico)).getProgress());
        // A 500 ms hold is under one second, so no toast appears. A 1100 ms hold passes that
        // threshold, and the alert reaches the admin's 1 registered person.
        hold(fab, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowToast.getTextOfLatestToast());
        hold(fab, 1100);
        TestSupport.waitUntil("the panic toast", () -> ShadowToast.showedToast("Alerta de pânico enviado com sucesso para 1 pessoa(s)."));
    }

    @Test
    public void panicWithoutEmailsOrServerSaysSo() {
        MainActivity main = TestSupport.loginToMain(B, SENHA).get();
        // Client B has no registered e-mails, so a full hold on linLay_panico, rather than the
        // fab, gives the no-e-mail toast.
        hold(main.findViewById(R.id.linLay_panico), 1100);
        TestSupport.waitUntil("the no-e-mail toast", () -> ShadowToast.showedToast("Alerta de pânico não enviado porque você não possui emails cadastrados."));

        TestSupport.stopBackend();
        // With the backend stopped, the same hold ends in the retry toast.
        hold(main.findViewById(R.id.linLay_panico), 1100);
        TestSupport.waitUntil("the retry toast", () -> ShadowToast.showedToast("Erro, tente novamente!"));
    }

    @Test
    public void drawerOpensAboutPolicyAndCalculator() {
        MainActivity main = TestSupport.loginToMain(A, SENHA).get();
        // drawerItem returns each screen's intent, and building the activity from it checks what
        // the screen shows: Versão 7.1 for nav_sobre.
        Activity sobre = Robolectric.buildActivity(AjudaActivity.class, drawerItem(main, R.id.nav_sobre)).setup().get();
        assertEquals("Versão 7.1", ((TextView) sobre.findViewById(R.id.ajuda_versao)).getText().toString());

        Activity politica = Robolectric.buildActivity(TermosPrivacidadeActivity.class, drawerItem(main, R.id.nav_politica)).setup().get();
        // The policy screen loads a URL containing privacy-policy into its WebView.
        assertTrue(shadowOf((WebView) politica.findViewById(R.id.webview)).getLastLoadedUrl().contains("privacy-policy"));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_calc, 0);
        // nav_calc shows a dialog rather than starting an activity, so the test reads it as the
        // latest dialog.
        Dialog calc = ShadowDialog.getLatestDialog();
        assertTrue(calc.isShowing());
        EditText conta = campo(calc.getWindow().getDecorView());
        conta.setText("2+3*4");
        // The field, button and result are siblings: child 1 evaluates and child 2 shows the
        // result. Here 2+3*4 gives 14, so multiplication binds before addition.
        ViewGroup painel = (ViewGroup) conta.getParent();
        painel.getChildAt(1).performClick();
        assertEquals("14", ((TextView) painel.getChildAt(2)).getText().toString());
    }

    static EditText campo(View view) {
        // Depth-first search for the first EditText under view; it returns null when there is
        // none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = campo(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void gpsTestScreenListsFixesUntilClosedAndAsksForFineLocation() {
        // setup runs create, start and resume, so the screen is listening when the fix is
        // simulated.
        ActivityController<testeActivity> controller = Robolectric.buildActivity(testeActivity.class).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.5);
        fix.setLongitude(-46.6);
        fix.setTime(System.currentTimeMillis());
        ShadowLocationManager gps = shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE));
        gps.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        TextView lines = controller.get().findViewById(R.id.editText);
        // Each fix is listed as latitude and longitude separated by a pipe, here -23.5 | -46.6.
        assertTrue(lines.getText().toString().contains("-23.5 | -46.6"));

        // closed, it neither polls nor listens
        String listed = lines.getText().toString();
        // After destroy, a new fix and 30 seconds of looper time must leave the text exactly as it
        // was.
        controller.pause().stop().destroy();
        gps.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(listed, lines.getText().toString());

        // coarse location alone does not serve the GPS provider: fine location is asked for
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fresh screen must request ACCESS_FINE_LOCATION as the first entry of its permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity coarse = Robolectric.buildActivity(testeActivity.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(coarse).getLastRequestedPermission().requestedPermissions[0]);
    }
}
