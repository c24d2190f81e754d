/*
 * Starts single parts of the app on their own. The boot broadcast must start FireBaseMessaging,
 * InnerBrowser must load its url extra, and ExternalBrowser must hand its url to another app with
 * ACTION_VIEW and finish. FunctionJava must wake the screen and play a raw sound by name, and each
 * Trace$$ExternalSyntheticApiModelOutline0 helper is checked against the platform object it was
 * given.
 */
package id.lanviza.pro.bola88;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import androidx.tracing.Trace$$ExternalSyntheticApiModelOutline0;

import com.google.android.material.appbar.AppBarLayout;

import id.lanviza.pro.bola88.fragment.ExternalBrowser;
import id.lanviza.pro.bola88.google.FireBaseMessaging;
import id.lanviza.pro.bola88.mime.FunctionJava;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

public class ServicesTest extends AppTestBase {

    @Test
    public void bootStartsMessagingService() {
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered through the main looper, so idle() must run before the
        // started service can be read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(FireBaseMessaging.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void innerBrowserShowsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InnerBrowser.class).putExtra("url", "https://news.example/a");

        Activity browser = Robolectric.buildActivity(InnerBrowser.class, intent).setup().get();

        assertEquals("https://news.example/a", shadowOf((WebView) view(browser, R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void messageLinkOpensOutside() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExternalBrowser.class).putExtra("url", "https://www.bola88.example/promo");

        Activity browser = Robolectric.buildActivity(ExternalBrowser.class, intent).setup().get();

        // ExternalBrowser starts another activity for the link and finishes at once, so the test
        // checks the started intent instead of a web view.
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.bola88.example/promo", view.getDataString());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void helpersWakeScreenPlaySoundByNameAndReachPlatform() {
        Application app = RuntimeEnvironment.getApplication();
        // Setup puts the screen off and makes the ring stream audible. The raw sound's URI is
        // given media info of 100 ms with no preparation delay, so the shadow player can be
        // prepared and started.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // The URI is built from the package name and the raw resource name, the same name passed
        // to playNotificationSound below.
        Uri sound = Uri.parse("android.resource://id.lanviza.pro.bola88/raw/asnotif");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(100, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener collects the shadow of every player made, so the test can read the
        // state of the first one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        FunctionJava.turnOnScreen(app);
        FunctionJava.playNotificationSound(app, "asnotif");

        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Each helper call is checked by reading the value back from the object it was given.
        MediaSessionManager.RemoteUserInfo user = Trace$$ExternalSyntheticApiModelOutline0.newRemoteUserInfo("id.lanviza.pro.bola88", 1, 2);
        assertEquals("id.lanviza.pro.bola88", user.getPackageName());
        EditorInfo editor = new EditorInfo();
        Trace$$ExternalSyntheticApiModelOutline0.setContentMimeTypes(editor, new String[]{"image/png"});
        assertEquals("image/png", editor.contentMimeTypes[0]);
        // setKeyboardNavigationCluster needs a view, and a view needs a context; LoginActivity is
        // built only to supply one.
        AppBarLayout appBar = new AppBarLayout(Robolectric.buildActivity(LoginActivity.class).setup().get());
        Trace$$ExternalSyntheticApiModelOutline0.setKeyboardNavigationCluster(appBar, true);
        assertTrue(appBar.isKeyboardNavigationCluster());
    }
}
