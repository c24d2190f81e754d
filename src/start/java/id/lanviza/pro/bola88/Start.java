package id.lanviza.pro.bola88;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * Starts the app the way Android does: under Robolectric, at its launcher MainActivity, with the backend
 * stand-in; signs in with -Dusername and -Dpassword and prints each screen reached and what it shows.
 * -Dbackend=off runs it with the stand-in stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Backend backend = new Backend();
        if (!"off".equals(System.getProperty("backend"))) {
            backend.start();
        }
        try {
            Activity screen = launch();
            show(screen);
            screen = next(screen);
            show(screen);
            if (screen instanceof LoginActivity) {
                screen = signIn(screen, System.getProperty("username", ""), System.getProperty("password", ""));
                show(screen);
            }
        } finally {
            backend.stop();
        }
    }

    /** Starts the launcher activity as the launcher does. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Opens the screen that was last asked for, as Android would; null when none was. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types the name and password into LoginActivity, presses its button, and opens the screen it asks for. */
    public static Activity signIn(Activity login, String username, String password) throws ClassNotFoundException {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return next(login);
    }

    private static void show(Activity screen) {
        if (screen == null) {
            System.out.println("(no screen opened)");
            return;
        }
        String shows = "";
        if (screen instanceof MainActivity) {
            shows = "site domains " + MainActivity.ulrdmn + ", block-page hosts " + MainActivity.urlinpos;
        } else if (screen instanceof LoginActivity) {
            shows = "user name, password and sign-in button";
        } else if (screen instanceof BrowseActivity) {
            shows = text(screen, R.id.greeting_text) + ", web view loaded "
                    + shadowOf((android.webkit.WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
        } else if (screen instanceof ErrorActivity) {
            shows = text(screen, R.id.error_text);
        }
        System.out.println(screen.getClass().getSimpleName() + ": " + shows);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
