// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the push service works only against Google's
// servers): the push service starts the app's service, declared for action com.google.firebase.MESSAGING_EVENT, with
// an Intent whose extras are the message's data, and the service hands that message to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
