/*
 * Static helpers for notifications: one plays a sound from the app's raw resources, the other
 * briefly wakes a dark screen.
 */
package id.lanviza.pro.bola88.mime;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

public class FunctionJava {

    public static void playNotificationSound(Context context, String name) {
        try {
            // Name is a raw resource without extension; a missing resource or null ringtone fails
            // into the catch, so nothing plays.
            Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + name);
            Ringtone r = RingtoneManager.getRingtone(context, path);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void turnOnScreen(Context context){
        // turn on screen
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if(!powerManager.isInteractive()){
            PowerManager.WakeLock screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myApp:notificationLock");
            // The 3000 ms timeout releases the lock itself.
            screenWakeLock.acquire(3000);
        }
    }

}
