package br.com.obvono.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import br.com.obvono.backend.Backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the backend stand-in, the app's start and waiting for answers that come over
 * the network.
 */
public final class TestSupport {

    private static Backend backend;
    private static HttpServer failing;

    private TestSupport() {
    }

    /** A fresh backend from data.json on the port that obvono.api names. */
    public static Backend startBackend() {
        stopBackend();
        backend = Backend.start(URI.create(ObvonoService.BASE_URL).getPort());
        return backend;
    }

    public static void stopBackend() {
        if (backend != null) backend.stop();
        backend = null;
        if (failing != null) failing.stop(0);
        failing = null;
    }

    /** In the backend's place, a server that answers every request with that status. */
    public static void serveStatus(int status) {
        stopBackend();
        try {
            failing = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(ObvonoService.BASE_URL).getPort()), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        failing.start();
    }

    public static Backend backend() {
        return backend;
    }

    /** The session's static state back to a new process's. */
    public static void resetStatics() {
        CacheApi.clearCache(RuntimeEnvironment.getApplication());
        App.p2p_token = null;
    }

    /**
     * Runs the main looper until cond holds, for about a minute of real time at the most (the first
     * test of a run also pays for loading the framework).
     */
    public static void waitUntil(String what, BooleanSupplier cond) {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for: " + what);
    }

    /** The next Intent that activity started, once it has started one. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitUntil("an activity started by " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The app as a user starts it: the manifest's launcher activity. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            Class<Activity> type = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
            return Robolectric.buildActivity(type, launcher).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the login screen and opens the main screen it goes on to. */
    public static ActivityController<MainActivity> loginToMain(String email, String password) {
        Activity login = launch().get();
        ((EditText) login.findViewById(R.id.login_txt_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_txt_password)).setText(password);
        login.findViewById(R.id.login_btn_entrar).performClick();
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }
}
