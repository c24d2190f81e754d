/*
 * Receives Firebase data messages, stores each one as a row in the local notification table
 * through BL88DB, raises a per-user unread count shown as a launcher badge, and sends a local
 * broadcast so the app can refresh. A message with an empty target is copied once for every row in
 * the user table and raises no system notification. A targeted message is stored once, and it
 * shows a notification and wakes the screen only while the static status flag reads OFF. onCreate
 * must run before any message arrives, because it sets up the broadcaster and the default channel.
 */
package id.lanviza.pro.bola88.google;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import id.lanviza.pro.bola88.MainActivity;
import id.lanviza.pro.bola88.R;
import id.lanviza.pro.bola88.mime.CursorUtils;
import id.lanviza.pro.bola88.mime.FunctionJava;
import id.lanviza.pro.bola88.storage.BL88DB;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

public class FireBaseMessaging extends FirebaseMessagingService {

    private static final String TAG = FireBaseMessaging.class.getSimpleName();

    public static final String MESSAGING_ACTION = "MESSAGING_ACTION";
    private LocalBroadcastManager broadcaster;
    private Map<String, String> data;
    Cursor cursor;
    Context context;
    int count;
    /**
     * These fields are static, so every service instance and every caller of notifStatus, setUser
     * and setLastUser share one value. status stays null until notifStatus runs or a message
     * arrives, and onMessageReceived then sets it to OFF.
     */
    static String status, user, lastuser;


