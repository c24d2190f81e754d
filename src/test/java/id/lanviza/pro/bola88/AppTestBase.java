/*
 * Gives every test a freshly started Backend and shared helpers. signIn walks through launch, the
 * sign-in screen and the button press; tick waits for the badge refresh; nextStarted pops the next
 * started activity intent; push feeds a data message to FireBaseMessaging. After each test it
 * stops the backend and interrupts threads whose class name starts with BrowseActivity's, so loops
 * left running do not carry into the next test.
 */
package id.lanviza.pro.bola88;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import id.lanviza.pro.bola88.google.FireBaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Starts the backend stand-in for each test and stops what the app leaves running after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        backend.start();
    }

    @After
    public void stopAll() throws Exception {
        backend.stop();
        // Thread classes declared inside BrowseActivity have names beginning with its class name,
        // which is how they are picked out of all live threads here.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(BrowseActivity.class.getName())) {
                thread.interrupt();
            }
        }
    }

    /** Starts the app at its launcher and signs in, as a user does. */
    protected BrowseActivity signIn(String username) throws Exception {
        return (BrowseActivity) Start.signIn(Start.next(Start.launch()), username, "rahasia");
    }

    /** Lets the unread badge's one-second refresh run. */
    protected static void tick() throws InterruptedException {
        // Sleeping 1200 ms gives a refresh that runs every second time to post its update, and
        // idle() then runs that update on the main looper.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Delivers a push to the messaging service the app starts. */
    protected static void push(String target, String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        data.put("target", target);
        data.put("title", "Bonus");
        data.put("body", "Bonus 10%");
        data.put("NotifMessage", "Bonus 10% hari ini");
        data.put("isLink", "0");
        data.put("LinkURI", "");
        data.put("messageID", "m1");
        data.put("type", "bonus");
        // keysAndValues is read in pairs, so a later pair overrides a default: push(target,
        // "messageID", "m2") changes only the message id. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(FireBaseMessaging.class).create().get()
                .onMessageReceived(new RemoteMessage("backend", data));
    }
}
