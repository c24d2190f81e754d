package id.lanviza.pro.bola88;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.google.android.material.snackbar.Snackbar;
import com.livechatinc.inappchat.ChatWindowActivity;

import id.lanviza.pro.bola88.fragment.ListMessageBoxAdapter;
import id.lanviza.pro.bola88.fragment.MessageBoxSingle;
import id.lanviza.pro.bola88.google.FireBaseMessaging;
import id.lanviza.pro.bola88.storage.BL88DB;
import id.lanviza.pro.bola88.storage.DataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the portal in a WebView after login, with a notification panel backed by BL88DB and a
 * settings panel holding the fingerprint toggle. Username, Password and loginprompt come only from
 * the launching intent's extras.
 */
public class BrowseActivity extends AppCompatActivity {
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    static BrowseActivity browseInstance;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static ArrayList<DataModel> dataModels;
    private static TextView NoMessage;
    private static ProgressBar notif_loading;
    private static ListMessageBoxAdapter adapter;
    public static Cursor c;
    private static TextView loadmore;
    private TextView readAll;
    private TextView removeAll;
    /**
     * Registered each time the page starts a download, and removed after the first
     * DOWNLOAD_COMPLETE broadcast, so every new download has to register it again.
     */
    private final BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Snackbar.make(mWebView, getString(R.string.toast_download_2), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.toast_yes), v -> {
                        startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
                    })
                    .show();
            unregisterReceiver(onComplete);
        }
    };
    private ListView Notif_list;
    private ListView notif_list;
    private String loginprompt;
    private WebView webView;
    private String NotifPermission;
    private Toolbar toolbar;
    private int isLoading = 0;
    private int login_success = 0;
    int isLogin = 0;
    int isLogout = 0;
    private MessageReceiver MessageReceiver;
    private ImageView notif_button;
    private TextView notif_status;
    private Switch notification_switch;
    private RelativeLayout messagebox;
    Context context;
    private String configL;
    private String CURRENT_HOST;
    private RelativeLayout loadingover;
    private String jsLogin;
    private String jsLogout;
    ObservableWebView mWebView;
    public static int mCount;
    private SwipeRefreshLayout swipe;
    private PackageInfo packageInfo;
    private List<String[]> MessageNotif;
    private int Menuopened = 0;
    private int Settingopened = 0;
    private TextView notif_count;
    private RelativeLayout overlay;
    private ImageView setting_button;
    private Switch onOffSwitch;
    private RelativeLayout settingbox;
    private String Username;
    private String Password;
    private Cursor auxCursor;
    private ArrayList MessageArray;
    private String[] satuandmn;
    private Thread notifThread;
    protected ServiceConnection mServerConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("SERVICE", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("SERVICE", "onServiceDisconnected");
        }
    };
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(
            final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    @SuppressLint({"SetJavaScriptEnabled", "SourceLockedOrientationActivity", "UseSwitchCompatOrMaterialCode"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        browseInstance = this;

        this.packageInfo = null;
        try {
            this.packageInfo = this.getPackageManager().
                    getPackageInfo(this.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.configL = null;
        try {
            // execute().get() waits synchronously for GetConfL.
            this.configL = new BrowseActivity.GetConfL().execute().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        int gcl = 0;
        // One request already ran above, so this loop makes at most five more attempts, six in
        // all. The counter reaching 6 sends the user to ErrorActivity. Every attempt blocks the
        // main thread until the request returns or fails.
        while (this.configL == null) {
            gcl = gcl + 1;
            if (gcl > 5) {
                Intent intent = new Intent(this, ErrorActivity.class);
                intent.putExtra("ERROR","CONNECTION");
                startActivity(intent);
                // super.onCreate must still run before finish(), because an activity that leaves
                // onCreate without calling it throws SuperNotCalledException. None of the
                // receivers, the service binding or the poller below are set up on this path, and
                // onDestroy relies on that.
                super.onCreate(savedInstanceState);
                finish();
                return;
            } else {
                try {
                    this.configL = new BrowseActivity.GetConfL().execute().get();
                }
                catch (InterruptedException | ExecutionException e)
                {
                }
            }
        }

        Log.d("CONFIGURATION", this.configL);
        JSONObject jsonObject = null;
        try {
            // The "login" and "logout" values are later passed to mWebView.loadUrl during page
            // loads. If parsing fails, both stay null.
            jsonObject = new JSONObject(configL);
            this.jsLogin = jsonObject.getString("login");
            this.jsLogout = jsonObject.getString("logout");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The preferences file is named "true". The RUNNING flag written here is reset in onStop
        // and on logout.
        SharedPreferences sharedPreferences2 = this.getSharedPreferences("true", MODE_PRIVATE);
        SharedPreferences.Editor editor2 = sharedPreferences2.edit();
        editor2.putString("RUNNING", "true");
        editor2.apply();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.browse_activity);

        webView = findViewById(R.id.webView);
        toolbar = findViewById(R.id.toolbar);
        notif_loading = findViewById(R.id.notif_loading);
        Notif_list = findViewById(R.id.notif_list);
        NoMessage = findViewById(R.id.NoMessage);
        notif_count = findViewById(R.id.notif_count);
        loadmore = findViewById(R.id.load_more);
        removeAll = findViewById(R.id.removeAll);
        readAll = findViewById(R.id.readAll);

        removeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((dataModels != null && !dataModels.isEmpty())) {
                    BL88DB notifDB = new BL88DB(context);
                    notifDB.openDatabase();
                    notifDB.deleteAll();
                    Toast.makeText(context, "Successfully removed"
                            + " all notification!", Toast.LENGTH_SHORT).show();
                    notifDB.close();
                    Loaddb();
                } else {
                    Toast.makeText(context, "No notification to remove!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        readAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((dataModels != null && !dataModels.isEmpty())) {
                    BL88DB notifDB = new BL88DB(context);
                    notifDB.openDatabase();
                    notifDB.readallnotification("true");
                    Toast.makeText(context, "Successfully marked"
                            + " all notification as read!", Toast.LENGTH_SHORT).show();
                    notifDB.close();
                    Loaddb();
                } else {
                    Toast.makeText(context, "No notification to mark as read!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        isLogin = 0;
        isLogout = 0;
        mWebView = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loginprompt = extras.getString("loginprompt");
            Username = extras.getString("Username");
            Password = extras.getString("Password");
        }

        TextView greeting_text = findViewById(R.id.greeting_text);
        String accounttext = "HI, " + Username;
        greeting_text.setText(accounttext);
        FireBaseMessaging.setUser(String.valueOf(Username));

        /*Start Adding data user on SQLITE*/
        BL88DB.setUser(String.valueOf(Username).toLowerCase());

        //Inisialiasi objek database
        BL88DB notifDB = new BL88DB(getApplicationContext());
        notifDB.openDatabase();
        c = notifDB.getUser();
        // A user row is added when the table is empty, or when the first row's column 1 does not
        // contain the lowercased name. Only the first row is checked, and the test is a substring
        // match, so "ann" counts as present when "joanne" is stored.
        if (c.getCount() == 0) {
            notifDB.insertUser(Username.toLowerCase());
        } else if (c.moveToFirst()) {
            if (!c.getString(1).contains(Username.toLowerCase())) {
                notifDB.insertUser(Username.toLowerCase());
            }
        }
        c.close();
        notifDB.close();
        /* End Adding data user on SQLITE*/

        this.overlay = findViewById(R.id.overlay);
        this.overlay.setVisibility(View.VISIBLE);

        notif_status = findViewById(R.id.notif_status);
        notification_switch = findViewById(R.id.notif_switch);

        SharedPreferences sharedPreferences = getSharedPreferences("true", MODE_PRIVATE);
        // Any stored value other than "false" counts as on.
        NotifPermission = sharedPreferences.getString("PERMISSON", "false");
        if (Objects.equals(NotifPermission, "false")) {
            notification_switch.setChecked(false);
            notif_status.setText("OFF");
            notif_status.setTextColor(Color.parseColor("#FFDD0505"));
        } else {
            notification_switch.setChecked(true);
            notif_status.setText("ON");
            notif_status.setTextColor(Color.parseColor("#FF2CD71C"));
        }

        notification_switch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NotifTurn();
            }
        });

        MessageReceiver = new MessageReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(FireBaseMessaging.MESSAGING_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(MessageReceiver, filter);

        Intent intent = new Intent(this, FireBaseMessaging.class);
        startService(intent);
        bindService(intent, mServerConn, Context.BIND_AUTO_CREATE);

        mWebView = findViewById(R.id.webView);

        // Cookies and cache are wiped before any page loads, so each creation of this activity
        // starts the portal without an earlier session.
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
        mWebView.clearView();
        mWebView.clearCache(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSupportMultipleWindows(false);
        webSettings.setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The user agent comes from the "external_data" preferences. An empty string makes the
        // WebView use its default agent.
        SharedPreferences sp = getSharedPreferences("external_data", Context.MODE_PRIVATE);
        mWebView.getSettings().setUserAgentString(sp.getString("user_agent", ""));

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        CookieManager.allowFileSchemeCookies();

        this.messagebox = findViewById(R.id.message_box);
        this.settingbox = findViewById(R.id.setting_box);
        this.onOffSwitch = findViewById(R.id.on_off_switch);

        mWebView.setClickable(false);

        this.loadingover = findViewById(R.id.loading);

        notif_button = findViewById(R.id.notif_button);
        notif_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getNotifMenu();
            }
        });

        setting_button = findViewById(R.id.setting_button);
        setting_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getSettingMenu();
            }
        });

        ChangeNotif();

        myWebChromeClient myWebChromeClient = new myWebChromeClient();
        mWebView.setWebChromeClient(myWebChromeClient);
        // Overrides the LOAD_DEFAULT set above, so pages come from the cache when present until a
        // satuandmn host switches the mode back.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The permission request does not wait for the user's answer; the snackbar is
                // shown either way. The completion receiver is registered before the user
                // confirms, so it stays registered even if the download is declined.
                verifyStoragePermissions(BrowseActivity.this);
                registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                final String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                Snackbar.make(mWebView, getString(R.string.toast_download_1) + " " + filename, Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.toast_yes), v -> {
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            // Forwards the WebView's cookies for this URL, so the DownloadManager
                            // request carries the same session as the page.
                            request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                            ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
                            Snackbar.make(mWebView, getString(R.string.toast_download) + " " + filename, Snackbar.LENGTH_SHORT).show();
                        })
                        .show();
            }
        });

        mWebView.loadUrl("https://api.cloud.portal.example/indexv2.php?id=11");

        final Uri mUri = Uri.parse("https://api.cloud.portal.example/indexv2.php?id=11");
        final String siteId = mUri.getQueryParameter("id");

        // refHolder is a one-element array so the WebViewClient below can overwrite the captured
        // ref value.
        final String[] urlinpos, refHolder = {null};
        // MainActivity supplies each host list as one string. Stripping the leading {" and
        // trailing "} and splitting on commas turns {"a.example,b.example"} into ["a.example",
        // "b.example"]. Entries are not trimmed, so a space after a comma becomes part of the host
        // and will not match.
        urlinpos = MainActivity.urlinpos.replace("{\"", "").replace("\"}", "").split(",");
        satuandmn = MainActivity.ulrdmn.replace("{\"", "").replace("\"}", "").split(",");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mWebView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY,
                                           int oldScrollX, int oldScrollY) {
                    mWebView.getScrollY();
                }
            });
        } else {
            mWebView.getViewTreeObserver()
                    .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            mWebView.getScrollY();
                        }
                    });
        }

        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String lastPathSegment = Uri.parse(url).getLastPathSegment();

                // window.open requests reach onCreateWindow only once multiple windows are
                // supported. This turns it on after a "deposit" URL is requested, and nothing here
                // turns it off again.
                if (Objects.equals(lastPathSegment, "deposit")) {
                    mWebView.getSettings().setSupportMultipleWindows(true);
                }

                // Keeps the ref query parameter from this page. It stays null until such a URL is
                // seen, and is sent with every later report.
                if (Objects.equals(lastPathSegment, "ajkdfnbakjbcjkabckj.php")) {
                    refHolder[0] = Uri.parse(url).getQueryParameter("ref");
                }

                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.getSettings().setLoadWithOverviewMode(true);

                // prefixsite[0] packs the site id and ref as "id,ref", and ReportWeb splits it on
                // the comma. With id 11 and no ref seen yet, the posted body is
                // {"id":"11","ref":"null"}. A ref that itself contains a comma is cut at that
                // comma.
                if (Arrays.asList(urlinpos).contains(Uri.parse(url).getHost())) {
                    String[] prefixsite = {siteId + "," + refHolder[0], "23", "23"};
                    new ReportWeb().execute(prefixsite);
                    mWebView.loadUrl("https://api.cloud.portal.example/indexv2.php?id=11");
                    return false;
                }

                if (!Objects.equals(Uri.parse(url).getHost(), "api.cloud.portal.example")) {
                    // Hosts in satuandmn stay in this WebView. CURRENT_HOST takes the host of the
                    // page being left, since mWebView.getUrl() still points at it here. The cache
                    // mode goes back to LOAD_DEFAULT, replacing the LOAD_CACHE_ELSE_NETWORK set in
                    // onCreate.
                    if (Arrays.asList(satuandmn).contains(Uri.parse(url).getHost())) {
                        CURRENT_HOST = Uri.parse(mWebView.getUrl()).getHost();
                        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                        return false;
                    } else if ("www.apps-one.example".equals(Uri.parse(url).getHost()) ||
                            "play-two.example".equals(Uri.parse(url).getHost()) ||
                            "www.games-three.example".equals(Uri.parse(url).getHost())) {
                        // These hosts are handed to whatever app handles ACTION_VIEW and are never
                        // loaded here.
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if ("secure.livechatinc.com".equals(Uri.parse(url).getHost())) {
                        SharedPreferences live_chat = getSharedPreferences("live_chat", MODE_PRIVATE);
                        String live_chat_license = live_chat.getString("live_chat_license", "");
                        Intent intent = new Intent(BrowseActivity.this, ChatWindowActivity.class);
                        intent.putExtra("KEY_GROUP_ID", "0");
                        intent.putExtra("KEY_LICENCE_NUMBER", live_chat_license);
                        intent.putExtra("KEY_VISITOR_NAME", Username);
                        intent.putExtra("Bola88", "Android App");
                        startActivity(intent);
                        return true;
                    } else if ("api.whatsapp.com".equals(Uri.parse(url).getHost())) {
                        callMessagerApps("com.whatsapp", url, "Whatsapp");
                        return true;
                    } else if ("line.me".equals(Uri.parse(url).getHost())) {
                        callMessagerApps("jp.naver.line.android", url, "LINE");
                        return true;
                    } else if ("t.me".equals(Uri.parse(url).getHost())) {
                        callMessagerApps("org.telegram.messenger", url, "Telegram");
                        return true;
                    } else if (!Arrays.asList(satuandmn).contains(Uri.parse(url).getHost())) {
                        Intent intent = new Intent(BrowseActivity.this, InnerBrowser.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Toggles the settings panel. Opening it also slides the message box away and disables the
     * page underneath.
     */
    private void getSettingMenu() {
        if (Settingopened == 0) {
            webView.setClickable(false);
            webView.setEnabled(false);
            settingbox.animate().translationY(0).setDuration(300);
            messagebox.animate().translationY(-3000).setDuration(300);

            Settingopened = 1;

            int idfprint = 0;

            //Inisialiasi objek database
            BL88DB notifDB = new BL88DB(this);
            notifDB.openDatabase();
            c = notifDB.getUserFingerPrint(Username);
            if ((c.getCount() != 0)) {
                if (c.moveToFirst()) {
                    // Column 3 holds the status text and column 0 the row id. Any status
                    // containing "enable" turns the switch on.
                    String status = c.getString(3);
                    idfprint = c.getInt(0);
                    if (status.contains("enable")) {
                        onOffSwitch.setChecked(true);
                    } else {
                        onOffSwitch.setChecked(false);
                    }
                }
            }
            c.close();
            notifDB.close();

            int finalIdfprint = idfprint;
            // On the first opening no listener is attached yet, so restoring the stored state with
            // setChecked above writes nothing back.
            onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.v("Switch State=", "" + isChecked);

                    BL88DB notifDB = new BL88DB(getApplicationContext());
                    notifDB.openDatabase();
                    if (isChecked) {
                        // Updates the existing fingerprint row (column 0 is its id), or inserts a
                        // new one with the device model.
                        auxCursor = notifDB.getUserFingerPrint(Username);
                        if (auxCursor.moveToFirst()) {
                            notifDB.updateFingerprint(auxCursor.getInt(0), Username, "enable");
                        } else {
                            notifDB.insertFingerprint(Username, Password, "enable", Build.MODEL);
                        }
                        auxCursor.close();

                        // The fp_username file then holds the name and BL88DB.hashPassword of the
                        // password. It is written with commit, so it is on disk before the toast
                        // appears.
                        SharedPreferences sharedPref = getSharedPreferences("fp_username", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("username", Username);
                        editor.putString("password", BL88DB.hashPassword(Password));
                        editor.commit();

                        Toast.makeText(BrowseActivity.this, "Enabled", Toast.LENGTH_SHORT).show();
                    } else {
                        c = notifDB.getUserFingerPrint(Username);
                        if ((c.getCount() != 0)) {
                            if (c.moveToFirst()) {
                                notifDB.updateFingerprint(c.getInt(0), Username, "disable");
                            }
                        }
                        c.close();

                        SharedPreferences sharedPref = getSharedPreferences("fp_username", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // Disabling clears the whole fp_username file, not just this user's
                        // entries.
                        editor.clear();
                        editor.apply();

                        Toast.makeText(BrowseActivity.this, "Disabled", Toast.LENGTH_SHORT).show();
                    }
                    notifDB.close();
                }
            });
        } else {
            webView.setClickable(true);
            webView.setEnabled(true);
            settingbox.animate().translationY(-3000).setDuration(300);
            Settingopened = 0;
        }
    }

    /**
     * Toggles the notification panel. Closing it restarts the badge poller.
     */
    private void getNotifMenu() {
        if (Menuopened == 0) {
            webView.setClickable(false);
            webView.setEnabled(false);
            messagebox.animate().translationY(0).setDuration(300);
            settingbox.animate().translationY(-3000).setDuration(300);

            Menuopened = 1;

            //Inisialiasi objek database
            BL88DB notifDB = new BL88DB(context);
            notifDB.openDatabase();

            auxCursor = notifDB.getCount();
            Log.e("Loaddb", String.valueOf(auxCursor.getCount()));
            if (auxCursor.getCount() == 0) {
                NoMessage.setVisibility(View.VISIBLE);
                loadmore.setVisibility(View.GONE);
            } else {
                // Opening the panel resets the stored unread count of the first count row to 0 for
                // this user.
                if (auxCursor.moveToFirst()) {
                    notifDB.updateCount(auxCursor.getInt(0), 0L, Username.toLowerCase());
                }

                NoMessage.setVisibility(View.GONE);
                Loaddb();
            }
            auxCursor.close();
            notifDB.close();
        } else {
            webView.setClickable(true);
            webView.setEnabled(true);
            ChangeNotif();
            notif_loading.setVisibility(View.GONE);
            messagebox.animate().translationY(-3000).setDuration(300);
            Menuopened = 0;
        }
    }

    /**
     * Static so MessageReceiver can refresh the list without an instance. It uses browseInstance
     * and the static views, so onCreate of the latest instance must have run first.
     */
    public static void Loaddb() {
        notif_loading.setVisibility(View.VISIBLE);
        dataModels = new ArrayList<>();

        //Inisialiasi objek database
        BL88DB notifDB = new BL88DB(browseInstance);
        notifDB.openDatabase();

        c = notifDB.getData();
        Log.e("Loaddb", String.valueOf(c.getCount()));
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    int dID = c.getInt(0);
                    String dSUBJECT = c.getString(1);
                    String dDATE = c.getString(2);
                    String dHOUR = c.getString(3);
                    String dFROM = c.getString(4);
                    String dTO = c.getString(5);
                    String dPRIORITY = c.getString(6);
                    String dMESSAGE = c.getString(7);
                    String dTYPE = c.getString(8);
                    String dLINK = c.getString(9);
                    String dUSER = c.getString(10);
                    String dATTACHMENT = c.getString(11);
                    String dOPENED = c.getString(12);

                    dataModels.add(new DataModel(dID, dSUBJECT, dDATE, dHOUR, dFROM, dTO, dPRIORITY,
                            dMESSAGE, dTYPE, dLINK, dUSER, dATTACHMENT, dOPENED));
                } while (c.moveToNext());
            }
        }

        browseInstance.LoadMessageBox(c.getCount(), dataModels);
        if (c.getCount() == 0) {
            NoMessage.setVisibility(View.VISIBLE);
        } else {
            NoMessage.setVisibility(View.GONE);
        }

        // This runs after LoadMessageBox, so the 10-row threshold here replaces the 15-row one set
        // there.
        if (c.getCount() >= 10) {
            loadmore.setVisibility(View.VISIBLE);
        } else {
            loadmore.setVisibility(View.GONE);
        }
        c.close();
        notifDB.close();
    }

    private void ChangeNotif() {
        final TextView NotifNew = findViewById(R.id.notif_count);
        SharedPreferences sharedPreferencesmCount = getSharedPreferences("notification", MODE_PRIVATE);
        mCount = sharedPreferencesmCount.getInt("notifcount", 0);
        // Interrupting the previous poller keeps only one running. An interrupt during sleep ends
        // it through InterruptedException; otherwise it stops at the next isInterrupted check.
        if (notifThread != null) {
            notifThread.interrupt();
        }
        notifThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        // Once a second this opens the database on the UI thread and writes mCount
                        // back with commit.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences sharedPreferencesmCount = getSharedPreferences("notification", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferencesmCount.edit();
                                editor.putInt("notifcount", mCount);
                                editor.commit();

                                //Inisialiasi objek database
                                BL88DB notifDB = new BL88DB(getApplicationContext());
                                notifDB.openDatabase();

                                c = notifDB.getCount();
                                auxCursor = notifDB.getCountNull();
                                int counttoread = 0;
                                int countNull = 0;

                                if ((c.getCount() != 0)) {
                                    if (c.moveToFirst()) {
                                        counttoread = c.getInt(1);
                                    }
                                }

                                if ((auxCursor.getCount() != 0)) {
                                    if (auxCursor.moveToFirst()) {
                                        countNull = auxCursor.getInt(1);
                                    }
                                }
                                // The badge shows the sum of column 1 from getCount and
                                // getCountNull; a cursor with no rows counts as 0. The badge is
                                // hidden when the sum is 0.
                                NotifNew.setText(String.valueOf(counttoread + countNull));
                                if (counttoread + countNull == 0) {
                                    NotifNew.setVisibility(View.INVISIBLE);
                                } else {
                                    NotifNew.setVisibility(View.VISIBLE);
                                }
                                c.close();
                                auxCursor.close();
                                notifDB.close();
                            }
                        });
                    }
                } catch (InterruptedException ignored) {
                }
            }
        };
        notifThread.start();
    }

    private void LoadMessageBox(int count, ArrayList list) {
        ProgressBar mainprogress = findViewById(R.id.notif_loading);
        TextView loadmore = findViewById(R.id.load_more);

        adapter = new ListMessageBoxAdapter(this, list);
        MessageArray = list;
        adapter.notifyDataSetChanged();
        notif_list = findViewById(R.id.notif_list);
        notif_list.setAdapter(adapter);
        notif_list.setFastScrollEnabled(true);

        mainprogress.setVisibility(View.GONE);
        notif_list.setVisibility(View.VISIBLE);

        // Offset of the next page of notifications to load
        final int[] load_number = {15};

        if (list.size() >= 15) {
            loadmore.setVisibility(View.VISIBLE);
        } else {
            loadmore.setVisibility(View.GONE);
        }

        notif_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The id is read from the row's notif_id text, so that view must hold a plain
                // integer. The message is marked read before it opens, and getNotifMenu then
                // closes the panel because it is open.
                TextView txt_id = v.findViewById(R.id.notif_id);
                String id_txt_id = txt_id.getText().toString();

                Intent i = new Intent(getApplicationContext(), MessageBoxSingle.class);
                i.putExtra("MESSAGEID", id_txt_id); // id
                readmessage(Integer.parseInt(id_txt_id));
                i.putExtra("USERID", Username);
                startActivity(i);
                getNotifMenu();
            }
        });

        notif_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer only toggles once the first page held 15 or more rows. It shows when
                // the last row is fully inside the list's height.
                if (list.size() >= 15) {
                    if (notif_list.getLastVisiblePosition() == notif_list.getAdapter().getCount() - 1 &&
                            notif_list.getChildAt(notif_list.getChildCount() - 1).getBottom() <= notif_list.getHeight()) {
                        loadmore.setVisibility(View.VISIBLE);
                    } else {
                        loadmore.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        loadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BL88DB db_notif = new BL88DB(context);

                int CountAllNotif = db_notif.CountAllNotif(getApplicationContext(), Username);
                int result = 0;
                // When fewer notifications exist than the current offset, the page size is the
                // offset minus the total, for example 15 - 12 = 3; otherwise it is 8. The offset
                // advances by that amount only when rows come back.
                if (CountAllNotif < load_number[0]) {
                    result = load_number[0] - CountAllNotif;
                } else {
                    result = 8;
                }

                MessageNotif = db_notif.nextNotif(getApplicationContext(), Username, result, (load_number[0]));
                if (MessageNotif.size() != 0) {
                    load_number[0] = load_number[0] + result;

                    for (int i = 0; i < MessageNotif.size(); i++) {
                        String[] m = MessageNotif.get(i);
                        // From each nextNotif row, m[0] is parsed as the int id. "1" in m[5]
                        // becomes "true" and anything else becomes "false". Dashes in m[6] become
                        // slashes.
                        MessageArray.add(new DataModel(Integer.parseInt(m[0]), null, null, m[1], m[2], "null", m[3], m[4],
                                "", null, m[2], "1".equals(m[5]) ? "true" : "false", m[6].replace('-', '/')));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(BrowseActivity.this, "TIDAK ADA PESAN LEBIH LANJUT", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public void readmessage(int id) {
        BL88DB notifDB = new BL88DB(context);
        notifDB.readednotif(getApplicationContext(), Username, id);
    }

    @Override
    public void onBackPressed() {
        if (Menuopened == 1) {
            getNotifMenu();
        } else {
            if (login_success == 1) {
                // After a login, a URL with no path (a null last segment) is treated as the site
                // root. Back there asks to leave instead of going back in history.
                String mUrl = Uri.parse(mWebView.getUrl()).getLastPathSegment();
                if (mUrl != null) {
                    mWebView.goBack();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Yakin ingin keluar?");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    CookieManager.getInstance().removeSessionCookie();
                                    CookieManager.getInstance().removeAllCookie();
                                    mWebView.clearView();
                                    mWebView.clearCache(true);
                                    isLogin = 0;
                                    isLogout = 0;
                                    final Intent i = new Intent(BrowseActivity.this, LoginActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    // finish() runs before the login screen starts, so this
                                    // activity is not kept underneath it.
                                    finish();
                                    startActivityForResult(i, 0);
                                    overridePendingTransition(0, 0);
                                }
                            });

                    builder.setNegativeButton(
                            "Tidak",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    builder.create().show();
                }
            } else {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    CookieManager.getInstance().removeSessionCookie();
                    CookieManager.getInstance().removeAllCookie();
                    mWebView.clearView();
                    mWebView.clearCache(true);
                    isLogin = 0;
                    isLogout = 0;
                    final Intent i = new Intent(BrowseActivity.this, LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    startActivityForResult(i, 0);
                    overridePendingTransition(0, 0);
                }
            }
        }
    }

    /**
     * Flips the stored "PERMISSON" flag, the switch, the label and FireBaseMessaging's status
     * together so they stay in step. Any stored value other than "false" counts as on.
     */
    private void NotifTurn() {
        SharedPreferences sharedPreferences = getSharedPreferences("true", MODE_PRIVATE);
        NotifPermission = sharedPreferences.getString("PERMISSON", "false");
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (Objects.equals(NotifPermission, "false")) {
            editor.putString("PERMISSON", "true");
            notification_switch.setChecked(true);
            notif_status.setText("ON");
            notif_status.setTextColor(Color.parseColor("#FF2CD71C"));
            FireBaseMessaging.notifStatus("ON");
        } else {
            editor.putString("PERMISSON", "false");
            notification_switch.setChecked(false);
            notif_status.setText("OFF");
            notif_status.setTextColor(Color.parseColor("#FFDD0505"));
            FireBaseMessaging.notifStatus("OFF");
        }
        editor.apply();
    }

    class myWebChromeClient extends WebChromeClient {

        Button tutuphalaman;

        private myWebChromeClient() {
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            AlertDialog dialog = new AlertDialog.Builder(BrowseActivity.this).create();
            dialog.show();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The page signals login state to the app through alert() messages with fixed texts.
            if (Objects.equals(message, "loginsuccessapk")) {
                isLogin = 1;
                overlay.setVisibility(View.GONE);
                isLogout = 1;
                login_success = 1;
                mWebView.getSettings().setJavaScriptEnabled(true);
            } else if (Objects.equals(message, "notloginapk")) {
                // isLogout becomes 1 only on a successful login. So "notloginapk" after a login
                // means the session ended and the user is sent to LoginActivity. Before any login,
                // the stored credentials are posted again as long as isLogin is still 0.
                if (isLogout == 1) {
                    CookieManager.getInstance().removeSessionCookie();
                    CookieManager.getInstance().removeAllCookie();
                    mWebView.clearView();
                    mWebView.clearCache(true);
                    isLogin = 0;
                    isLogout = 0;
                    final Intent i = new Intent(BrowseActivity.this, LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    startActivityForResult(i, 0);
                    overridePendingTransition(0, 0);
                    mWebView.getSettings().setJavaScriptEnabled(true);
                } else {
                    if (isLogin == 0) {
                        // The form fields are encoded with Uri.encode, so characters such as & or
                        // = in the password do not split them.
                        mWebView.postUrl(loginprompt, ("username=" + Uri.encode(Username) + "&password="
                                + Uri.encode(Password)).getBytes());
                    }
                }
            } else if (Objects.equals(message, "logoutattempt")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BrowseActivity.this);
                builder.setMessage("Yakin ingin keluar?");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                CookieManager.getInstance().removeSessionCookie();
                                CookieManager.getInstance().removeAllCookie();
                                mWebView.clearView();
                                mWebView.clearCache(true);
                                isLogin = 0;
                                isLogout = 0;
                                final Intent i = new Intent(BrowseActivity.this, LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                finish();
                                SharedPreferences sharedPreferences2 = getSharedPreferences("true", MODE_PRIVATE);
                                // This logout path also marks RUNNING "false" and records the last
                                // user with FireBaseMessaging; the other routes to LoginActivity
                                // do neither.
                                SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                                editor2.putString("RUNNING", "false");
                                editor2.apply();

                                startActivityForResult(i, 0);
                                overridePendingTransition(0, 0);
                                FireBaseMessaging.setLastUser(Username);
                            }
                        });

                builder.setNegativeButton(
                        "Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                builder.create().show();
            }

            // Every alert is confirmed and true is returned, so no alert dialog is ever shown to
            // the user. This includes alerts whose text is not one of the three signals above.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            String xurl = mWebView.getUrl();
            if (newProgress == 100) {
                // isLoading makes the overlay and touch handler change only when switching between
                // loading and loaded, not on every progress tick.
                if (isLoading == 1) {
                    loadingover.setVisibility(View.GONE);
                    isLoading = 0;
                    // Let touches reach the page again
                    mWebView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false; // Return false to indicate we have not processed the event
                        }
                    });
                }
            } else {
                if (isLoading == 0) {
                    loadingover.setVisibility(View.VISIBLE);
                    isLoading = 1;
                    // Block touches on the page while it is loading
                    mWebView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true; // Consume the event
                        }
                    });
                }
            }

            if (mWebView.getUrl() != null) {
                final Uri mUri = Uri.parse(xurl);
                final String lastPathSegment = mUri.getLastPathSegment();

                invalidateOptionsMenu();

                if (!Objects.equals(Uri.parse(mWebView.getUrl()).getHost(), "api.cloud.portal.example")) {
                    if (Arrays.asList(satuandmn).contains(Uri.parse(mWebView.getUrl()).getHost())) {
                        CURRENT_HOST = Uri.parse(mWebView.getUrl()).getHost();
                    }
                }

                if (Uri.parse(xurl).getHost() != null) {
                    if (Uri.parse(xurl).getHost().equals("api.cloud.portal.example")) {
                        // On the portal host, no_active.php hides the startup overlay, which
                        // otherwise stays until "loginsuccessapk" arrives.
                        if (Objects.equals(lastPathSegment, "no_active.php")) {
                            overlay.setVisibility(View.GONE);
                        }
                    } else {
                        // For hosts other than the portal, the logout string is loaded on each
                        // progress update. The login string is also loaded while a page is still
                        // loading if a login already happened, and at 100 only while not logged
                        // in.
                        if (newProgress == 100) {
                            if (isLogin == 0) {
                                mWebView.loadUrl(jsLogin);
                                mWebView.loadUrl(jsLogout);
                            }
                        } else {
                            if (isLogin == 0) {
                                mWebView.loadUrl(jsLogout);
                            } else {
                                mWebView.loadUrl(jsLogin);
                                mWebView.loadUrl(jsLogout);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // Only one popup exists at a time; any earlier child view inside mWebView is removed
            // first.
            mWebView.removeAllViews();
            final WebView newView = new WebView(getApplicationContext());
            newView.setWebViewClient(new WebViewClient());
            newView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            mWebView.addView(newView);
            tutuphalaman = findViewById(R.id.tutuphalaman);
            tutuphalaman.setVisibility(View.VISIBLE);

            // The new window receives content only after its WebView is placed in the transport
            // and the message is sent back to the target.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newView);
            resultMsg.sendToTarget();
            newView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            newView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);
                    if (newView != null) {
                        mWebView.removeView(newView);
                        tutuphalaman.setVisibility(View.GONE);
                    }
                }
            });

            tutuphalaman.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BrowseActivity.this);
                    builder.setMessage("Tutup Halaman Ini?");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    mWebView.removeView(newView);
                                    tutuphalaman.setVisibility(View.GONE);
                                }
                            });

                    builder.setNegativeButton(
                            "Tidak",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    builder.create().show();
                }
            });

            return true;
        }

    }

    @Override
    protected void onStop() {
        // RUNNING is "false" whenever the activity stops. Only onCreate sets it back to "true";
        // onStart and onResume do not.
        SharedPreferences sharedPreferences2 = getSharedPreferences("true", MODE_PRIVATE);
        SharedPreferences.Editor editor2 = sharedPreferences2.edit();
        editor2.putString("RUNNING", "false");
        editor2.apply();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // MessageReceiver is assigned only after onCreate passes the configuration step. A
        // non-null value therefore means the receiver was registered, the service bound and
        // notifThread started by ChangeNotif. The early-exit path in onCreate skips all three, and
        // unbindService on a connection that was never bound throws.
        if (MessageReceiver != null) {
            notifThread.interrupt();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(MessageReceiver);
            unbindService(mServerConn);
        }
        try {
            // onComplete is registered only when a download starts and unregisters itself after
            // one completion, so it may or may not be registered at this point.
            unregisterReceiver(onComplete);
        } catch (IllegalArgumentException ignored) {
            // no download was waiting to complete
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }

    public class GetConfL extends AsyncTask<String, String, String> {
        public Exception exception;

        @Override
        public String doInBackground(String... voids) {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url("https://api.cloud.portal.example/auth/login_conf.php?id=11")
                    .get()
                    .addHeader("content-type", "text/xml")
                    .addHeader("cache-control", "no-cache")
                    .build();

            try (Response response = client.newCall(request).execute()) {
                // Only a 2xx response returns its body; a non-2xx response and an IOException both
                // give null. The retry loop in onCreate treats null as failure. try-with-resources
                // closes the response.
                return response.isSuccessful() ? response.body().string() : null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    //------------------------------------------------------------------------------------------
    private class ReportWeb extends AsyncTask<String, String, String> {
        public Exception exception;

        @Override
        public String doInBackground(String... params) {
            trigger(params[0]);

            return "success";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        /**
         * Network errors are dropped and the response is closed unread, so a failed report never
         * reaches the caller.
         */
        private void trigger(String prefixsite) {
            try {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject jsonObject = new JSONObject();
                String[] split = prefixsite.split(",");

                String id = split[0];
                String refHolder = split[1];

                jsonObject.put("id", id);
                jsonObject.put("ref", refHolder);

                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(mediaType, String.valueOf(jsonObject));

                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url("https://api.cloud.portal.example/report_web.php")
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                client.newCall(request).execute().close();
            } catch (IOException ignored) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // A push refreshes the badge, restarting the poller, when the panel is closed, and
            // reloads the list when it is open.
            if (Menuopened == 0) {
                ChangeNotif();
            } else {
                Loaddb();
            }
        }
    }

    public void verifyStoragePermissions(Activity activity) {
        // Check if we have read or write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only write permission is checked, but read and write are requested together.
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * The same installed-package test as callMessagerApps, returned as a boolean.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void callMessagerApps(String packagename, String url, String appname) {
        try {
            this.context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

            // Only reached when the app is installed
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(BrowseActivity.this, "Download the " + appname + " app first!", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packagename));
            startActivity(i);
        }
    }
}