    @Override
    public void onCreate() {

        // The final broadcast of onMessageReceived goes through this manager, so it must be set
        // before any message is handled.
        broadcaster = LocalBroadcastManager.getInstance(this);
        this.createNotificationChannel();

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e(TAG, "From: " + remoteMessage.getFrom());

        data = remoteMessage.getData();

        Log.i(TAG, "onMessageReceived: " + data);

        // saveDataToDb builds its BL88DB from this field, so the field must be set before any save
        // runs.
        context = this;
        count = 0;

        if (data.size() > 0) {

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from this service
            // share one PendingIntent that opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // A data message must carry a target key, or toLowerCase throws a
            // NullPointerException. The lowercased value is also what gets stored as the row's
            // target.
            String target = data.get("target").toLowerCase();
            String imgNtf = data.get("imgntf");
            String notifMessage = data.get("NotifMessage");

            // The default of OFF means notifications are shown until some caller sets another
            // status through notifStatus.
            if (status == null) {
                status = "OFF";
            }

            // An empty target means the message is for every user, so it is fanned out to each
            // stored username instead of being shown.
            if ("".equals(target)) {
                ArrayList<String> users = new ArrayList<>();
                BL88DB bl88DB = new BL88DB(context);
                bl88DB.openDatabase();
                cursor = bl88DB.getAllUser();

                if (cursor.getCount() > 0) {

                    // Column 1 of the user table is username, because column 0 is _id.
                    for (Cursor cursor : CursorUtils.iterate(cursor)) {

                        users.add(cursor.getString(1));
                    }
                }
                Log.e("users", String.valueOf(users));
                // The user cursor and database are closed before the saves run, since each save
                // opens its own BL88DB.
                cursor.close();
                bl88DB.close();

                for (String user : users) {
                    saveDataToDb(data, user, imgNtf, notifMessage);
                }
            } else {
                // The notification and screen wake-up happen only while status is exactly OFF. The
                // row is saved either way.
                if (status.equals("OFF")) {
                    newBuildNotif(data, pendingIntent);
                    FunctionJava.turnOnScreen(context);
                }
                saveDataToDb(data, target, imgNtf, notifMessage);
            }
        }

        // This broadcast goes out for every message, even one with no data, so listeners always
        // hear isNew.
        Intent intent = new Intent(MESSAGING_ACTION);
        intent.putExtra("isNew",true);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Inserts one notification row for the target, then either creates the unread count row with
     * value 1 or increments the existing one and pushes the new value to the launcher badge.
     */
    private void saveDataToDb(Map<String, String> data, String target, String imgNtf, String notifMessage) {
        String title = data.get("title");
        String body = data.get("body");
        String webbody;
        if (data.containsKey("webbody")) {
            webbody = data.get("webbody");
        } else {
            // When the key is missing, the literal text "null" is stored rather than an SQL NULL.
            webbody = "null";
        }
        Log.e("web", webbody);
        String isLink = data.get("isLink");
        String LinkURI = data.get("LinkURI");
        String messageId = data.get("messageID");
        // The type key is required just like target, since a missing key makes toLowerCase throw.
        String type = data.get("type").toLowerCase();

        BL88DB bl88DB = new BL88DB(context);
        bl88DB.openDatabase();
        bl88DB.insertData(messageId, target, title, body, webbody, isLink, LinkURI, type, imgNtf, notifMessage, "false", getCurrentDate());
        // getCount filters on BL88DB's static userid, not on the target passed here, so the count
        // row read below is the one for that user.
        cursor = bl88DB.getCount();

        // When no count row exists yet, one is created with value 1, and the badge is not updated
        // on this path.
        if (cursor.getCount() == 0) {
            bl88DB.insertCount(1, target);
        } else {
            if (cursor.moveToFirst()) {

                // In the count table, column 0 is _id and column 1 is count. For example, a stored
                // 4 becomes 5, the row is rewritten to 5, and the badge shows 5.
                count = cursor.getInt(1);
                count = count + 1;
                Log.e("count", String.valueOf(count));
                bl88DB.updateCount(cursor.getInt(0), (count), target);
                ShortcutBadger.applyCount(getApplicationContext(), count);
            }
        }
        cursor.close();
        bl88DB.close();
    }


    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = "DewaVegas";
            String description = "Notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id is the package name, which is the id buildNotif's builder posts on.
            NotificationChannel channel = new NotificationChannel(getApplicationContext().getPackageName(), name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds, but does not post, a notification on the package-name channel. It downloads the
     * image synchronously and adds the big-picture style only when a bitmap was decoded.
     */
    private NotificationCompat.Builder buildNotif(Map<String, String> data, PendingIntent pendingIntent) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(FireBaseMessaging.this, getApplicationContext().getPackageName());
        Bitmap pict = getBitmapfromUrl(data.get("imgntf"));

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification);
        notificationBuilder.setLargeIcon(pict);
        notificationBuilder.setContentTitle(data.get("title"));
        notificationBuilder.setContentText(data.get("NotifMessage"));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setColor(0xFF264361);
        notificationBuilder.setVibrate(new long[]{0L, 100L, 200L, 300L});
        notificationBuilder.setNumber(1);
        // The sound URI joins a fixed package path with the raw resource id of asnotif.
        notificationBuilder.setSound(Uri.parse("android.resource://id.lanviza.pro.bola88/" + R.raw.asnotif));
        notificationBuilder.setContentIntent(pendingIntent);
        if (pict != null) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .setSummaryText(data.get("NotifMessage")).bigPicture(pict));
        }
        return notificationBuilder;
    }

    private String getCurrentDate() {
        // The fields run from year down to second and are zero-padded, so sorting these strings as
        // text matches their time order. BL88DB.getData relies on this for ORDER BY date.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = Calendar.getInstance().getTime();
        return formatter.format(date);
    }

    private String checkRunning() {
        // Reads the RUNNING key from the preferences file named "true", returning "0" when it is
        // unset.
        SharedPreferences prefs = this.getSharedPreferences("true", Context.MODE_PRIVATE);
        return prefs.getString("RUNNING", "0");
    }

    /**
     * Returns null on any exception, such as a null or malformed URL or a failed connection.
     * decodeStream itself also yields null for data it cannot decode.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void notifStatus(String notifstat) {
        status = notifstat;
    }

    /**
     * The name is lowercased so it compares equal to lowercased targets. A null name throws a
     * NullPointerException.
     */
    public static void setUser(String username) {
        user = username.toLowerCase();
    }

    public static void setLastUser(String username) {
        lastuser = username.toLowerCase();
    }

    /**
     * Registers a maximum-importance channel on API 26 and above, then posts the message title and
     * NotifMessage on it under a random id.
     */
    private void newBuildNotif(Map<String, String> data, PendingIntent pendingIntent) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        long[] pattern = {0L, 100L, 200L, 300L};
        Random generator = new Random();
        // The id falls in 0 to 59999. An id that repeats replaces the earlier notification that
        // used it instead of adding a new one.
        int n = generator.nextInt(60000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "bola88";
            CharSequence name = "My Notifications";
            String desc = data.get("title");
            int imp = NotificationManager.IMPORTANCE_MAX;

            // The channel is registered again on every call under id bola88, which is the id the
            // builder below posts on.
            @SuppressLint("WrongConstant") NotificationChannel mChannel = new NotificationChannel(id, name, imp);
            mChannel.setDescription(desc);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(pattern);
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(FireBaseMessaging.this, "bola88");

        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("NotifMessage"))
                .setColor(0xFF264361)
                .setVibrate(pattern)
                .setNumber(1)
                .setSound(Uri.parse("android.resource://id.lanviza.pro.bola88/" + R.raw.asnotif))
                .setContentIntent(pendingIntent);

        notificationManager.notify(n, builder.build());
    }
}
