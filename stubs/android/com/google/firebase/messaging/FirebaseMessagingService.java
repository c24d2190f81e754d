// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which no public registry serves:
// a plain Service whose onMessageReceived the app overrides. Pushes reach it only through a caller.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Unlike Firebase, gives no binder.
        return null;
    }
}
