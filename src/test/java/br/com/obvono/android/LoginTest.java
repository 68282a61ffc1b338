/*
 * Runs the login flows against the backend from TestSupport: form login with a server error, a
 * wrong password and the right one, autologin from the stored user, password recovery, the reset
 * link, drawer logout, and a token refused on resume. The helpers detect navigation by idling the
 * main looper and draining every intent the activity started, keeping the first one for the wanted
 * class. started polls that until a match appears. Results are read back through App, CacheApi and
 * App.p2p_token.
 */
package br.com.obvono.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Login, autologin, password recovery, new password, logout and the token check, from the login
 * screen against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String A = "admin@obvono.test";

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void waitToast(String text) {
        // Only the latest toast is compared, so a newer toast hides an earlier one, and the text
        // must match exactly.
        TestSupport.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Drains what was started (the app's other screens ask for permissions too) and gives the first that opens type, or null. */
    private static Intent drain(Activity activity, Class<?> type) {
        // Idling first runs pending main-thread work, so intents started from posted callbacks are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        Intent found = null;
        // The loop keeps draining after a match, so leftover intents do not reach the next check;
        // only the first match is returned.
        for (Intent it; (it = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (found == null && it.getComponent() != null && type.getName().equals(it.getComponent().getClassName())) found = it;
        }
        return found;
    }

    private static Intent started(Activity activity, Class<?> type) {
        Intent[] found = new Intent[1];
        // A one-element array lets the lambda store the match, since captured locals must be
        // effectively final.
        TestSupport.waitUntil("start of " + type.getSimpleName(), () -> (found[0] = drain(activity, type)) != null);
        return found[0];
    }

    @Test
    public void loginReachesMainAndWrongPasswordOrServerErrorStays() {
        // Status 500 is served until startBackend is called again below. The first click therefore
        // gets the generic error toast, and the loading view must end GONE.
        TestSupport.serveStatus(500);
        Activity login = TestSupport.launch().get();
        type(login, R.id.login_txt_email, A);
        type(login, R.id.login_txt_password, "errada");
        login.findViewById(R.id.login_btn_entrar).performClick();
        waitToast("Erro ao fazer login, tente novamente mais tarde.");
        assertEquals(View.GONE, login.findViewById(R.id.login_loading).getVisibility());

        TestSupport.startBackend();
        login.findViewById(R.id.login_btn_entrar).performClick();
        waitToast("Senha inválida");
        assertFalse(login.isFinishing());
        assertEquals(View.GONE, login.findViewById(R.id.login_loading).getVisibility());
        // A wrong password must not start MainActivity; drain returns null when no started intent
        // opens it.
        assertNull(drain(login, MainActivity.class));

        MainActivity main = TestSupport.loginToMain(A, "senha123").get();
        // Login stores the user on App, and the admin's id is 101.
        assertEquals("101", app().getUserLogado().getUserId());
        // a user that is not a client gets the test and "all" entries ahead of its clients
        assertEquals(5, CacheApi.clients.length);
        // The selection starts at client id 0.
        assertEquals(Long.valueOf(0L), CacheApi.client_id_selected);
        assertFalse(main.isFinishing());
    }

    @Test
    public void autologinSkipsTheFormAndAUserWithoutTypeStaysOnIt() {
        MainActivity main = TestSupport.loginToMain("cliente@obvono.test", "senha123").get();
        // The intents from the first login are drained, so the relaunch's check sees only its own.
        drain(main, MainActivity.class);
        app().setUserLogado(null); // as in a new process: only the stored user is left
        Activity again = TestSupport.launch().get();
        // With a stored user, LoginActivity starts MainActivity on its own and finishes without
        // the form being filled.
        started(again, MainActivity.class);
        assertTrue(again.isFinishing());

        // a stored user without a type is logged out and the form stays
        app().getUserLogado().setUserTypeId(null);
        // The relaunch must start nothing, keep the loading view GONE and leave App with no user.
        Activity form = TestSupport.launch().get();
        assertNull(drain(form, MainActivity.class));
        assertFalse(form.isFinishing());
        assertEquals(View.GONE, form.findViewById(R.id.login_loading).getVisibility());
        assertNull(app().getUserLogado());
    }

    @Test
    public void recoverySendsTheLinkOrSaysEmailUnknown() {
        Activity login = TestSupport.launch().get();
        login.findViewById(R.id.login_txt_esqueci).performClick();
        // The forgot-password link starts RecuperarSenhaActivity, which the test builds from that
        // intent.
        Intent it = started(login, RecuperarSenhaActivity.class);
        Activity rec = Robolectric.buildActivity(RecuperarSenhaActivity.class, it).setup().get();
        type(rec, R.id.recuperar_senha_txt_email, "ninguem@obvono.test");
        rec.findViewById(R.id.recuperar_senha_btn_enviar).performClick();
        // An address the backend does not know leaves the screen open for another try.
        waitToast("Email não encontrado");
        assertFalse(rec.isFinishing());

        type(rec, R.id.recuperar_senha_txt_email, A);
        rec.findViewById(R.id.recuperar_senha_btn_enviar).performClick();
        waitToast("Link enviado para o email");
        assertTrue(rec.isFinishing());
        // A known address finishes the screen and puts a reset link in the backend's outbox for
        // that address.
        assertTrue(TestSupport.backend().outbox(A).startsWith("https://app.example/novasenha/"));
    }

    @Test
    public void resetLinkChangesThePasswordAndABadLinkCloses() {
        // resetToken puts a reset link in the outbox, and the manifest must route that link's
        // ACTION_VIEW to NovaSenhaActivity.
        TestSupport.backend().resetToken(A);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(TestSupport.backend().outbox(A)));
        assertEquals(NovaSenhaActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(link, 0).activityInfo.name);

        Activity nova = Robolectric.buildActivity(NovaSenhaActivity.class, link).setup().get();
        type(nova, R.id.nova_senha_txt_password, "nova456");
        type(nova, R.id.nova_senha_txt_password_confirmation, "nova456");
        // A matching password and confirmation succeed and open LoginActivity, and the new
        // password then logs in.
        nova.findViewById(R.id.nova_senha_btn_enviar).performClick();
        waitToast("Senha alterada com sucesso");
        started(nova, LoginActivity.class);
        TestSupport.loginToMain(A, "nova456");

        Intent bad = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/outra/abc"));
        // A link whose path is not the reset path makes NovaSenhaActivity toast and finish during
        // setup.
        Activity closed = Robolectric.buildActivity(NovaSenhaActivity.class, bad).setup().get();
        assertTrue(closed.isFinishing());
        assertEquals("Url inválida", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutFromTheDrawerForgetsTheUser() {
        MainActivity main = TestSupport.loginToMain(A, "senha123").get();
        // The token is fetched after login; waiting for the first user's value shows it arrived
        // before the logout.
        TestSupport.waitUntil("the first user's P2P token", () -> "p2p-7f3c9e51".equals(App.p2p_token));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_exit, 0);
        // Logout from the drawer starts LoginActivity and clears the user on App.
        Intent it = started(main, LoginActivity.class);
        assertNull(app().getUserLogado());

        Activity login = Robolectric.buildActivity(LoginActivity.class, it).setup().get();
        // Built from the logout intent, the login screen must not autologin.
        assertNull(drain(login, MainActivity.class));
        assertFalse(login.isFinishing());

        TestSupport.loginToMain("cliente@obvono.test", "senha123");
        // A second login must replace the token with the second user's value, so nothing of the
        // first session survives in App.p2p_token.
        TestSupport.waitUntil("the second user's P2P token", () -> "p2p-41d8a2c0".equals(App.p2p_token));
    }

    @Test
    public void refusedTokenOnResumeLogsOut() {
        ActivityController<MainActivity> main = TestSupport.loginToMain(A, "senha123");
        // On resume the unknown token is checked and refused, so MainActivity logs out and starts
        // LoginActivity.
        app().getUserLogado().setToken("desconhecido");
        main.pause().resume();
        started(main.get(), LoginActivity.class);
        assertNull(app().getUserLogado());
    }
}
