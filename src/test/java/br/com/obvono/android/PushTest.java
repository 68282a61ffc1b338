/*
 * Tests how MyServiceFirebasePush handles pushes. Each push is delivered by starting the service
 * with an Intent whose extras are the push's key/value pairs. The tests then check what was posted
 * to the shadow NotificationManager, what was saved in SharedData and what a later MainActivity
 * shows. setUp starts a fresh backend and logs user A in, so every push arrives during a session.
 */
package br.com.obvono.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import br.com.obvono.android.SendbirdChat.GroupChannelActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Pushes as the Firebase stand-in delivers them to MyServiceFirebasePush, user A logged in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        TestSupport.startBackend();
        // The returned controller is not kept, because only the login's session state is needed.
        TestSupport.loginToMain("admin@obvono.test", "senha123");
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    @Test
    public void newVersionPushNotifiesAndMainOffersTheUpdate() {
        // A version push: the JSON in "novaversao" carries the version number and the text of the
        // notification.
        push("badge", "3", "novaversao", "{\"version\":80,\"title\":\"Versão 8.0\",\"body\":\"Atualize já\",\"news\":[\"Chat\"]}");
        Notification n = single();
        assertEquals("channelAtualizacao", n.getChannelId());
        assertEquals("Versão 8.0", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The pushed version number is saved, and a MainActivity built later reads it to offer the
        // update.
        assertEquals(80, new SharedData(app).getInt(SharedData.VERSION_ID_KEY));

        Robolectric.buildActivity(MainActivity.class).setup();
        boolean offered = false;
        // Scans every shown dialog, because MainActivity can show others too. A dialog without an
        // alertTitle view gives null and is skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.alertTitle);
            offered |= title != null && "Nova versão disponível".contentEquals(title.getText());
        }
        assertTrue(offered);
    }

    @Test
    public void notificationPushOpensTheMainScreen() {
        // A plain notification push made of the gcm.notification title and body keys.
        push("gcm.notification.title", "Câmera offline", "gcm.notification.body", "Portão sem sinal");
        Notification n = single();
        assertEquals("Portão sem sinal", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's PendingIntent opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void chatPushNotifiesOnlyOtherPeoplesMessages() {
        // A sender id of 101 is taken as the logged-in user, so the user's own message posts
        // nothing.
        push("sendbird", sendbird("101"), "message", "Eu mesmo");
        assertEquals(0, posted().size());

        push("sendbird", sendbird("202"), "message", "Olá, vizinho");
        Notification n = single();
        assertEquals("Olá, vizinho", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GroupChannelActivity.class.getName(), open.getComponent().getClassName());
        // The chat notification opens GroupChannelActivity on the channel URL taken from the
        // payload.
        assertEquals("group_channel_2", open.getStringExtra("groupChannelUrl"));
    }

    @Test
    public void intercomPushIsLeftToIntercom() {
        // When intercom_push_type is present, the whole push is passed over. Even its novaversao
        // part leaves the saved version at 0.
        push("intercom_push_type", "notification", "badge", "1", "novaversao", "{\"version\":90}");
        assertEquals(0, posted().size());
        assertEquals(0, new SharedData(app).getInt(SharedData.VERSION_ID_KEY));
    }

    private void push(String... extras) {
        // Extras alternate key and value. An odd count would read past the end of the array.
        Intent intent = new Intent(app, MyServiceFirebasePush.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Creates the service and calls onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(MyServiceFirebasePush.class, intent).create().startCommand(0, 1);
    }

    private static String sendbird(String senderId) {
        // The smallest chat payload the tests need: the channel URL group_channel_2 and the sender
        // id.
        return "{\"channel\":{\"channel_url\":\"group_channel_2\"},\"sender\":{\"id\":\"" + senderId + "\"}}";
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification single() {
        // Asserts that exactly one notification was posted before returning it.
        assertEquals(1, posted().size());
        return posted().get(0);
    }
}
