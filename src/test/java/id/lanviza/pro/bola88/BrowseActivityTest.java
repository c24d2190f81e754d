/*
 * Exercises BrowseActivity from the outside after a full sign-in. It covers the signals the page
 * sends as JavaScript alerts, page progress, where each kind of link goes, the block-page report,
 * pop-up windows, downloads, the Back key, the notification and fingerprint switches, and the
 * unread badge with its refresh thread. Helpers fake a page alert, answer the latest dialog,
 * search the view tree for a text, read the fingerprint row and count live refresh threads per
 * screen. The PostingWebView shadow records POST requests so the form the app submits can be
 * checked.
 */
package id.lanviza.pro.bola88;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.livechatinc.inappchat.ChatWindowActivity;

import id.lanviza.pro.bola88.google.FireBaseMessaging;
import id.lanviza.pro.bola88.storage.BL88DB;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public class BrowseActivityTest extends AppTestBase {
    /**
     * The index page a signed-in screen loads first; the block-page test expects the web view to
     * end up back here.
     */
    private static final String INDEX = "https://api.cloud.portal.example/indexv2.php?id=11";

    private static void alert(BrowseActivity browse, String message) {
        // The page signals the app through alert text, so calling the chrome client's onJsAlert
        // directly plays the page's part. The JsResult callback ignores the answer.
        shadowOf(browse.mWebView).getWebChromeClient().onJsAlert(browse.mWebView, INDEX, message, new JsResult(r -> { }));
    }

    /** Answers "Ya" to the latest dialog after checking its question. */
    private static void answerYes(String question) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        // idle() runs the work the click posts, such as finishing the screen and starting the next
        // one, before the test checks it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertBackToSignIn(BrowseActivity browse) {
        assertTrue(browse.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Depth-first search of the view tree for a TextView with exactly this text, used to find
     * snackbar messages under the content view.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Keeps what the web view POSTs, which Robolectric's web view drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Only the latest POST is kept, because each call overwrites both fields.
         */
        String postedUrl;
        String postedBody;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // Decoded with the platform default charset, which is enough for the ASCII form body
            // checked below.
            postedBody = new String(postData);
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void siteSignalsShowPromptHideOverlayAndSignOut() throws Exception {
        BrowseActivity browse = signIn("budi");

        // Before the site reports a login, notloginapk makes the app POST the user name and
        // password as a form to the loginprompt URL, while the last GET stays the index.
        alert(browse, "notloginapk");
        PostingWebView web = Shadow.extract(browse.mWebView);
        assertEquals(browse.getIntent().getStringExtra("loginprompt"), web.postedUrl);
        assertEquals("username=budi&password=rahasia", web.postedBody);
        assertEquals(INDEX, web.getLastLoadedUrl());

        alert(browse, "loginsuccessapk");
        assertEquals(View.GONE, view(browse, R.id.overlay).getVisibility());

        // After loginsuccessapk, the same signal no longer resubmits the form; it closes the
        // screen back to sign-in.
        alert(browse, "notloginapk");
        assertBackToSignIn(browse);
    }

    @Test
    public void logoutAttemptAsksThenReturnsToSignIn() throws Exception {
        BrowseActivity browse = signIn("budi");

        alert(browse, "logoutattempt");
        answerYes("Yakin ingin keluar?");

        assertBackToSignIn(browse);
    }

    @Test
    public void progressCoversPageAndInjectsScriptsOnPartnerDomains() throws Exception {
        BrowseActivity browse = signIn("budi");
        WebChromeClient chrome = shadowOf(browse.mWebView).getWebChromeClient();

        // Below 100 the loading view stays visible, and at 100 it is hidden.
        chrome.onProgressChanged(browse.mWebView, 40);
        assertEquals(View.VISIBLE, view(browse, R.id.loading).getVisibility());
        chrome.onProgressChanged(browse.mWebView, 100);
        assertEquals(View.GONE, view(browse, R.id.loading).getVisibility());
        assertEquals(INDEX, shadowOf(browse.mWebView).getLastLoadedUrl());

        // On a site page, a finished load makes the app load the logout value from the backend's
        // login_conf.php JSON. The test therefore reads the expected URL from the served page.
        browse.mWebView.loadUrl("https://www.bola88.example/");
        chrome.onProgressChanged(browse.mWebView, 100);
        assertEquals(new JSONObject(backend.pages.getProperty("login_conf.php")).getString("logout"),
                shadowOf(browse.mWebView).getLastLoadedUrl());
    }

    @Test
    public void linksGoToSiteStoreChatOrInnerBrowser() throws Exception {
        BrowseActivity browse = signIn("budi");
        WebViewClient client = shadowOf(browse.mWebView).getWebViewClient();
        // commit() writes the license synchronously, so the chat intent built below already sees
        // it.
        browse.getSharedPreferences("live_chat", Context.MODE_PRIVATE).edit().putString("live_chat_license", "1234").commit();

        // false lets the web view load the site's own link itself, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(browse.mWebView, "https://m.bola88.example/sport"));
        assertNull(nextStarted());

        // true means the app handled the link itself. A store host opens ACTION_VIEW, the chat
        // host opens ChatWindowActivity with the license and visitor name, and any other host
        // opens InnerBrowser with a url extra.
        assertTrue(client.shouldOverrideUrlLoading(browse.mWebView, "https://play-two.example/app"));
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play-two.example/app", store.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(browse.mWebView, "https://secure.livechatinc.com/chat"));
        Intent chat = nextStarted();
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1234", chat.getStringExtra("KEY_LICENCE_NUMBER"));
        assertEquals("budi", chat.getStringExtra("KEY_VISITOR_NAME"));

        assertTrue(client.shouldOverrideUrlLoading(browse.mWebView, "https://news.example/a"));
        Intent inner = nextStarted();
        assertEquals(InnerBrowser.class.getName(), inner.getComponent().getClassName());
        assertEquals("https://news.example/a", inner.getStringExtra("url"));
    }

    @Test
    public void blockPageIsReportedAndIndexReloaded() throws Exception {
        BrowseActivity browse = signIn("budi");
        WebViewClient client = shadowOf(browse.mWebView).getWebViewClient();
        // This first link carries ref=r7, which the later report must repeat. The load then puts
        // the web view on the site before the block page arrives.
        client.shouldOverrideUrlLoading(browse.mWebView, "https://www.bola88.example/ajkdfnbakjbcjkabckj.php?ref=r7");
        browse.mWebView.loadUrl("https://www.bola88.example/");

        assertFalse(client.shouldOverrideUrlLoading(browse.mWebView, "https://internetpositif.example/blocked"));

        // The report can arrive after the call returns, so the test waits up to ten seconds on the
        // backend's queue. On timeout poll gives null and the JSONObject constructor throws, so
        // the test fails instead of hanging.
        JSONObject report = new JSONObject(backend.reports.poll(10, TimeUnit.SECONDS));
        assertEquals("11", report.getString("id"));
        assertEquals("r7", report.getString("ref"));
        assertEquals(INDEX, shadowOf(browse.mWebView).getLastLoadedUrl());
    }

    @Test
    public void messengerLinkOpensAppOrStore() throws Exception {
        BrowseActivity browse = signIn("budi");
        WebViewClient client = shadowOf(browse.mWebView).getWebViewClient();

        // Without the messenger's package installed, the app shows a toast and opens the market
        // link. Once a package is installed, as below, the link itself is opened.
        assertTrue(client.shouldOverrideUrlLoading(browse.mWebView, "https://api.whatsapp.com/send?phone=62"));
        assertEquals("Download the Whatsapp app first!", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.whatsapp", nextStarted().getDataString());

        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        shadowOf(browse.getPackageManager()).installPackage(telegram);
        assertTrue(client.shouldOverrideUrlLoading(browse.mWebView, "https://t.me/bola88"));
        assertEquals("https://t.me/bola88", nextStarted().getDataString());
    }

    @Test
    public void popUpWindowClosesAfterAsking() throws Exception {
        BrowseActivity browse = signIn("budi");
        // onCreateWindow fills this transport with a child web view, which the test then expects
        // as the first child of mWebView.
        WebView.WebViewTransport transport = browse.mWebView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;

        // Returning true reports that a window was made. The close button then stays visible until
        // closing is confirmed, which removes the child view.
        assertTrue(shadowOf(browse.mWebView).getWebChromeClient().onCreateWindow(browse.mWebView, false, true, message));
        View close = view(browse, R.id.tutuphalaman);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertSame(transport.getWebView(), browse.mWebView.getChildAt(0));

        close.performClick();
        answerYes("Tutup Halaman Ini?");
        assertEquals(0, browse.mWebView.getChildCount());
        assertEquals(View.GONE, close.getVisibility());
    }

    @Test
    public void downloadIsOfferedRequestedWithCookieAndAnnounced() throws Exception {
        BrowseActivity browse = signIn("budi");
        String url = "https://www.bola88.example/files/promo.pdf";
        // The cookie set for the file's URL must reappear as a Cookie header on the
        // DownloadManager request.
        CookieManager.getInstance().setCookie(url, "session=abc");

        // The download is first offered in a snackbar, and pressing its action button makes the
        // one request counted below.
        shadowOf(browse.mWebView).getDownloadListener()
                .onDownloadStart(url, "agent", "attachment; filename=promo.pdf", "application/pdf", 10);
        shadowOf(Looper.getMainLooper()).idle();
        View content = browse.findViewById(android.R.id.content);
        assertTrue(shows(content, "Unduh promo.pdf"));
        browse.findViewById(com.google.android.material.R.id.snackbar_action).performClick();

        DownloadManager downloads = browse.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getRequestHeaders()
                .contains(Pair.create("Cookie", "session=abc")));

        // The completion broadcast is what makes the app announce the finished download in a
        // second snackbar.
        browse.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(content, "Unduhan selesai"));
    }

    @Test
    public void backClosesInboxGoesBackThenAsksBeforeLeaving() throws Exception {
        BrowseActivity browse = signIn("budi");

        // Opening the inbox disables the web view, and the first Back closes the inbox and enables
        // it again.
        view(browse, R.id.notif_button).performClick();
        assertFalse(browse.mWebView.isEnabled());
        browse.onBackPressed();
        assertTrue(browse.mWebView.isEnabled());

        alert(browse, "loginsuccessapk");
        // After the site reports a login, Back steps back in the web view's history when there is
        // history.
        shadowOf(browse.mWebView).setCanGoBack(true);
        browse.onBackPressed();
        assertEquals(1, shadowOf(browse.mWebView).getGoBackInvocations());

        // On the site's root page Back asks before leaving instead of going back, even though
        // history is still available.
        browse.mWebView.loadUrl("https://www.bola88.example");
        browse.onBackPressed();
        answerYes("Yakin ingin keluar?");
        assertBackToSignIn(browse);
    }

    @Test
    public void backBeforeSiteSignInReturnsToSignIn() throws Exception {
        BrowseActivity browse = signIn("budi");

        // Before the site reports a login, Back returns to sign-in without asking.
        browse.onBackPressed();

        assertBackToSignIn(browse);
    }

    @Test
    public void notificationSwitchFlipsAndGovernsSystemNotifications() throws Exception {
        BrowseActivity browse = signIn("budi");
        Switch notifSwitch = view(browse, R.id.notif_switch);
        TextView status = view(browse, R.id.notif_status);
        NotificationManager notifications = browse.getSystemService(NotificationManager.class);
        // The switch starts off. Each click flips it, the status text and the PERMISSON value in
        // the preferences file named "true". With it ON a push raises no system notification; with
        // it OFF the push raises one.
        assertEquals("OFF", status.getText().toString());

        notifSwitch.performClick();
        assertTrue(notifSwitch.isChecked());
        assertEquals("ON", status.getText().toString());
        assertEquals("true", browse.getSharedPreferences("true", Context.MODE_PRIVATE).getString("PERMISSON", null));
        push("budi");
        assertEquals(0, shadowOf(notifications).size());

        notifSwitch.performClick();
        assertFalse(notifSwitch.isChecked());
        assertEquals("OFF", status.getText().toString());
        assertEquals("false", browse.getSharedPreferences("true", Context.MODE_PRIVATE).getString("PERMISSON", null));
        push("budi");
        assertEquals(1, shadowOf(notifications).size());
    }

    /**
     * Reads one column of the test user's fingerprint row, or returns null when there is no row.
     * The cursor and database are closed before returning.
     */
    private static String fingerprint(BrowseActivity browse, int column) {
        BL88DB db = new BL88DB(browse);
        db.openDatabase();
        Cursor row = db.getUserFingerPrint("budi");
        String value = row.moveToFirst() ? row.getString(column) : null;
        row.close();
        db.close();
        return value;
    }

    @Test
    public void fingerprintSettingIsStoredAndShownAgain() throws Exception {
        BrowseActivity browse = signIn("budi");
        view(browse, R.id.setting_button).performClick();
        ((Switch) view(browse, R.id.on_off_switch)).setChecked(true);
        // Turning the switch on toasts Enabled, stores enable in column 3 and the user name in
        // fp_username. The plain password appears in neither place.
        assertEquals("Enabled", ShadowToast.getTextOfLatestToast());
        assertEquals("enable", fingerprint(browse, 3));
        assertEquals("budi", browse.getSharedPreferences("fp_username", Context.MODE_PRIVATE).getString("username", null));
        assertFalse(fingerprint(browse, 2).contains("rahasia"));
        assertFalse(browse.getSharedPreferences("fp_username", Context.MODE_PRIVATE).getString("password", null).contains("rahasia"));

        // A second sign-in builds a new screen whose switch shows the stored setting only after
        // the settings button is pressed.
        BrowseActivity again = signIn("budi");
        Switch fingerprint = view(again, R.id.on_off_switch);
        assertFalse(fingerprint.isChecked());
        view(again, R.id.setting_button).performClick();
        assertTrue(fingerprint.isChecked());

        fingerprint.setChecked(false);
        assertEquals("Disabled", ShadowToast.getTextOfLatestToast());
        assertEquals("disable", fingerprint(again, 3));
        // Turning the switch off removes every value from fp_username.
        assertTrue(again.getSharedPreferences("fp_username", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void unreadBadgeShowsCountAndHidesAtZero() throws Exception {
        BrowseActivity browse = signIn("budi");
        TextView badge = view(browse, R.id.notif_count);
        // With no unread messages the badge is invisible. Two pushes with different message ids
        // then show a count of 2 after the next refresh.
        tick();
        assertEquals(View.INVISIBLE, badge.getVisibility());

        push("budi");
        push("budi", "messageID", "m2");
        tick();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
    }

    /** How many badge-refresh threads of this screen still run. */
    private static int refreshThreads(BrowseActivity browse) throws Exception {
        int running = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads of classes nested in BrowseActivity are matched by the '$' in their names.
            // The this$0 field, which holds an inner class's outer instance, tells which screen
            // owns each one, so threads left by other screens are not counted.
            if (thread.getClass().getName().startsWith(BrowseActivity.class.getName() + "$")) {
                Field outer = thread.getClass().getDeclaredField("this$0");
                outer.setAccessible(true);
                if (outer.get(thread) == browse) {
                    // join(200) lets a thread that is ending finish before isAlive counts it.
                    thread.join(200);
                    running += thread.isAlive() ? 1 : 0;
                }
            }
        }
        return running;
    }

    @Test
    public void badgeRefreshRunsOnceAndStopsListeningWithTheScreen() throws Exception {
        BrowseActivity browse = signIn("budi");
        // Four clicks must still leave exactly one refresh thread, so opening the inbox again does
        // not start another.
        for (int i = 0; i < 4; i++) {
            view(browse, R.id.notif_button).performClick();
        }
        assertEquals(1, refreshThreads(browse));

        // performDestroy runs the destroy callbacks directly. The broadcast sent afterwards must
        // not bring a refresh thread back, and the screen's service connection must be among those
        // unbound.
        ReflectionHelpers.callInstanceMethod(Activity.class, browse, "performDestroy");
        LocalBroadcastManager.getInstance(browse).sendBroadcast(new Intent(FireBaseMessaging.MESSAGING_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, refreshThreads(browse));
        assertTrue(shadowOf(browse.getApplication()).getUnboundServiceConnections().contains(browse.mServerConn));
    }
}
