/*
 * Wraps two SQLite files. notification.db is managed by an inner SQLiteOpenHelper and holds the
 * notification, count, user and fingerprint tables. The file named by DATABASE_NAME is opened
 * directly through a Context and holds one notif_<UserName> table per user. The Context-based
 * methods open that file, run their statement and close it within the same call, reusing the db
 * field. Helper-backed writers close their database before returning, while cursor-returning
 * readers leave the cursor for the caller to close. getData, getCount and getUser filter on the
 * static userid, which is set through setUser.
 */
package id.lanviza.pro.bola88.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class BL88DB {
    public static final int DATABASE_VERSION = 0;
    public static final String DATABASE_NAME = "BL88DB-1.db";
    /**
     * Set by openDatabase, or by onCreate when the tables are first built, and closed by close().
     */
    SQLiteDatabase dbase;
    private SQLiteOpenHelper _openHelper;
    private SQLiteDatabase db;
    /**
     * Shared by every instance. While setUser has not run, String.valueOf turns this into the text
     * "null", and queries filter on that text.
     */
    static String userid;

    // SQLite helper that creates the notification tables
    class SimpleSQLiteOpenHelper extends SQLiteOpenHelper {
        SimpleSQLiteOpenHelper(Context context) {
            // The helper's own version is fixed at 1 and onUpgrade does nothing, so the schema
            // below is built only once per install.
            super(context, "notification.db", null, 1);
        }

        public void onCreate(SQLiteDatabase database) {
            database.execSQL("create table notification (_id integer primary key autoincrement, messageId text, target text, title text, body text, webbody text, isLink text, LinkURI text, type text, imgntf text, NotifMessage text, isRead text, date text)");
            // Column order matters to callers that read by index: _id is 0, count is 1 and user is
            // 2.
            database.execSQL("create table count (_id integer primary key autoincrement, count integer, user text)");
            database.execSQL("create table user (_id integer primary key autoincrement, username text)");
            database.execSQL("create table fingerprint (_id integer primary key autoincrement, username text, password text, status text, device text)");
            dbase = database;
        }

        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        }

    }

    public BL88DB(Context context) {
        this._openHelper = new SimpleSQLiteOpenHelper(context);
    }

    public void openDatabase() {
        dbase = this._openHelper.getWritableDatabase();
    }

    /**
     * openDatabase must have run first, or onCreate must have set dbase; otherwise dbase is null
     * here.
     */
    public void close() {
        dbase.close();
    }

    public void CreateNotifDb(Context context, String UserName) {
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // The username is spliced into the table name, so each user gets a separate table. IF NOT
        // EXISTS makes repeat calls harmless, and messageID is unique within each table.
        String newDb = ("CREATE TABLE IF NOT EXISTS `notif_" + UserName + "` (`id` int(255), `messageID` VARCHAR(255) not null unique ,`title` VARCHAR(255),`content` longtext,`isLink` int(2),`LinkURI` longtext, `is_read` int(2),`date` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,PRIMARY KEY (`id`));");
        db.execSQL(newDb);
        db.close();
    }

    public int CountNotif(Context context, String UserName) {
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Counts only unread rows. InsertNotif writes is_read as 0, and readednotif sets it to 1.
        String Query_all = "SELECT count(*) FROM `notif_" + UserName + "` WHERE `is_read` = '0'";
        Cursor cur = db.rawQuery(Query_all, null);
        cur.moveToFirst();
        int count = cur.getInt(0);
        cur.close();
        db.close();
        return count;
    }

    public int CountAllNotif(Context context, String UserName) {
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // WHERE 1 matches every row, so this is the table's total size.
        String Query_all = "SELECT count(*) FROM `notif_" + UserName + "` WHERE 1";
        Cursor cur = db.rawQuery(Query_all, null);
        cur.moveToFirst();
        int count = cur.getInt(0);
        cur.close();
        db.close();
        return count;
    }

    public boolean isNotifEmpty(Context context, String UserName) {
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String Query_all = "SELECT count(*) FROM `notif_" + UserName + "`";
        Cursor crt = db.rawQuery(Query_all, null);
        crt.moveToFirst();
        int count = crt.getInt(0);
        crt.close();
        db.close();
        // Returns true only when the table has no rows.
        return count <= 0;
    }

    public int getlastidnotif(Context context, String UserName) {
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String Query_All = "SELECT count(*) FROM `notif_" + UserName + "`";
        Cursor cur = db.rawQuery(Query_All, null);
        cur.moveToFirst();
        int lastid = 0;

        // The id query runs only when rows exist, so an empty table returns 0. For example, a
        // table holding ids 1 to 7 returns 7.
        if (cur.getInt(0) > 0) {
            String tampung = "SELECT `id` FROM `notif_" + UserName + "` WHERE 1 ORDER BY `id` DESC LIMIT 1;";
            Cursor cursor = db.rawQuery(tampung, null);
            cursor.moveToFirst();
            lastid = cursor == null ? 0 : cursor.getInt(0);
            cursor.close();
        }
        cur.close();
        db.close();
        return lastid;
    }

    public void InsertNotif(Context context, String UserName, int id, String title, String content, String isLink, String LinkURI, String MessageID) throws Exception {

        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String insert = "INSERT INTO `notif_" + UserName + "` (`id`,`title`, `content`, `isLink`, `LinkURI`, `is_read`, `messageID`) VALUES (?,?,?,?,?,'0',?)";
        // String.valueOf turns a null argument into the text "null". A repeated MessageID breaks
        // the unique constraint, and execSQL then throws.
        db.execSQL(insert, new Object[]{String.valueOf(id), String.valueOf(title), String.valueOf(content), String.valueOf(isLink), String.valueOf(LinkURI), String.valueOf(MessageID)});
        db.close();
    }

    public List<String[]> readNotif(Context context, String UserName, int limit) {
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // LIMIT 0,limit returns the first limit rows in descending id order, so the newest come
        // first.
        String Query_All = "SELECT * FROM `notif_" + UserName + "` WHERE 1 ORDER BY `id` DESC LIMIT 0," + limit + ";";
        Cursor cur = db.rawQuery(Query_All, null);
        List items = new ArrayList();
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            int id = cur.getInt(0);
            String title = cur.getString(2);
            String content = cur.getString(3);
            int isLink = cur.getInt(4);
            String LinkURI = cur.getString(5);
            int is_read = cur.getInt(6);
            String date = cur.getString(7);

            String id_ = Integer.toString(id);
            String isLink_ = Integer.toString(isLink);
            String is_read_ = Integer.toString(is_read);

            // Each row array is id, title, content, isLink, LinkURI, is_read, date. The messageID
            // column at index 1 is left out.
            String[] row = new String[]{id_, title, content, isLink_, LinkURI, is_read_, date};
            items.add(row);
            cur.moveToNext();
        }
        cur.close();
        db.close();
        return items;
    }

    public List<String[]> nextNotif(Context context, String UserName, int limit, int start) {
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // LIMIT start,limit skips start rows. For example, start 20 with limit 10 returns rows 21
        // to 30 in descending id order.
        String Query_All = "SELECT * FROM `notif_" + UserName + "` WHERE 1 ORDER BY `id` DESC LIMIT " + start + "," + limit + ";";
        Log.d("MIME", Query_All);
        Cursor cur = db.rawQuery(Query_All, null);
        List items = new ArrayList();
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            int id = cur.getInt(0);
            String title = cur.getString(2);
            String content = cur.getString(3);
            int isLink = cur.getInt(4);
            String LinkURI = cur.getString(5);
            int is_read = cur.getInt(6);
            String date = cur.getString(7);

            String id_ = Integer.toString(id);
            String isLink_ = Integer.toString(isLink);
            String is_read_ = Integer.toString(is_read);

            String[] row = new String[]{id_, title, content, isLink_, LinkURI, is_read_, date};
            items.add(row);
            cur.moveToNext();
        }
        cur.close();
        db.close();
        return items;
    }

    public String[] loadnotif(Context context, String UserName, int id) {
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String[] msg = new String[]{"", "", "", ""};
        String query = "SELECT `title`,`content`,`isLink`,`LinkURI` FROM `notif_" + UserName + "` WHERE `id` = " + id;
        Cursor c = db.rawQuery(query, null);
        // The row with this id must exist, because moveToFirst returns false on an empty result
        // and the getString calls that follow then throw.
        c.moveToFirst();
        msg[0] = c.getString(0);
        msg[1] = c.getString(1);
        msg[2] = c.getString(2);
        msg[3] = c.getString(3);
        c.close();
        db.close();
        return msg;
    }

    public void readednotif(Context context, String UserName, int id) {
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Marks the row read, which removes it from CountNotif's unread total.
        String query = "UPDATE `notif_" + UserName + "` SET `is_read` = '1' WHERE `id` = " + id;
        db.execSQL(query);
        db.close();
    }

    public Cursor getData() {
        SQLiteDatabase sqLiteDatabase = this._openHelper.getReadableDatabase();
        if (sqLiteDatabase == null)
            return null;
        // Returns rows for the current userid plus rows with an empty target, newest first by the
        // sortable date text.
        return sqLiteDatabase.rawQuery("SELECT * FROM notification WHERE target = ? OR target = '' ORDER BY date DESC", new String[]{String.valueOf(userid)});
    }

    public Cursor getCount() {
        SQLiteDatabase sqLiteDatabase = this._openHelper.getReadableDatabase();
        if (sqLiteDatabase == null)
            return null;
        return sqLiteDatabase.rawQuery("SELECT * FROM count WHERE user = ?", new String[]{String.valueOf(userid)});
    }


    public Cursor getCountNull() {
        SQLiteDatabase sqLiteDatabase = this._openHelper.getReadableDatabase();
        if (sqLiteDatabase == null)
            return null;
        // Finds count rows whose user is the empty string.
        return sqLiteDatabase.rawQuery("SELECT * FROM count WHERE user = ''", null);
    }

    public Cursor getUser() {
        SQLiteDatabase sqLiteDatabase = this._openHelper.getReadableDatabase();
        if (sqLiteDatabase == null)
            return null;
        return sqLiteDatabase.rawQuery("SELECT * FROM user WHERE username = ?", new String[]{String.valueOf(userid)});
    }

    public Cursor getAllUser() {
        SQLiteDatabase sqLiteDatabase = this._openHelper.getReadableDatabase();
        if (sqLiteDatabase == null)
            return null;
        return sqLiteDatabase.rawQuery("SELECT * FROM user", null);
    }

    public static void setUser(String user) {
        userid = user;
    }

    /**
     * Returns an empty ContentValues when no row matches, and null only when no database could be
     * opened. The body and imgntf columns come back under the keys message and imageurl.
     */
    public ContentValues get(long id) {
        SQLiteDatabase sqLiteDatabase = this._openHelper.getReadableDatabase();
        if (sqLiteDatabase == null)
            return null;
        ContentValues localContentValues = new ContentValues();
        Cursor cursor = sqLiteDatabase.rawQuery("select _id, title, body, imgntf, date from notification where _id = ?", new String[]{String.valueOf(id)});
        if (cursor.moveToNext()) {
            localContentValues.put("id", cursor.getLong(0));
            localContentValues.put("title", cursor.getString(1));
            localContentValues.put("message", cursor.getString(2));
            localContentValues.put("imageurl", cursor.getString(3));
            localContentValues.put("date", cursor.getString(4));
        }
        cursor.close();
        sqLiteDatabase.close();
        return localContentValues;
    }

    public Cursor getUserFingerPrint(String username) {
        SQLiteDatabase sqLiteDatabase = this._openHelper.getReadableDatabase();
        if (sqLiteDatabase == null)
            return null;
        return sqLiteDatabase.rawQuery("SELECT * FROM fingerprint WHERE username=?", new String[]{String.valueOf(username)});
    }

    public long insertFingerprint(String username, String password, String status, String device) {
        SQLiteDatabase sqLiteDatabase = this._openHelper.getWritableDatabase();
        if (sqLiteDatabase == null)
            return 0;
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("username", username);
        // hashPassword draws a fresh salt on each call, so the same password stores a different
        // value on each insert.
        localContentValues.put("password", hashPassword(password));
        localContentValues.put("status", status);
        localContentValues.put("device", device);

        long l = sqLiteDatabase.insert("fingerprint", null, localContentValues);
        sqLiteDatabase.close();
        return l;
    }

    // Salted PBKDF2 hash of a password, kept in its place as "salt:hash" in Base64
    public static String hashPassword(String password) {
        try {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // With 10000 iterations and a 256-bit key, the hash is 32 bytes. Base64 turns the
            // 16-byte salt into 24 characters and the hash into 44, so the stored text is 69
            // characters including the colon.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Checked security exceptions are rethrown unchecked, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Changes only status, on the row that matches both id and username, and returns the number of
     * rows changed.
     */
    public long updateFingerprint(int id, String username, String status) {
        SQLiteDatabase sqLiteDatabase = this._openHelper.getWritableDatabase();
        if (sqLiteDatabase == null) {
            return 0;
        }
        ContentValues contentValues = new ContentValues();
        Log.e("status", status);
        contentValues.put("status", status);

        long l = sqLiteDatabase.update("fingerprint",
                contentValues,
                "_id=" + id + " AND username=?",
                new String[]{String.valueOf(username)});
        sqLiteDatabase.close();
        return l;
    }

    /**
     * The key imgNtf lands in the imgntf column because SQLite column names are case-insensitive.
     */
    public long insertData(String messageId, String target, String title, String body, String webbody, String isLink, String linkURI, String type, String imgNtf, String notifMessage, String isRead, String date){
        SQLiteDatabase sqLiteDatabase = this._openHelper.getWritableDatabase();
        if (sqLiteDatabase == null)
            return 0;
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("messageId", messageId);
        localContentValues.put("target", target);
        localContentValues.put("title", title);
        localContentValues.put("body", body);
        localContentValues.put("webbody", webbody);
        localContentValues.put("isLink", isLink);
        localContentValues.put("LinkURI", linkURI);
        localContentValues.put("type", type);
        localContentValues.put("imgNtf", imgNtf);
        localContentValues.put("NotifMessage", notifMessage);
        localContentValues.put("isRead", isRead);
        localContentValues.put("date", date);

        long l = sqLiteDatabase.insert("notification", null, localContentValues);
        sqLiteDatabase.close();
        return l;
    }

    public long insertCount(Integer count, String user) {
        SQLiteDatabase sqLiteDatabase = this._openHelper.getWritableDatabase();
        if (sqLiteDatabase == null)
            return 0;
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("count", count);
        localContentValues.put("user", user);

        long l = sqLiteDatabase.insert("count", null, localContentValues);
        sqLiteDatabase.close();
        return l;
    }

    /**
     * username has no unique constraint, so inserting the same name again adds another row, and
     * getAllUser then returns it twice.
     */
    public long insertUser(String user) {
        SQLiteDatabase sqLiteDatabase = this._openHelper.getWritableDatabase();
        if (sqLiteDatabase == null)
            return 0;
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("username", user);

        long l = sqLiteDatabase.insert("user", null, localContentValues);
        Log.e("userid", String.valueOf(l));
        sqLiteDatabase.close();
        return l;
    }

    /**
     * The row must match both id and user. The result is the number of rows changed, so 0 means no
     * such row exists.
     */
    public long updateCount(long id, long count, String user) {
        SQLiteDatabase sqLiteDatabase = this._openHelper.getWritableDatabase();
        if (sqLiteDatabase == null) {
            return 0;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", id);
        contentValues.put("count", count);
        contentValues.put("user", user);

        long l = sqLiteDatabase.update("count",
                contentValues,
                "_id=" + id + " AND user=?",
                new String[]{String.valueOf(user)});
        sqLiteDatabase.close();
        return l;
    }

    /**
     * The returned cursor, and the database behind it, stay open for the caller.
     */
    public Cursor loadnotification(long id) {
        SQLiteDatabase sqLiteDatabase = this._openHelper.getWritableDatabase();
        if (sqLiteDatabase == null)
            return null;
        return sqLiteDatabase.rawQuery("SELECT * FROM notification WHERE _id = '" + id + "'", null);
    }

    public long readnotification(long id, String isRead) {
        SQLiteDatabase localSQLiteDatabase = this._openHelper.getWritableDatabase();
        if (localSQLiteDatabase == null) {
            return 0;
        }
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("isRead", isRead);
        long l = localSQLiteDatabase.update("notification", localContentValues, "_id = ?", new String[] { String.valueOf(id) });
        localSQLiteDatabase.close();
        return l;
    }

    public long readallnotification(String isRead) {
        SQLiteDatabase localSQLiteDatabase = this._openHelper.getWritableDatabase();
        if (localSQLiteDatabase == null) {
            return 0;
        }
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("isRead", isRead);
        // A null where clause updates every row, whatever its target.
        long l = localSQLiteDatabase.update("notification", localContentValues, null, null);
        localSQLiteDatabase.close();
        return l;
    }

    public void delete(long id) {
        SQLiteDatabase localSQLiteDatabase = this._openHelper.getWritableDatabase();
        if (localSQLiteDatabase == null)
            return;
        localSQLiteDatabase.delete("notification", "_id = ?", new String[] { String.valueOf(id) });
        localSQLiteDatabase.close();
    }

    public void deleteAll() {
        SQLiteDatabase localSQLiteDatabase = this._openHelper.getWritableDatabase();
        if (localSQLiteDatabase == null)
            return;
        // Only the notification table is emptied. The count, user and fingerprint tables keep
        // their rows.
        localSQLiteDatabase.delete("notification", null, null);
        localSQLiteDatabase.close();
    }
}
