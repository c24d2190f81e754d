/*
 * Drives the app from launch through sign-in against the Backend that AppTestBase starts. It
 * checks the host lists MainActivity stores, the screen each step opens and the extras handed to
 * BrowseActivity. It also checks the connection error shown when the backend is stopped before
 * launch or before sign-in.
 */
package id.lanviza.pro.bola88;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import id.lanviza.pro.bola88.storage.BL88DB;
import id.lanviza.pro.bola88.utils.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AppFlowTest extends AppTestBase {

    @Test
    public void startFillsHostListsAndOpensSignIn() throws Exception {
        Activity main = Start.launch();

        // The expected values are the raw page bodies the backend serves, so MainActivity must
        // store them exactly as received.
        assertEquals(backend.pages.getProperty("getalldomain.php"), MainActivity.ulrdmn);
        assertEquals(backend.pages.getProperty("ipos_lnk.php"), MainActivity.urlinpos);
        assertTrue(main.isFinishing());
        assertTrue(Start.next(main) instanceof LoginActivity);
    }

    @Test
    public void startWithBackendDownShowsConnectionError() throws Exception {
        // With the backend stopped before launch, both fetches fail, GetText returns null and
        // MainActivity opens ErrorActivity.
        backend.stop();

        Activity error = Start.next(Start.launch());

        assertEquals("CONNECTION", error.getIntent().getStringExtra("ERROR"));
        assertEquals("Tidak dapat terhubung ke server. Periksa koneksi internet Anda.",
                ((TextView) view(error, R.id.error_text)).getText().toString());
    }

    @Test
    public void signInPassesCredentialsAndLoginPrompt() throws Exception {
        Activity browse = signIn("budi");

        assertEquals("budi", browse.getIntent().getStringExtra("Username"));
        assertEquals("rahasia", browse.getIntent().getStringExtra("Password"));
        assertEquals(Constant.URL_LOGIN, browse.getIntent().getStringExtra("loginprompt"));
    }

    @Test
    public void emptyFieldIsRefused() throws Exception {
        Activity login = Start.next(Start.launch());

        for (String[] fields : new String[][]{{"", "rahasia"}, {"budi", ""}}) {
            // Each pair leaves one field empty. signIn returns null because no activity was
            // started, and the latest toast must be the refusal text.
            assertNull(Start.signIn(login, fields[0], fields[1]));
            assertEquals("Username dan password harus diisi!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void openSiteGreetsRecordsUserAndLoadsIndex() throws Exception {
        BrowseActivity browse = signIn("budi");

        assertEquals("HI, budi", ((TextView) view(browse, R.id.greeting_text)).getText().toString());
        assertEquals("https://api.cloud.portal.example/indexv2.php?id=11",
                shadowOf(browse.mWebView).getLastLoadedUrl());
        // A new BL88DB on the same context reads the row the sign-in wrote, and column 1 must hold
        // the signed-in name.
        BL88DB db = new BL88DB(browse);
        db.openDatabase();
        Cursor users = db.getAllUser();
        assertTrue(users.moveToFirst());
        assertEquals("budi", users.getString(1));
        users.close();
        db.close();
    }

    @Test
    public void backendDownAfterSignInShowsConnectionError() throws Exception {
        Activity login = Start.next(Start.launch());
        // The host lists are already loaded at this point, so sign-in still reaches
        // BrowseActivity, which then finishes and opens the error screen.
        backend.stop();

        Activity browse = Start.signIn(login, "budi", "rahasia");

        assertTrue(browse.isFinishing());
        assertEquals("CONNECTION", Start.next(browse).getIntent().getStringExtra("ERROR"));
    }
}
