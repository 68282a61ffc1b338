/* Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: only AndroidX-era versions are
 * served and FCM needs Google's servers. A push is an Intent delivered to the service
 * (startService): its string extras become the message's data, except three reserved keys,
 * "gcm.notification.title" and "gcm.notification.body" (the notification part) and "from" (the
 * sender). The message is handed to onMessageReceived on the main thread. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
