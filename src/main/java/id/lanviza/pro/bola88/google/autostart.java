/*
 * Starts the FireBaseMessaging service on any broadcast this receiver gets, without checking the
 * intent's action, then logs that it started.
 */
package id.lanviza.pro.bola88.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class autostart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        Intent intent = new Intent(context, FireBaseMessaging.class);
        context.startService(intent);
        Log.i("Autostart", "started");
    }
}
