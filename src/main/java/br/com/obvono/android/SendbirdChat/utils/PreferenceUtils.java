package br.com.obvono.android.SendbirdChat.utils;

import android.content.Context;

/**
 * The chat's stored choices. App hands it the application context when it starts.
 */
public class PreferenceUtils {
    private static final String PREFS_NAME = "chat_prefs";
    private static final String NOTIFICATIONS_SHOW_PREVIEWS = "notificationsShowPreviews";

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    /**
     * Whether a chat notification shows the message text; true until the choice is stored.
     */
    public static boolean getNotificationsShowPreviews() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(NOTIFICATIONS_SHOW_PREVIEWS, true);
    }
}
