package id.lanviza.pro.bola88;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import id.lanviza.pro.bola88.fragment.ExternalBrowser;
import id.lanviza.pro.bola88.fragment.MessageBoxSingle;
import id.lanviza.pro.bola88.google.FireBaseMessaging;
import id.lanviza.pro.bola88.storage.BL88DB;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InboxTest extends AppTestBase {
    /**
     * ARGB background of an unread row; read rows are opaque white, 0xFFFFFFFF.
     */
    private static final int UNREAD = 0xFFA9D7FB;

    private static ListView openInbox(BrowseActivity browse) {
        view(browse, R.id.notif_button).performClick();
        return view(browse, R.id.notif_list);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.notifBox).getBackground()).getColor();
    }

    private static void store(BrowseActivity browse, String title, String type, long age) {
        BL88DB db = new BL88DB(browse);
        // Dates are stored as "yyyy/MM/dd HH:mm:ss" local time, so ages have one-second
        // resolution. List order and age text both come from this column.
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() - age));
        // Writes straight to the store without a push, so no system notification is posted.
        db.insertData("m", "budi", title, "isi", "null", "0", "", type, "", title, "false", date);
    }

    private static int unreadCount(BrowseActivity browse) {
        BL88DB db = new BL88DB(browse);
        db.openDatabase();
        Cursor count = db.getCount();
        assertTrue(count.moveToFirst());
        // Column 1 of getCount holds the unread count.
        return count.getInt(1);
    }

    private static String title(ListView list, int position) {
        return text(row(list, position), R.id.txtViewTitle);
    }

    @Test
    public void inboxListsNewestFirstWithIconAndUnreadMarkAndResetsCount() throws Exception {
        BrowseActivity browse = signIn("budi");
        store(browse, "Lama", "update", 2 * 86_400_000L);
        push("budi", "type", "promotion", "title", "Promo");

        ListView list = openInbox(browse);

        // The push is newer, so it comes first, ahead of the row stored two days back.
        assertEquals(2, list.getAdapter().getCount());
        View newest = row(list, 0);
        assertEquals("Promo", text(newest, R.id.txtViewTitle));
        assertEquals("Bonus 10% hari ini", text(newest, R.id.txtViewDescription));
        // The row shows NotifMessage rather than body, an unread background and the icon for type
        // "promotion".
        assertEquals(UNREAD, background(newest));
        assertEquals(R.mipmap.promo_ic,
                shadowOf(((ImageView) newest.findViewById(R.id.notic_pic)).getDrawable()).getCreatedFromResId());
        assertEquals("Lama", title(list, 1));
        assertEquals(View.GONE, view(browse, R.id.NoMessage).getVisibility());
        // Opening the inbox resets the unread count to 0.
        assertEquals(0, unreadCount(browse));
    }

    @Test
    public void inboxRowAgeText() throws Exception {
        BrowseActivity browse = signIn("budi");
        ListView list = openInbox(browse);
        assertEquals(View.VISIBLE, view(browse, R.id.NoMessage).getVisibility());
        // This starts within the first 300 ms of a second, so the rows are not split across a
        // second boundary before they are shown. Age 0 then reads "Now" and 1000 ms reads "1
        // second ago".
        while (System.currentTimeMillis() % 1000 > 300) {
            Thread.sleep(20);
        }
        long[] ages = {0, 1000, 5 * 60_000L, 3_600_000L, 2 * 86_400_000L};
        for (long age : ages) {
            store(browse, "age " + age, "news", age);
        }

        // Loaddb is static and refreshes the open list from the store.
        BrowseActivity.Loaddb();

        // The largest whole unit is shown, with the singular for 1. For example, 300 000 ms reads
        // "5 minutes ago" and 172 800 000 ms reads "2 days ago".
        String[] shown = {"Now", "1 second ago", "5 minutes ago", "1 hour ago", "2 days ago"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], text(row(list, i), R.id.duration));
        }
    }

    @Test
    public void deleteReadAllRemoveAllThenRefuseOnEmptyInbox() throws Exception {
        BrowseActivity browse = signIn("budi");
        push("budi", "title", "Satu");
        store(browse, "Dua", "news", 60_000L);
        ListView list = openInbox(browse);

        // Row 0 is the push "Satu", the newest, so "Dua" is left.
        row(list, 0).findViewById(R.id.delete).performClick();
        assertEquals("Successfully removed", ShadowToast.getTextOfLatestToast());
        list = view(browse, R.id.notif_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Dua", title(list, 0));

        view(browse, R.id.readAll).performClick();
        assertEquals("Successfully marked all notification as read!", ShadowToast.getTextOfLatestToast());
        // Read all turns every row white.
        assertEquals(0xFFFFFFFF, background(row(view(browse, R.id.notif_list), 0)));

        view(browse, R.id.removeAll).performClick();
        assertEquals("Successfully removed all notification!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(browse, R.id.NoMessage).getVisibility());

        // On an empty inbox both actions refuse, each with its own toast.
        view(browse, R.id.removeAll).performClick();
        assertEquals("No notification to remove!", ShadowToast.getTextOfLatestToast());
        view(browse, R.id.readAll).performClick();
        assertEquals("No notification to mark as read!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadMoreShownFromTenMessagesAndSaysWhenNoneLeft() throws Exception {
        BrowseActivity browse = signIn("budi");
        // Ten stored rows plus one push make 11, enough to show "load more".
        for (int i = 0; i < 10; i++) {
            store(browse, "Pesan " + i, "news", i * 60_000L);
        }
        push("budi");
        openInbox(browse);
        TextView loadMore = view(browse, R.id.load_more);
        assertEquals(View.VISIBLE, loadMore.getVisibility());

        // Nothing older exists yet, so the first click only shows the toast.
        loadMore.performClick();

        assertEquals("TIDAK ADA PESAN LEBIH LANJUT", ShadowToast.getTextOfLatestToast());
        BL88DB db = new BL88DB(browse);
        // Twenty older messages are added through InsertNotif rather than insertData.
        for (int i = 1; i <= 20; i++) {
            db.InsertNotif(browse, "budi", i, "Lama " + i, "isi", "0", "", "n" + i);
        }
        loadMore.performClick();
        ListView list = view(browse, R.id.notif_list);
        // Here the click adds five rows, so 11 become 16, and the first added row is "Lama 5".
        assertEquals(16, list.getAdapter().getCount());
        assertEquals("Lama 5", title(list, 11));
    }

    @Test
    public void tappedRowOpensMessageWithLinkAndMarksItRead() throws Exception {
        BrowseActivity browse = signIn("budi");
        push("budi", "isLink", "1", "LinkURI", "https://www.bola88.example/promo");
        ListView list = openInbox(browse);

        // The tap starts the message screen with USERID and MESSAGEID. MESSAGEID is the row id as
        // a string, and the tap marks the row read.
        list.performItemClick(row(list, 0), 0, 0);

        Intent open = nextStarted();
        assertEquals("budi", open.getStringExtra("USERID"));
        // The stored row keeps the push's title and body.
        ContentValues stored = new BL88DB(browse).get(Long.parseLong(open.getStringExtra("MESSAGEID")));
        assertEquals("Bonus", stored.getAsString("title"));
        assertEquals("Bonus 10%", stored.getAsString("message"));
        Activity message = Robolectric.buildActivity(MessageBoxSingle.class, open).setup().get();
        assertEquals("Bonus", text(message.getWindow().getDecorView(), R.id.message_title));
        assertEquals("Bonus 10%", text(message.getWindow().getDecorView(), R.id.message_content));
        // isLink "1" hides the web part and shows a link button that opens the external browser
        // with LinkURI.
        assertEquals(View.GONE, view(message, R.id.relWeb).getVisibility());
        View link = view(message, R.id.link_button);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        Intent browser = nextStarted();
        assertEquals(ExternalBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://www.bola88.example/promo", browser.getStringExtra("url"));

        BrowseActivity.Loaddb();
        assertEquals(0xFFFFFFFF, background(row(view(browse, R.id.notif_list), 0)));

        view(message, R.id.back_button).performClick();
        assertTrue(message.isFinishing());
    }

    @Test
    public void webBodyShowsDecodedHtmlInsteadOfText() throws Exception {
        BrowseActivity browse = signIn("budi");
        // webbody is URL-encoded, with + for a space. It is decoded and loaded as HTML, the text
        // view is hidden and no link button shows.
        push("budi", "webbody", "%3Cb%3EBonus+besar%3C%2Fb%3E");
        ListView list = openInbox(browse);
        list.performItemClick(row(list, 0), 0, 0);

        Activity message = Robolectric.buildActivity(MessageBoxSingle.class, nextStarted()).setup().get();

        assertEquals(View.GONE, view(message, R.id.message_content).getVisibility());
        assertEquals(View.VISIBLE, view(message, R.id.relWeb).getVisibility());
        assertEquals("<b>Bonus besar</b>", shadowOf((android.webkit.WebView) view(message, R.id.webView)).getLastLoadData().data);
        assertEquals(View.GONE, view(message, R.id.link_button).getVisibility());
    }

    @Test
    public void pushIsStoredForItsTargetOrEveryKnownUserAndReloadsOpenInbox() throws Exception {
        signIn("budi");
        BrowseActivity browse = signIn("ani");
        ListView list = openInbox(browse);
        // notifStatus is static and sets whether pushes post system notifications; with "OFF" they
        // do.
        FireBaseMessaging.notifStatus("OFF");
        NotificationManager notifications = browse.getSystemService(NotificationManager.class);

        // The target matches the known user budi regardless of case.
        push("Budi", "title", "Untuk Budi");
        assertEquals(1, shadowOf(notifications).size());
        // An empty target stores the message for every known user, and the notification count
        // stays at 1.
        push("", "title", "Untuk semua");
        assertEquals(1, shadowOf(notifications).size());
        shadowOf(android.os.Looper.getMainLooper()).idle();

        list = view(browse, R.id.notif_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Untuk semua", title(list, 0));
        assertEquals(1, unreadCount(browse));
        // setUser switches the static user whose messages Loaddb reads.
        BL88DB.setUser("budi");
        BrowseActivity.Loaddb();
        assertEquals(2, ((ListView) view(browse, R.id.notif_list)).getAdapter().getCount());
    }

    @Test
    public void capitalisedSignInSeesItsPushesInInboxAndBadge() throws Exception {
        BrowseActivity browse = signIn("Andi");
        // A lower-case target reaches a user who signed in with capitals; the badge and the inbox
        // both count it.
        push("andi", "title", "Untuk Andi");
        push("", "title", "Untuk semua");
        tick();

        TextView badge = view(browse, R.id.notif_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        assertEquals(2, openInbox(browse).getAdapter().getCount());
        // The greeting keeps the name as typed.
        assertEquals(0, unreadCount(browse));
        assertEquals("HI, Andi", ((TextView) view(browse, R.id.greeting_text)).getText().toString());
    }
}
