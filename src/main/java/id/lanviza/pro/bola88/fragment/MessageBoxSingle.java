/*
 * Displays a single stored notification whose id and user name arrive as intent extras. The row is
 * read from BL88DB, and its title is shown along with either the plain body or a URL-decoded HTML
 * body in a WebView. A button that opens ExternalBrowser appears only when the link flag is "1".
 * Tapping a link inside the WebView goes through a Handler that opens http(s) URLs with
 * ACTION_VIEW. Opening the screen also marks the notification as read in the database, and
 * onResume stores "RUNNING" as "false" in shared preferences.
 */
package id.lanviza.pro.bola88.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.Tracker;

import id.lanviza.pro.bola88.R;
import id.lanviza.pro.bola88.storage.BL88DB;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Objects;

/**
 * Without extras the activity closes at once; otherwise it loads the message and marks it read.
 */
public class MessageBoxSingle extends AppCompatActivity {

    private ImageView BACK_BUTTON;
    private TextView MESSAGE_TITLE;
    private TextView MESSAGE_CONTENT;
    private Button OPEN_LINK;
    private TextView GREETINGS;
    private RelativeLayout relWeb;
    private WebView mWebView;
    private Tracker mTracker;
    private String username;
    private Cursor cursor;
    String webBodyText;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the link Handler and readmessage can reach this activity.
        context = this;
        // The fullscreen flag is set before setContentView, so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.message_box);
        Bundle extras = getIntent().getExtras();

        BACK_BUTTON = findViewById(R.id.back_button);
        MESSAGE_TITLE = findViewById(R.id.message_title);
        MESSAGE_CONTENT = findViewById(R.id.message_content);
        OPEN_LINK = findViewById(R.id.link_button);
        GREETINGS = findViewById(R.id.greeting_text);
        relWeb = findViewById(R.id.relWeb);
        mWebView = findViewById(R.id.webView);

        if (extras != null) {
            // MESSAGEID arrives as a string and must be a decimal integer, or parseInt throws.
            int MESSAGE_ID = Integer.parseInt(extras.getString("MESSAGEID"));
            this.username = extras.getString("USERID");
            String greetings = "Hi, "+ this.username;
            GREETINGS.setText(greetings);
            Log.e("notifid", String.valueOf(MESSAGE_ID));

            loadMessage(MESSAGE_ID);
            readmessage(MESSAGE_ID);

            BACK_BUTTON.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            // With no extras there is no message id to show, so the screen closes.
            finish();
        }
    }

    /**
     * Reads one notification through its cursor columns: 3 is the title, 4 the body, 5 the HTML
     * body, 6 the link flag and 7 the link. All five stay null when no row matches.
     */
    private void loadMessage(int message_id) {
        String message_title;
        String message_body;
        String message_webbody;
        String message_link_flag;
        String message_link_uri;

        BL88DB dbHelper = new BL88DB(this);
        dbHelper.openDatabase();
        cursor = dbHelper.loadnotification(message_id);
        // If several rows come back, the loop keeps the values of the last one.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                message_title = cursor.getString(3);
                message_body = cursor.getString(4);
                message_webbody = cursor.getString(5);
                message_link_flag = cursor.getString(6);
                message_link_uri = cursor.getString(7);
            } while (cursor.moveToNext());
        } else {
            message_title = null;
            message_body = null;
            message_webbody = null;
            message_link_flag = null;
            message_link_uri = null;
        }
        cursor.close();
        dbHelper.close();
        MESSAGE_TITLE.setText(message_title);
        // String.valueOf turns null into "null", so this branch covers both a missing HTML body
        // and one stored as the text "null".
        if (String.valueOf(message_webbody).equals("null")) {
            relWeb.setVisibility(View.GONE);
            MESSAGE_CONTENT.setText(message_body);
        } else {
            MESSAGE_CONTENT.setVisibility(View.GONE);
            relWeb.setVisibility(View.VISIBLE);
            try {
                // Undoes URL encoding, e.g. "%3Cb%3E+Hi" becomes "<b> Hi"; if decoding throws,
                // webBodyText keeps its earlier value.
                webBodyText = URLDecoder.decode(message_webbody, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mWebView.loadData(webBodyText, "text/html; charset=utf-8", "UTF-8");
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
                    // Only the finger-up event over a link or an image link is examined; every
                    // other touch returns false so the WebView handles it normally.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (hr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE ||
                                hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                            Message msg = mHandler.obtainMessage();
                            mWebView.requestFocusNodeHref(msg);
                            String url = msg.getData().getString("url");
                            Uri uri = Uri.parse(url);
                            // Returning true consumes the touch for http(s) links, so the WebView
                            // does not follow them itself; mHandler, which requestFocusNodeHref
                            // targets, opens them instead.
                            if(uri.toString().startsWith("http")) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
        }

        // A null flag fails Objects.equals as well, so only the exact value "1" shows the button.
        if (!"null".equals(message_link_flag)) {
            if (Objects.equals(message_link_flag, "1")) {
                OPEN_LINK.setVisibility(View.VISIBLE);
                String finalMessage_link_uri = message_link_uri;
                OPEN_LINK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(MessageBoxSingle.this, ExternalBrowser.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("url", finalMessage_link_uri);
                        startActivity(i);
                    }
                });
            } else {
                OPEN_LINK.setVisibility(View.GONE);
            }
        } else {
            OPEN_LINK.setVisibility(View.GONE);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String url = msg.getData().getString("url");

            // Non-http schemes are dropped silently, and the intent goes to whatever app handles
            // ACTION_VIEW for the URL.
            if(url.startsWith("http")) { //Only open links that start with http or https...which would filter out a lot of other types of links (sms, tel, etc)

                Intent i = new Intent(Intent.ACTION_VIEW);

                i.setData( Uri.parse(url));

                if(context != null) {
                    context.startActivity(i);
                }

            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preferences file is named "true", and RUNNING is written as the string "false" each
        // time the screen resumes.
        SharedPreferences.Editor preferencesEditor = getSharedPreferences("true", MODE_PRIVATE).edit();
        preferencesEditor.putString("RUNNING", "false");
        preferencesEditor.apply();

    }

    /**
     * Stores "true" as the read state; the list adapter shows every value other than "false" as
     * read.
     */
    public void readmessage(int message_id){
        BL88DB dbHelper = new BL88DB(context);
        dbHelper.openDatabase();
        dbHelper.readnotification(message_id, "true");
        dbHelper.close();
    }
}
