/*
 * Receives Firebase Cloud Messaging pushes and turns them into system notifications.
 * onMessageReceived hands Intercom pushes to the Intercom client. For other pushes it sets or
 * clears the launcher badge, stores and announces a new app version read from a JSON field, and
 * shows any notification payload through gerarNotificacao. Whichever branch runs, it then logs the
 * message and, when a sendbird field is present, shows a chat notification through
 * sendNotification unless the current user sent it. gerarNotificacaoNovaVersao and
 * gerarNotificacao post notifications under random ids, while sendNotification always uses id 0.
 */
package br.com.obvono.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.obvono.android.SendbirdChat.GroupChannelActivity;
import br.com.obvono.android.SendbirdChat.utils.PreferenceUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyServiceFirebasePush extends FirebaseMessagingService {
    private static final String TAG = "MyServiceFirebasePush";

    /**
     * One client for the lifetime of the service, used only to detect Intercom pushes and hand
     * them off.
     */
    private final IntercomPushClient intercomPushClient = new IntercomPushClient();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        Log.d("Push Notification", data.toString());
        if (intercomPushClient.isIntercomPush(data)) {
            // The push came from Intercom, so we let it handle the push
            intercomPushClient.handlePush(getApplication(), data);
        } else {

            if (message.getData().size() > 0) {
                // A non-empty badge is parsed as a decimal count, so "3" shows 3 on the launcher
                // icon. A non-numeric value makes parseInt throw out of this method. Any data push
                // without a badge clears the count.
                if (message.getData().get("badge") != null && message.getData().get("badge").length() > 0) {
                    ShortcutBadger.applyCount(getApplicationContext(), Integer.parseInt(message.getData().get("badge")));
                } else {
                    ShortcutBadger.removeCount(getApplicationContext());
                }

                // Gson maps the field's JSON onto Atualizacao. Its version is stored under
                // VERSION_ID_KEY before the update notification is shown. Gson returns null for a
                // JSON null, which skips both steps.
                if (message.getData().get("novaversao") != null && message.getData().get("novaversao").length() > 0) {
                    String atualizacaoJson = message.getData().get("novaversao");
                    Gson gson = new Gson();
                    Atualizacao atualizacao = gson.fromJson(atualizacaoJson, Atualizacao.class);
                    if (atualizacao != null) {
                        int versao = atualizacao.version;
                        SharedData sh = new SharedData(getApplicationContext());
                        sh.setInt(SharedData.VERSION_ID_KEY, versao);
                        gerarNotificacaoNovaVersao(atualizacao);
                    }
                }
            }

            // A notification payload opens MainActivity and has no inbox lines and no remote logo.
            // Any exception while building or posting it is caught and dropped, so the steps below
            // still run.
            if (message.getNotification() != null) {
                Log.d("APP PUSH REMO", "Message Notification Body: " + message.getNotification().getBody());
                try {
                    RemoteMessage.Notification notification = message.getNotification();
                    Intent intent = new Intent(this, MainActivity.class);
                    gerarNotificacao(notification.getTitle(), notification.getBody(), R.drawable.logo, intent, null, null);
                } catch (Exception e) {
                }
            }
        }

        // The logging and sendbird steps below sit outside the if/else, so they also run for
        // Intercom pushes.
        Log.d(TAG, "From: " + message.getFrom());

        if (message.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + message.getData());
        }

        if (message.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());
        }

        // The sendbird JSON must hold channel.channel_url and sender.id. The chat text itself
        // comes from the separate message field.
        if (message.getData() != null && message.getData().get("sendbird") != null) {
            String json = message.getData().get("sendbird");
            JSONObject jsonObject = null;
            String channelUrl = null;
            String senderId = "0";

            try {
                jsonObject = new JSONObject(json);

                JSONObject jsonObjectChannel = (JSONObject) jsonObject.get("channel");
                channelUrl = (String) jsonObjectChannel.get("channel_url");

                JSONObject jsonObjectSender = (JSONObject) jsonObject.get("sender");
                senderId = (String) jsonObjectSender.get("id");

            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse failure the sender falls back to "0", so the notification is still
                // shown unless the current user's id is also "0". channelUrl stays null if the
                // channel part was not read.
                senderId = "0";
            }

            String currentUserId = ((App) getApplicationContext()).getUserLogado().getUserId();
            // compareTo returns 0 only for equal strings, so a sender "42" with a current user
            // "42" posts nothing.
            if (senderId.compareTo(currentUserId) != 0) {
                // If the current user is not sender, send notification.
                sendNotification(this, message.getData().get("message"), channelUrl);
            }
        }
    }

    /**
     * Static, so it can be called with any Context. On Android 8 and later the chat channel is
     * created before posting, and creating an existing channel id does not add a second channel.
     */
    public static void sendNotification(Context context, String messageBody, String groupChannelUrl) {
        // Define the notification settings.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("CHANNEL_ID", "channelChat", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, GroupChannelActivity.class);
        intent.putExtra("groupChannelUrl", groupChannelUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and overwrites its
        // extras, so a tap opens the channel URL from the most recent message.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "CHANNEL_ID")
                        .setSmallIcon(R.drawable.logo)
                        .setColor(Color.parseColor("#7469C4"))
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent);

        // With previews turned off, a fixed line replaces the message text, so the chat content
        // never appears in the notification.
        if (PreferenceUtils.getNotificationsShowPreviews()) {
            notificationBuilder.setContentText(messageBody);
        } else {
            notificationBuilder.setContentText("Somebody sent you a message.");
        }

        // Id 0 makes each chat notification replace the one before it instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    public Intent atualizarApp() {

        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            // Without a store app nothing handles market://, and the web page is used instead.
            if (intent.resolveActivity(getPackageManager()) == null) throw new ActivityNotFoundException();
        } catch (ActivityNotFoundException anfe) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
        }
        return intent;
    }

    /**
     * The update notification opens the store page from atualizarApp when tapped. Its title and
     * body come from the pushed JSON, and each entry of news becomes one inbox line.
     */
    public void gerarNotificacaoNovaVersao(Atualizacao atualizacao) {

        Context context = getApplicationContext();

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        Intent intent = atualizarApp();
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channelAtualizacao");

        builder.setTicker("");
        builder.setContentTitle(atualizacao.title);
        builder.setContentText(atualizacao.body);
        builder.setSmallIcon(R.drawable.ic_message);
        builder.setContentIntent(contentIntent);

        if (atualizacao.news != null) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            for (int i = 0; i < atualizacao.news.length; i++) {
                inboxStyle.addLine(atualizacao.news[i]);
            }
            builder.setStyle(inboxStyle);
        }

        Notification n = builder.build();

        // Vibration pattern in milliseconds: wait 150, vibrate 300, pause 150, vibrate 600.
        // Assigning flags replaces every flag that build() set, leaving only auto-cancel, so a tap
        // dismisses the notification.
        n.vibrate = new long[]{150, 300, 150, 600};
        n.flags = NotificationCompat.FLAG_AUTO_CANCEL;

        // nextInt(8000) + 1 gives an id from 1 to 8000. Successive notifications therefore usually
        // stack, and they never take the chat id 0.
        notificationManager.notify(new Random().nextInt(8000) + 1, n);

        try {
            // Plays the default notification sound directly, and any exception from doing so is
            // ignored.
            RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
        } catch (Exception e) {
        }
    }


    /**
     * A general form of the same notification: titulo and corpo as the text, icone as the small
     * icon, intentDestino opened on tap, linhas as optional inbox lines and urllLogo as an
     * optional large icon.
     */
    public void gerarNotificacao(String titulo, String corpo, int icone, Intent intentDestino, String[] linhas, String urllLogo) {

        Context context = getApplicationContext();

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentDestino, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channelAtualizacao");

        builder.setTicker("");
        builder.setContentTitle(titulo);
        builder.setContentText(corpo);
        builder.setSmallIcon(icone);
        // A URL shorter than 11 characters is skipped. Otherwise Glide loads the bitmap, and get()
        // blocks this thread until it arrives. A load error or an interruption leaves the
        // notification without a large icon.
        if (urllLogo != null && urllLogo.length() > 10) {
            FutureTarget<Bitmap> futureTarget = Glide.with(this)
                    .asBitmap()
                    .load(urllLogo)
                    .submit();
            try {
                Bitmap bitmap = futureTarget.get();
                builder.setLargeIcon(bitmap);
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Glide.with(this).clear(futureTarget);
        }

        builder.setContentIntent(contentIntent);

        if (linhas != null) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            for (int i = 0; i < linhas.length; i++) {
                inboxStyle.addLine(linhas[i]);
            }
            builder.setStyle(inboxStyle);
        }

        Notification n = builder.build();

        n.vibrate = new long[]{150, 300, 150, 600};
        n.flags = NotificationCompat.FLAG_AUTO_CANCEL;

        notificationManager.notify(new Random().nextInt(8000) + 1, n);

        try {
            RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
        } catch (Exception e) {
        }
    }
}
