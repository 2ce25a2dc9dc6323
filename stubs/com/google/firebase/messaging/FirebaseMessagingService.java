// Stand-in for Firebase Cloud Messaging (not served here): the service the app extends. A plain
// android.app.Service; nothing delivers messages or tokens to it except a host or test calling
// onMessageReceived(new RemoteMessage(bundle)) or onNewToken(token) itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
