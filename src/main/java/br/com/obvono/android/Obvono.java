/*
 * Static logging helpers that pass a message or a Throwable to Sentry when the mode string holds
 * the marker and SentryOnDebug is false.
 */
package br.com.obvono.android;

import io.sentry.Sentry;

public class Obvono {

    private static boolean SentryOnDebug = false;

    public static void Log(String msg) {
        String mode = "onefibra";
        if (mode.contains("cameranuvem")) {
            if ( ! SentryOnDebug ) {
                Sentry.capture(msg);
            }
        }
    }

    public static void Log(Throwable e) {
        String mode = "onefibra";
        if (mode.contains("cameranuvem")) {
            if ( ! SentryOnDebug ) {
                Sentry.capture(e);
            }
        }
    }
}
