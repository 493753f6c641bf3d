/*
 * Runs the app's startup screen. It reads the saved login, the device token and the player
 * settings from the local UserInfo.db, and reads deep-link parameters and notification extras. It
 * then shows a first-run or post-update splash dialog if needed, and asks for runtime permissions.
 * Once permissions pass, server requests go out through sharedRequestSender with this activity as
 * the callback. Every reply comes back to onResult, which picks the next step by result code:
 * app-key loading with a device check, a version check, auto-login, or a further device check.
 * Progress is held in instance fields and in static AppConfig fields. The flow ends in goMain2,
 * which copies the HTTP client's cookies into the WebView cookie store and opens WebViewActivity,
 * or in a class screen when a matching class link follows a login.
 */
package com.renvevex.ssamplusapp;

import app.model.LoginResult;
import app.model.RootCheckResult;
import app.model.RootStatus;
import app.model.VersionInfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppConfig2;
import com.renvevex.ssamplusapp.common.AppInitializer;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseActivity2;
import com.renvevex.ssamplusapp.common.WebViewActivity;
import com.renvevex.ssamplusapp.zoonplayer.ZoonPlayerMainActivity;
import com.renvevex.ssamplusapp.zoonplayer.detector.DetectorManager;
import com.renvevex.ssamplusapp.zoonplayer.detector.DeviceInfo;
import com.zalvedor.permission.PermissionListener;
import com.renvevex.ssamplusapp.common.CryptoUtils;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;
import kr.ixtevio.lib.zoneplayer.gui.download.StorageManager2;
import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;

import okhttp3.Cookie;

import permission.PermissionRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Implements ResultCallback itself, so every server reply requested with `callback` lands in
 * onResult. There the integer result code selects the expected result type and the next step of
 * the startup chain.
 */
public class IntroActivity extends BaseActivity2 implements ResultCallback {
    /**
     * Filled in loadUserInfo with the same encryption as snsType1 and snsNumber1. Being static,
     * the last values stay in place for the whole process, across instances of this activity.
     */
    static String encrypted_snsType = "";
    static String encrypted_snsNumber = "";
    String strUrl = "";
    String password = "";
    String userId = "";
    /**
     * Daily encryption key built in loadUserInfo from "demoapps", an eight-digit yyyyMMdd date and
     * a fixed suffix. Values encrypted with it therefore change from one calendar day to the next.
     */
    String key = "";
    /**
     * The user id carried by a myclass or mysupplementclass deep link. It is found by stripping
     * the prefix from the whole query, so "myclass=abc" gives "abc". In the login branch of
     * onResult it must equal AppConfig.userId for the class screen to open.
     */
    String myClassCode = "";
    /**
     * App-specific folder under external storage, of the form <external
     * root>/Android/data/<package>/data/, built in onCreate.
     */
    String rootPath = "";
    String appKey = "";
    /**
     * userid2, password2, snsType1 and snsNumber1 are the stored credentials encrypted with `key`.
     * goAfterDelay sends exactly these four to requestLogin.
     */
    String userid2 = "";
    String password2 = "";
    String snsType1 = "";
    String snsNumber1 = "";
    String push_url = "";
    /**
     * Process-wide HTTP helper whose cookie list is copied into the WebView CookieManager after
     * login and before the main screen opens.
     */
    HttpHelper cookieStore = HttpHelper.getInstance();
    SQLiteDatabase db3;
    String movieurl = "";
    String movietitle = "";
    String imgUrl = "";
    /**
     * Holds the formatted line of the last cookie copied in goMain2 or after login. The myclass
     * mismatch path resets it to "".
     */
    String cookieString = "";
    Context context;
    ResultCallback callback;
    AudioManager am;
    IntroActivity activity;
    /**
     * isMyClass and isMySupplementClass are set from the deep link and never both true. When the
     * query holds both prefixes, the supplement check runs second and wins.
     */
    boolean isMyClass = false;
    boolean isMySupplementClass = false;
    /**
     * App version stored in the appinfo table, read before loadUserInfo writes the current version
     * back. onCreate compares it with the installed version, and the version-check branch of
     * onResult parses it as a decimal number.
     */
    String curVersion = "";
    /**
     * Both flags are set to true by loadUserInfo only when the appinfo table is empty, which marks
     * the first launch. The splash close button clears them again.
     */
    boolean showUpdateBox = false;
    boolean isFirst = false;
    // when set, POST_NOTIFICATIONS is requested together with the other permissions
    boolean askNotificationPermission = false;
    /**
     * Splash dialog created by showDialog. It is reset to null after dismissal, so showDialog can
     * build a new one and goMain2 and onDestroy skip it.
     */
    Dialog dialog;
    ImageButton closeBtn2;
    private NotificationManager notificationManager;

    /**
     * 5 * 1000 = 5000 milliseconds.
     */
    final int DEFAULT_TIMEOUT = 5 * 1000;
    DatabaseHelper databaseHelper;
    String nick = null;
    String is_use_wifi = null;
    String email = null;
    String hp = null;
    String pds_use_flag = null;
    String session_id = null;
    String device_id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // activity, context and callback all refer to this instance, so the anonymous listeners
        // below can pass it on. loadUserInfo assigns context and callback again.
        activity = this;
        CookieSyncManager.createInstance(this);
        context = this;
        callback = this;

        // Concatenated with the external storage root, giving a path such as
        // <root>/Android/data/<package>/data/.
        String str_dir = "/Android/data/" + getApplicationContext().getPackageName() + "/data/";
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + str_dir;

        // Must run before the isFirst and curVersion checks below, because those values come from
        // the appinfo table read here.
        loadUserInfo();

        // Deep-link parameters are read only for ACTION_VIEW launches. A missing movieurl or
        // movietitle parameter leaves the field null, and goAfterDelay checks movieurl for null.
        Uri uri = getIntent().getData();
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {

            movieurl = uri.getQueryParameter("movieurl");
            movietitle = uri.getQueryParameter("movietitle");

            // For a query of "myclass=abc" this sets the class flag and a code of "abc". The
            // replace works on the whole query string, not on one parameter.
            if (uri.getQuery() != null && uri.getQuery().contains("myclass=")){
                isMyClass = true;
                isMySupplementClass = false;
                myClassCode = uri.getQuery().replace("myclass=", "");
            }

            // Runs after the myclass check, so when both prefixes occur this branch's flags and
            // code replace the earlier ones.
            if (uri.getQuery() != null && uri.getQuery().contains("mysupplementclass=")){
                isMyClass = false;
                isMySupplementClass = true;
                myClassCode = uri.getQuery().replace("mysupplementclass=", "");
            }
        }

        // Extras from a notification or another launcher. Each value is copied only when present,
        // so the fields keep their "" defaults otherwise, which goMain2 relies on for its length
        // checks.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.getString("imgurl") != null) {
                imgUrl = bundle.getString("imgurl");
                AppUtils.log("intent imgurl:" + imgUrl);
            }
            if (bundle.getString("push_url") != null) {
                push_url = bundle.getString("push_url");
            }
        }

        AppUtils.log("isFirst showDialog -instroActivity.java--isFirst-- line:157 --isFirst=" + isFirst);

        // Three start paths. On first run, the splash dialog opens and "update" is stored as 2.
        // After a version change, the dialog opens and PreloadTask clears downloads. With an
        // unchanged version, permissions are requested at once. On the first two paths,
        // permissions are asked only when the dialog's close button is pressed.
        if (isFirst) {
            AppUtils.log("run showDialog-instroActivity.java--isFirst-- line:158");
            // Set so that requestPermissions, reached from the dialog's close button, also asks
            // for notification permission on Android 13 and later.
            askNotificationPermission = true;
            showDialog();
            // Writes 2 under key "update" in the "update" preferences file. commit writes
            // synchronously before returning.
            SharedPreferences pref = getSharedPreferences("update", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("update", 2);
            pref.getInt("update", 2);
            editor.commit();
        } else {
            try
            {
                // curVersion still holds the version stored before this launch, while loadUserInfo
                // has already saved the installed one. An upgrade is therefore seen on only one
                // launch; the next launch finds both equal.
                if (!curVersion.equals(AppUtils.getAppVersion(this)))
                {
                    AppUtils.log("run showDialog-instroActivity.java--isFirst-- line:169");
                    askNotificationPermission = true;
                    showDialog();
                    // On a version change, every downloaded item is deleted in the background
                    // while the dialog is visible. The dialog's close button starts another
                    // PreloadTask before asking for permissions.
                    new PreloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    SharedPreferences pref = getSharedPreferences("update", MODE_PRIVATE);
                    pref.getInt("update", 1);
                    AppUtils.log("run TedPermissionchk-instroActivity.java--line:183");
                   // Only on this path are permissions requested without waiting for the splash
                   // dialog, and without the notification permission unless loadUserInfo set the
                   // flag.
                   requestPermissions();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
            // Runs once per creation, after loadUserInfo has filled AppConfig.userId and
            // AppConfig.mno from the database.
            setCrashlyticsKeys();
    }

    /**
     * Shows a full-screen translucent splash dialog that back presses and outside touches cannot
     * close. Only its close button moves the startup on. The null check stops a second dialog from
     * being stacked on a visible one.
     */
    private void showDialog()
    {
        AppUtils.log("show Dialog");
        if (dialog == null)
        {
            dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.dialog_splash);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            closeBtn2 = (ImageButton) dialog.findViewById(R.id.closebutton2);
            // Closing the splash is the only route forward from the first-run and update paths. It
            // stores "update" as 2, starts download cleanup, and then requests permissions.
            closeBtn2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // Darkens the button as visible feedback for the press before the dialog is
                    // dismissed.
                    closeBtn2.setColorFilter(Color.DKGRAY);

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();

                        dialog = null;
                    }
                    // Clears the first-run flags so that later checks in this instance treat the
                    // splash as already shown.
                    isFirst = false;
                    showUpdateBox = false;
                    try {

                        SharedPreferences pref = getSharedPreferences("update", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("update", 2);
                        editor.commit();
                        pref.getInt("update", 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Started before requestPermissions, so the download cleanup runs on the
                    // thread pool while the permission prompt is visible.
                    new PreloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    AppUtils.log("run TedPermissionchk-instroActivity.java--line:370");
                    requestPermissions();
                }
            });
            dialog.show();
        }
    }

    private void startDownloadTask()
    {
        new DownloadTask("72", ZoonPlayerMainActivity.defaultUserId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Picks the permission set by platform level. Android 13 and later asks for phone state and
     * media images, plus notifications when the flag is set. Older versions ask for phone state
     * and external storage writes. A full grant, or on 13+ a denial of notifications alone,
     * continues with requestPlatformInfo. Any other denial shows an alert whose only button
     * finishes the activity.
     */
    private void requestPermissions()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            if (askNotificationPermission)
            {
                // Cleared before the request, so a later call in this instance asks only for the
                // two required permissions.
                askNotificationPermission = false;
                PermissionRequest.create()
                        .setPermissions(Manifest.permission.READ_PHONE_STATE
                                , Manifest.permission.READ_MEDIA_IMAGES
                                , "android.permission.POST_NOTIFICATIONS")
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onGranted() {
                                sharedRequestSender.requestPlatformInfo(context, callback);
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                                AppUtils.log("show TedPermissionchk-instroActivity.java - onPermissionDenied deniedPermissions= " + deniedPermissions);
                                // Notifications are optional. A denied list of only
                                // ["android.permission.POST_NOTIFICATIONS"] keeps proceed at
                                // "YES". A list that also holds READ_PHONE_STATE turns it to "NO",
                                // which closes the app.
                                String proceed = "YES";
                                Iterator iterator = deniedPermissions.iterator();
                                while (iterator.hasNext()) {
                                    String cur = (String) iterator.next();
                                    if (cur.equals("android.permission.POST_NOTIFICATIONS")) {

                                    } else {
                                        proceed = "NO";
                                    }
                                }

                                if (proceed.equals("NO")) {
                                    // Alert telling the user the app will close because
                                    // permissions were not granted. Its confirm button finishes
                                    // this activity.
                                    AppUtils.showAlert(context, getString(R.string.app_name), "권한을 설정하지 않아 앱을 종료합니다.", "확인", null, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }, null);
                                } else {
                                    // Starts the server request chain. Its reply returns to
                                    // onResult through `callback`.
                                    sharedRequestSender.requestPlatformInfo(context, callback);
                                }

                            }
                        }).check();
            } else {
                // Here the notification permission is not requested, so it cannot appear in the
                // denied list. Any entry therefore sets proceed to "NO".
                PermissionRequest.create()
                        .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onGranted() {
                                   sharedRequestSender.requestPlatformInfo(context, callback);
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                                AppUtils.log("show TedPermissionchk-instroActivity.java - onPermissionDenied deniedPermissions= " + deniedPermissions);
                                String proceed = "YES";
                                Iterator iterator = deniedPermissions.iterator();
                                while (iterator.hasNext()) {
                                    String cur = (String) iterator.next();
                                    if (cur.equals("android.permission.POST_NOTIFICATIONS")) {

                                    } else {
                                        proceed = "NO";
                                    }
                                }

                                if (proceed.equals("NO")) {
                                    AppUtils.showAlert(context, getString(R.string.app_name), "권한을 설정하지 않아 앱을 종료합니다.", "확인", null, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }, null);
                                } else {
                                    sharedRequestSender.requestPlatformInfo(context, callback);
                                }

                            }
                        }).check();
            }
        } else {
            // Below Android 13 every permission is required. Any denial at all leads to the
            // closing alert.
            PermissionRequest.create()
                    .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onGranted() {
                            sharedRequestSender.requestPlatformInfo(context, callback);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            AppUtils.log("show TedPermissionchk-instroActivity.java - line : 389 - onPermissionDenied deniedPermissions= " + deniedPermissions);
                            AppUtils.showAlert(context, getString(R.string.app_name), "권한을 설정하지 않아 앱을 종료합니다.", "확인", null, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }, null);
                        }
                    }).check();
        }
    }

    private void prefetchStrings()
    {
        getString(R.string.str_download_Password);
        getString(R.string.str_download_Network);
        getString(R.string.str_download_Completed);
    }

    /**
     * With type 1, returns `length` random digits where repeats are allowed, so length 4 can give
     * "0737". With type 2, each digit must be new: a repeat undoes the loop step with index-- and
     * draws again, so length must be at most 10. Any other type appends nothing and returns "".
     */
    public static String randomDigits(int length, int type) {
        Random rd = new Random();
        String strPin = "";
        String strNum = "";

        for (int index = 0; index < length; index++) {
            strNum = Integer.toString(rd.nextInt(10));
            if (type == 1) {
                strPin += strNum;
            } else if (type == 2) {
                if (!strPin.contains(strNum)) {
                    strPin += strNum;
                } else {
                    index--;
                }
            }
        }

        return strPin;
    }

    /**
     * Builds a new device app key, stores it in AppConfig.appKey, and appends it to the appkey
     * table, where loadAppKey finds it on later launches. If creating or saving the key fails, a
     * notice closes the activity.
     */
    public void createAppKey() {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            long systime = new Date().getTime();
            String timeStamp = format.format(systime);

            // Key layout: "android_demoapps_" (17 characters), a 14-digit yyyyMMddHHmmss
            // timestamp, "_" and 4 random digits from randomDigits(4, 1). That is 17 + 14 + 1 + 4
            // = 36 characters.
            appKey = "android_demoapps_" + timeStamp + '_' + randomDigits(4,1);
            // Set before the insert, so the in-memory key exists even if writing it to the
            // database then fails.
            AppConfig.appKey = appKey;

            SQLiteDatabase write_db = new DatabaseHelper(IntroActivity.this, "UserInfo.db").getWritableDatabase();

            String sql = "insert into appkey " + "(appkeyid)" + " values('" + appKey + "')";
            write_db.execSQL(sql);

            write_db.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Shows a notice that the app key could not be created or saved, asking to try again.
            // Confirming it ends this activity.
            AppUtils.showNotice(context, "Appkey 생성 또는 저장을 하지 못하였습니다. 다시 시도해 주세요.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   finish();
                }
            });
        }
    }

    /**
     * Attaches the user id, MNO, Wi-Fi state, cookie line, device brand and model, and the current
     * screen name as custom keys. Later Crashlytics reports from this process carry them.
     */
    public void setCrashlyticsKeys()
    {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(AppConfig.userId);
        crashlytics.setCustomKey("userid", AppConfig.userId);
        crashlytics.setCustomKey("WIFI_check", AppUtils.getWifiStatus(context));
        crashlytics.setCustomKey("Cookie", cookieString);
        crashlytics.setCustomKey("MNO", AppConfig.mno);
        crashlytics.setCustomKey("Version", 244);
        crashlytics.setCustomKey("Mode", "release");
        crashlytics.setCustomKey("Build", Build.BRAND);
        crashlytics.setCustomKey("Model", Build.MODEL);
        crashlytics.setCustomKey("now_class", getClass().getSimpleName().trim());
    }

    /**
     * Final step of the startup chain. It copies every okhttp cookie from HttpHelper into the
     * WebView CookieManager and flushes it to storage. It then starts WebViewActivity, passing any
     * image or push URL as "url", dismisses the splash dialog and finishes.
     */
    public void goMain2()
    {
        cookieManager = CookieManager.getInstance();
        List<Cookie> cookieList = cookieStore .getCookies();
        AppUtils.log("uid="+AppConfig.mno);

        String cookieList_data = "";

        for(Cookie cookie : cookieList){
            // Formats one cookie as a Set-Cookie style line. For example, name "sid", value "x",
            // path "/" and domain "example.com" give "sid=x; path=/; domain=example.com". The line
            // is stored under that cookie's own domain.
            cookieList_data = cookie.name() + "=" + cookie.value()+"; path=" + cookie.path()+"; domain=" + cookie.domain();
            AppUtils.log("s" + cookie.name() + "; domain=" + cookie.domain());
            cookieManager.setCookie(cookie.domain(), cookieList_data);
            cookieManager.getInstance().flush();
        }
        // Only the last cookie's line survives the loop. With no cookies, cookieString becomes "".
        cookieString = cookieList_data;
        cookieManager.getInstance().flush();

        Intent oIntent= getIntent();
        oIntent.getExtras();
        Intent intent = new Intent(IntroActivity.this, WebViewActivity.class);
        // imgUrl and push_url share the "url" extra. When both are present, push_url is written
        // second and is the one WebViewActivity receives.
        if (imgUrl .length() > 0) {
            intent.putExtra("url", imgUrl);
        }
        AppUtils.log("imgurl:" + imgUrl );
        if (push_url .length() > 0) {
            intent.putExtra("url", push_url );
        }
        AppUtils.log("push_url:" + push_url );
        startActivity(intent);

        try
        {
            // The dialog is dismissed before finish so that no dialog window stays attached to a
            // finishing activity.
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
                dialog = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        finish();

    }

    @SuppressLint("Range")
    public void loadUserInfo()
    {
        // Sets the logging flag before anything below logs through AppUtils.
        setDebuggableFlag();
        context = this;
        callback = this;
        initLibrary();
        // Rebuilt on every launch from the current date, so the credentials encrypted below depend
        // on the launch day.
        key = "demoapps" + (new SimpleDateFormat("yyyyMMdd")).format(
                        System.currentTimeMillis())+"YOUR_SECRET_KEY_";
        SQLiteDatabase read_db = new DatabaseHelper(this, "UserInfo.db").getReadableDatabase();
        Cursor cursor = read_db.query("userinfo", new String[]{"mno","userid", "autochk", "nick", "pushchk", "userpw", "SNSType", "SNSNumber"}, "autochk=?", new String[]{"1"}, null, null, null);
        try
        {
            if (cursor.getCount() != 0)
            {
                cursor.moveToFirst();
                // Each matching row overwrites the same AppConfig fields, so when several rows
                // have autochk=1 the last one read wins.
                for (int i = 0; i < cursor.getCount(); i++)
                {
                    AppConfig.mno = cursor.getString(cursor.getColumnIndex("mno"));
                    // Spaces are removed from the stored id, so "ab c" becomes "abc" before it is
                    // encrypted or compared with a deep-link code.
                    AppConfig.userId = cursor.getString(cursor.getColumnIndex("userid")).replace(" ", "");
                    AppConfig.autoLogin = cursor.getInt(cursor.getColumnIndex("autochk"));

                    password = cursor.getString(cursor.getColumnIndex("userpw"));
                    AppConfig.snsType = cursor.getString(cursor.getColumnIndex("SNSType"));
                    AppConfig.snsNumber = cursor.getString(cursor.getColumnIndex("SNSNumber"));

                    // A stored account that has a user id but an empty SNSType is given the type
                    // "demoapps" before encryption.
                    if ("".equals(AppConfig.snsType) && !"".equals(AppConfig.userId))AppConfig.snsType = "demoapps";

                    // The four encrypted values are what goAfterDelay later passes to
                    // requestLogin.
                    snsType1 = CryptoUtils.encrypt(AppConfig.snsType, key);
                    snsNumber1 = CryptoUtils.encrypt(AppConfig.snsNumber, key);
                    password2 = CryptoUtils.encrypt(password, key);
                    userid2 = CryptoUtils.encrypt(AppConfig.userId, key);

                    encrypted_snsType = CryptoUtils.encrypt(AppConfig.snsType, key);
                    encrypted_snsNumber = CryptoUtils.encrypt(AppConfig.snsNumber, key);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        cursor.close();


        // Column 0 is pushchk and column 1 is device_token, following the projection order. The
        // last row wins, although registerPushToken keeps this table at a single row.
        cursor = read_db.query("device", new String[]{"pushchk", "device_token"}, null, null, null, null, null);
        try
        {
            if (cursor.getCount() != 0)
            {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++)
                {
                    String token = cursor.getString(1);
                    int push = cursor.getInt(0);

                    AppConfig.deviceToken = token;
                    AppConfig.pushCheck = push;
                    cursor.moveToNext();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        cursor.close();

        // Indexes follow the projection: 0 jumprate, 1 speedrate, 2 bright, 3 version.
        cursor = read_db.query("appinfo", new String[]{"jumprate", "speedrate", "bright", "version"}, null, null, null, null, null);
        try
        {
            if (cursor.getCount() != 0)
            {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++)
                {

                    AppConfig.jumpRate = cursor.getInt(0);
                    AppConfig.brightness = cursor.getFloat(2);
                    AppConfig.speedRate = cursor.getFloat(1);
                    curVersion = cursor.getString(3);
                    cursor.moveToNext();
                }
                // With no stored version, the installed version is used instead, so onCreate sees
                // no version change.
                if (curVersion == null || curVersion.length() == 0)
                {
                    curVersion = AppUtils.getAppVersion(this);
                }
            // Writes the installed version into every appinfo row, since the where clause is null.
            // getReadableDatabase normally hands back a writable handle, which this update and the
            // insert below depend on.
            ContentValues values = new ContentValues();
            values.put("version", AppUtils.getAppVersion(this));
            read_db.update("appinfo", values, null, null);
            }
            else
            {
                // An empty appinfo table marks the first launch. The flags make onCreate show the
                // splash dialog and request notification permission. A default row is inserted
                // with speedrate 0, bright 0 and the installed version; jumprate is left to its
                // column default.
                showUpdateBox = true;
                isFirst = true;
                askNotificationPermission = true;
                ContentValues values = new ContentValues();
                values.put("speedrate", 0);
                values.put("bright", 0);
                values.put("version", AppUtils.getAppVersion(this));
                curVersion = AppUtils.getAppVersion(this);
                read_db.insert("appinfo", null, values);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        cursor.close();

        read_db.close();
    }

    /**
     * Turns logging on exactly when the FLAG_DEBUGGABLE bit is set in the application flags. For
     * example, a build whose flags include that bit gives a non-zero AND and so true.
     */
    public void setDebuggableFlag()
    {
        ApplicationInfo appInfo = getApplicationInfo();
        AppConfig2.loggingEnabled = 0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }
    
    /**
     * Run from the code-21 branch of onResult. It loads the stored app key, creating one when none
     * exists. It then runs device detection and sends a device report with hardware figures and
     * the detection results. The server's reply comes back to onResult through `callback`.
     */
    public void loadAppKey()
    {
        SQLiteDatabase read_db = new DatabaseHelper(IntroActivity.this, "UserInfo.db").getReadableDatabase();
        Cursor cursor = read_db.query("appkey", new String[] { "appkeyid" }, null, null, null, null, null);

        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();

                // Keeps the value of the last row read, matching createAppKey, which appends a new
                // row.
                for (int i = 0; i < cursor.getCount(); i++) {
                    String keyId = cursor.getString(0);

                    AppConfig.appKey = keyId;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception ignored) {
        }

        // Covers both a missing table row and an empty stored value. createAppKey then sets
        // AppConfig.appKey, or closes the activity on failure.
        if ((AppConfig.appKey == null) || ("".equals(AppConfig.appKey))) {
            createAppKey();
        }

        read_db.close();

        DetectorManager.getInstance(getApplicationContext()).setCheckEnabled(true).runCheck(new DetectorManager.DetectorCallback()
        {
            @Override
            public void onDetected(boolean rooted)
            {
                // The report is posted through runOnUiThread, so it is sent from the main thread
                // whichever thread delivers onDetected.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Both branches send the same arguments. The rooted flag only decides
                        // whether an exception while collecting device data is caught, and the
                        // verdict comes from the server's reply.
                        if (rooted)
                        {
                            try
                            {
                                DeviceInfo deviceInfo = new DeviceInfo(context);

                                sharedRequestSender.reportRootCheck(
                                        AppConfig.appKey, getString(R.string.app_name),
                                        String.valueOf(deviceInfo.getRamSize()), DeviceInfo.sizeLabel,
                                        String.valueOf(deviceInfo.getStorageSize()), DeviceInfo.sizeLabel,
                                        String.valueOf( deviceInfo.getCoreCount()), DeviceInfo.valueLabel,
                                        String.valueOf(deviceInfo.getBatteryLevel()), DeviceInfo.valueLabel,
                                        String.valueOf(deviceInfo.getScreenWidth()), DeviceInfo.widthLabel,
                                        String.valueOf( deviceInfo. getScreenHeight()), DeviceInfo.heightLabel,
                                        String.valueOf(deviceInfo.getDisplayDensity()),
                                        String.valueOf(deviceInfo.getBatteryTemp()), String.valueOf(deviceInfo.getCpuFreq()), DeviceInfo.frequencyLabel,
                                        String.valueOf(deviceInfo.getFreeStorage()), DeviceInfo.valueLabel,
                                        String.valueOf(DetectorManager.scanCount),
                                        DetectorManager.scanModel,
                                        String.valueOf(DetectorManager.scanResult), DetectorManager.scanTag, context, callback);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            DeviceInfo deviceInfo = new DeviceInfo(context);

                            sharedRequestSender.reportRootCheck(
                                    AppConfig.appKey, getString(R.string.app_name),
                                    String.valueOf(deviceInfo.getRamSize()), DeviceInfo.sizeLabel,
                                    String.valueOf(deviceInfo.getStorageSize()), DeviceInfo.sizeLabel,
                                    String.valueOf( deviceInfo.getCoreCount()), DeviceInfo.valueLabel,
                                    String.valueOf(deviceInfo.getBatteryLevel()), DeviceInfo.valueLabel,
                                    String.valueOf(deviceInfo.getScreenWidth()), DeviceInfo.widthLabel,
                                    String.valueOf( deviceInfo. getScreenHeight()), DeviceInfo.heightLabel,
                                    String.valueOf(deviceInfo.getDisplayDensity()), String.valueOf(deviceInfo.getBatteryTemp()),
                                    String.valueOf(deviceInfo.getCpuFreq()), DeviceInfo.frequencyLabel,
                                    String.valueOf(deviceInfo.getFreeStorage()), DeviceInfo.valueLabel,
                                    String.valueOf(DetectorManager.scanCount)
                                    , DetectorManager.scanModel,
                                    String.valueOf(DetectorManager.scanResult), DetectorManager.scanTag, context, callback);
                        }
                    }
                });
            }
        });
    }
    
    /**
     * chennel_id is not used. The result is the app-wide notification switch reported by
     * NotificationManagerCompat.
     */
    public boolean areNotificationsEnabled(Context context, @Nullable String chennel_id) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
    
    /**
     * Called from loadUserInfo on every creation. initialize always runs, and start runs only
     * while AppInitializer.initialized is still false.
     */
    public void initLibrary()
    {
        AppInitializer.initialize(this);
        if(!AppInitializer.initialized)
        {
            AppInitializer.start( this );
        }
    }

    /**
     * Waits 2000 milliseconds on a Handler bound to the calling thread's looper. After that, a
     * movie deep link only finishes this screen, warning first when the URL contains ".wmv".
     * Otherwise a saved auto-login account sends requestLogin and any other case goes straight to
     * goMain2.
     */
    public void goAfterDelay()
    {
        int NETWORK_DELAY_SEC = 2000;
        
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable()
        {
            
            @Override
            public void run()
            {
                
                if (movieurl != null && movieurl.length() > 0)
                {
                    if (movieurl.contains(".wmv"))
                    {
                        AppUtils.showMessage(context, getString(R.string.warnning_window_movie));
                    }
                    finish();
                }
                else
                {
                    try {
                        // The inner else belongs to the inner if. Traced cases: userId "u1" with
                        // autoLogin 1 sends the login. userId and snsNumber both "" reach the
                        // inner else and open goMain2. A null userId or snsNumber reaches the
                        // outer else and also opens goMain2.
                        if (AppConfig.userId != null && AppConfig.snsNumber != null)
                            if ((!AppConfig.userId.equals("") || !AppConfig.snsNumber.equals(""))
                                    && (AppConfig.autoLogin == 1))
                            {
                                // Sends the daily-key encrypted credentials from loadUserInfo
                                // together with the push token and device id. The reply is
                                // expected as a LoginResult in onResult.
                                sharedRequestSender.requestLogin(
                                        snsType1,
                                        snsNumber1,
                                        userid2,
                                        password2, AppConfig.deviceToken, BaseActivity2.getDeviceID(), context, callback);
                            }
                        else {
                            goMain2();
                        }
                        else {
                            goMain2();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }, NETWORK_DELAY_SEC);
        
    }
    
    /**
     * Starts the legacy registration service with a PendingIntent identifying this app and a
     * sender id. FLAG_IMMUTABLE is included because newer platform levels require a mutability
     * flag on PendingIntents.
     */
    public void registerGcm()
    {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        
        intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("sender", "YOUR_GCM_SENDER_ID");
        startService(intent);
    }
    
    /**
     * Central dispatcher for server replies; resultCode decides how `result` is cast. Code 0 is a
     * VersionInfo, 1 a LoginResult, 19 a RootCheckResult and 20 a RootStatus. Code 21 only
     * triggers loadAppKey. Other codes are ignored.
     */
    @Override
    public void onResult(int resultCode, Object result)
    {
        AppUtils.log("Login result    :   "+result);
        
        switch (resultCode)
        {
            case 0:
                if (result != null)
                {
                    VersionInfo ver = (VersionInfo) result;
                    
                    // A positive serverCheck means maintenance. The notice's confirm button
                    // finishes the activity and its second button does nothing, so the startup
                    // chain stops.
                    if (ver.serverCheck > 0)
                    {
                        String desc = "";
                        
                        // An empty serverString is replaced by a default Korean notice that the
                        // server is under maintenance.
                        if(ver.serverString.length() > 0)
                        {
                            desc = ver.serverString;
                        }
                        else
                        {
                            desc = "서버 점검중입니다.";
                        }
                        
                        AppUtils.showAlert(activity, "공지", desc, "확인", null, new DialogInterface.OnClickListener()
                        {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                
                                finish();
                            }
                        }, new DialogInterface.OnClickListener()
                        {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                
                            }
                        });
                    }
                    else
                    {

                        if (ver.version.trim().length() > 0)
                        {
                            // Versions are compared as decimals. A server "2.5" against a stored
                            // "2.4" shows the update dialog, while "2.4" against "2.4" continues
                            // with requestConfig. A version string that is not a plain number
                            // throws NumberFormatException, which this method does not catch.
                            if ((Double.parseDouble(ver.version.trim()) > Double.parseDouble(curVersion)))
                            {
                                String desc = "현재버전: " + curVersion + "\n최신버전: " + ver.version.trim() + "\n\n- What's New -\n" + ver.newVersion;
                                // With updateFlag 0 the update is optional: Cancel continues with
                                // requestConfig. Any other value offers only the update button,
                                // and nothing in this branch continues the startup.
                                if (ver.updateFlag == 0)
                                {

                                    AppUtils.showAlert(activity, "New Version", desc, "업데이트하기", "취소", new DialogInterface.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // An empty link leaves the update button without
                                            // effect.
                                            if (!ver.link.equals(""))
                                            {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ver.link.replace("\\/", "/")));
                                                startActivity(intent);
                                            }
                                        }
                                    }, new DialogInterface.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            sharedRequestSender.requestConfig(context, callback);
                                        }
                                    });

                                }
                                else
                                {
                                    AppUtils.showAlert(activity, "New Version", desc, "업데이트하기", null, new DialogInterface.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            if (!ver.link.equals(""))
                                            {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ver.link.replace("\\/", "/")));
                                                startActivity(intent);
                                            }
                                        }
                                    }, null);
                                }
                            }
                            else
                            {
                                sharedRequestSender.requestConfig(context, callback);
                            }
                        }
                        else
                        {
                            // An empty version string stops the chain with a message that loading
                            // the version information failed.
                            AppUtils.showMessage(this, "버전 정보 로딩 실패");
                        }
                    }
                }
                else
                {
                    // A null reply shows the network error text and does not continue the chain.
                    AppUtils.showError(this, getResources().getString(R.string.err_network));
                }
                break;
            case 1:
                if (result != null)
                {
                    LoginResult login = (LoginResult) result;
                    // Only a login value of "3", after trimming, counts as success. Any other
                    // value clears the saved session and goes to the main screen logged out.
                    if(login.login.trim().equals("3")) {
                        cookieManager = CookieManager.getInstance();
                        List<Cookie> cookieList = cookieStore.getCookies();

                        AppUtils.log("mno="+AppConfig.mno);
                        // The logged mno is the value from loadUserInfo. The server's member
                        // number and id replace it on the next lines.
                        AppConfig.mno = login.memSeq;
                        AppConfig.userId = login.memId;
                        String cookieList_data = "";

                        for (Cookie cookie : cookieList) {
                            cookieList_data = cookie.name() + "=" + cookie.value() + "; path=" + cookie.path() + "; domain=" + cookie.domain();
                            AppUtils.log(cookie.name() + "; path=" + cookie.path() + "; domain=" + cookie.domain());
                            cookieManager.setCookie(cookie.domain(), cookieList_data);
                            cookieString = cookieList_data;
                            cookieManager.getInstance().flush();
                        }

                        // Adds the login identity to HttpHelper's cookie jar under three fixed
                        // names. The cookies copied to the WebView above were read before these
                        // were added.
                        cookieStore.setLoginCookie("connUser[uid]", AppConfig.userId);
                        cookieStore.setLoginCookie("connUser[mno]", String.valueOf(AppConfig.mno));
                        cookieStore.setLoginCookie("connUser[name]", AppConfig.nickname);
                        cookieStore.logCookies();

                        List<Cookie> cookies2 = HttpHelper.getInstance().getCookies();
                        for (Cookie c : cookies2) {
                            AppUtils.log(c.name() + "; path=" + c.path() + "; domain=" + c.domain());
                        }

                        // A class link opens the class screen only when the logged-in id equals
                        // the code from the link. A mismatch shows a message that the id does not
                        // match, clears the session, logs out and opens WebViewActivity instead.
                        if (isMyClass) {
                            Intent intent = null;

                            if (AppConfig.userId.equals(myClassCode)) {
                                intent = new Intent(context, ClassMainActivity.class);
                            } else {
                                intent = new Intent(context, WebViewActivity.class);
                                AppUtils.showMessage(context, "로그인한 아이디와 일치하지 않습니다.");
                                AppConfig.mno = "";
                                AppConfig.userId = "";
                                AppConfig.autoLogin = 0;
                                AppConfig.extraInfo = "";
                                AppConfig.pushCheck = 0;
                                cookieString = "";
                                logout();
                            }

                            startActivity(intent);
                            finish();
                        } else if (isMySupplementClass) {
                            Intent intent = null;

                            if (AppConfig.userId.equals(myClassCode)) {
                                intent = new Intent(context, ClassSuppActivity.class);
                            } else {
                                intent = new Intent(context, WebViewActivity.class);
                                AppUtils.showMessage(context, "로그인한 아이디와 일치하지 않습니다.");
                                AppConfig.mno = "";
                                AppConfig.userId = "";
                                AppConfig.autoLogin = 0;
                                AppConfig.extraInfo = "";
                                AppConfig.pushCheck = 0;
                                logout();
                            }

                            startActivity(intent);
                            finish();
                        } else {
                            // For a normal login, cookies are flushed and a device report that
                            // includes the user id is sent. The reply is expected in onResult, and
                            // its code-20 branch continues to goMain2.
                            CookieManager.getInstance().flush();
                            DetectorManager.getInstance(getApplicationContext()).setCheckEnabled(true)
                                    .runCheck(new DetectorManager.DetectorCallback() {
                                        @Override
                                        public void onDetected(final boolean rooted) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (rooted) {
                                                        DeviceInfo deviceInfo = new DeviceInfo(context);

                                                        sharedRequestSender.reportRootCheckWithUser(
                                                                AppConfig.userId, AppConfig.appKey, getString(R.string.app_name),
                                                                String.valueOf(deviceInfo.getRamSize()), DeviceInfo.sizeLabel,
                                                                String.valueOf(deviceInfo.getStorageSize()), DeviceInfo.sizeLabel,
                                                                String.valueOf(deviceInfo.getCoreCount()), DeviceInfo.valueLabel,
                                                                String.valueOf(deviceInfo.getBatteryLevel()), DeviceInfo.valueLabel,
                                                                String.valueOf(deviceInfo.getScreenWidth()), DeviceInfo.widthLabel,
                                                                String.valueOf(deviceInfo.getScreenHeight()), DeviceInfo.heightLabel,
                                                                String.valueOf(deviceInfo.getDisplayDensity()),
                                                                String.valueOf(deviceInfo.getBatteryTemp()),
                                                                String.valueOf(deviceInfo.getCpuFreq()), DeviceInfo.frequencyLabel,
                                                                String.valueOf(deviceInfo.getFreeStorage()), DeviceInfo.valueLabel, String.valueOf(DetectorManager.scanCount)
                                                                , DetectorManager.scanModel, String.valueOf(DetectorManager.scanResult),
                                                                DetectorManager.scanTag, context, callback);
                                                    } else {
                                                        DeviceInfo deviceInfo = new DeviceInfo(context);

                                                        sharedRequestSender.reportRootCheckWithUser(
                                                                AppConfig.userId, AppConfig.appKey, getString(R.string.app_name),
                                                                String.valueOf(deviceInfo.getRamSize()), DeviceInfo.sizeLabel,
                                                                String.valueOf(deviceInfo.getStorageSize()), DeviceInfo.sizeLabel,
                                                                String.valueOf(deviceInfo.getCoreCount()), DeviceInfo.valueLabel,
                                                                String.valueOf(deviceInfo.getBatteryLevel()), DeviceInfo.valueLabel,
                                                                String.valueOf(deviceInfo.getScreenWidth()), DeviceInfo.widthLabel,
                                                                String.valueOf(deviceInfo.getScreenHeight()), DeviceInfo.heightLabel,
                                                                String.valueOf(deviceInfo.getDisplayDensity()),
                                                                String.valueOf(deviceInfo.getBatteryTemp()),
                                                                String.valueOf(deviceInfo.getCpuFreq()), DeviceInfo.frequencyLabel,
                                                                String.valueOf(deviceInfo.getFreeStorage()), DeviceInfo.valueLabel, String.valueOf(DetectorManager.scanCount)
                                                                , DetectorManager.scanModel, String.valueOf(DetectorManager.scanResult),
                                                                DetectorManager.scanTag, context, callback);
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }
                    }else{
                        // Shows a message that auto-login was turned off because the account
                        // details changed. It then clears AppConfig, logs out and goes to the main
                        // screen without a login.
                        AppUtils.showMessage(activity,"계정정보가 변경되어 자동로그인이 해제되었습니다.");
                        AppConfig.mno = "";
                        AppConfig.userId = "";
                        AppConfig.autoLogin = 0;
                        AppConfig.extraInfo = "";
                        AppConfig.pushCheck = 0;
                        logout();

                        goMain2();
                    }
                }
                else
                {
                    // A network failure during login still proceeds to the main screen, only
                    // without a login.
                    AppUtils.showError(activity, getResources().getString(R.string.err_network));

                    goMain2();
                }
                break;
            case 19:
                if (result != null)
                {
                    RootCheckResult introAppCheck = (RootCheckResult) result;
                    // Continues to goAfterDelay only when result is "OK" and isRoot is "N". A
                    // different isRoot shows the server's message and code and then finishes. A
                    // non-OK result or a null reply shows a notice that communication with the
                    // server failed, then finishes.
                    if (introAppCheck.result.equals("OK"))
                    {
                        if (introAppCheck.isRoot.equals("N"))
                        {
                            goAfterDelay();
                        }
                        else
                        {
                            AppUtils.showNotice(context, introAppCheck.isRootMessage
                                    + "\nCODE:" + introAppCheck.isRootCode, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    finish();
                                }
                            });
                        }
                    }
                    else
                    {
                        AppUtils.showNotice(context, " 서버와 통신이 원할하지 않습니다. 다시 시도해 주세요.", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finish();
                            }
                        });
                    }
                }
                else
                {
                    AppUtils.showNotice(context, " 서버와 통신이 원할하지 않습니다. 다시 시도해 주세요.", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    });
                }
                break;
            case 20:
                if (result != null)
                {
                    // Same rules as the code-19 branch, except that a passing check goes straight
                    // to goMain2.
                    RootStatus rootStatus = (RootStatus) result;

                    if (rootStatus.result.equals("OK"))
                    {
                        if (rootStatus.isRoot.equals("N"))
                        {
                            goMain2();
                        }
                        else
                        {
                            AppUtils.showNotice(context, rootStatus.isRootMessage
                                    + "\nCODE:" + rootStatus.isRootCode, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    finish();
                                }
                            });
                        }
                    }
                    else
                    {
                        AppUtils.showNotice(context, " 서버와 통신이 원할하지 않습니다. 다시 시도해 주세요.", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finish();
                            }
                        });
                    }
                }
                else
                {
                    AppUtils.showNotice(context, " 서버와 통신이 원할하지 않습니다. 다시 시도해 주세요.", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    });
                }
                break;
            case 21:
                // The reply object is not examined; this code only starts the app-key load and
                // device check.
                loadAppKey();
                break;
            default:
                break;
        }
    }
    
    /**
     * Reads the Firebase push token. If it is present, the token is saved to AppConfig and as the
     * only row of the device table, then sent with registerDevice. If no token is available yet, a
     * background thread asks for one and nothing is stored on this call.
     */
    public void registerPushToken()
    {
        FirebaseInstanceId.getInstance().getToken();
        if (FirebaseInstanceId.getInstance().getToken() != null)
        {
            FirebaseInstanceId.getInstance().getToken();
        }
        else
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    FirebaseInstanceId.getInstance().getToken();
                }
            }).start();
        }
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        if (pushToken != null)
        {
            try
            {
                AppConfig.deviceToken = pushToken;
                AppUtils.log("registration_id length=" + pushToken.length());
                System.out.println("registration_id complete!!");
                
                databaseHelper = new DatabaseHelper(context, "UserInfo.db");
                db3 = databaseHelper.getWritableDatabase();
                // Deleting before the insert keeps a single device row. Its pushchk column is left
                // to the table default.
                db3.execSQL("delete from device");
                String sql = "insert into device " + "(device_token)" + " values(?)";
                // The token is bound as a statement argument instead of being placed inside the
                // SQL text.
                db3.execSQL(sql, new Object[]{pushToken});
                sharedRequestSender.registerDevice(AppConfig.deviceToken, AppConfig.deviceToken, context, callback);
                db3.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "토큰값을 받아오는데 실패하였습니다.", Toast.LENGTH_LONG).show();
            }

        }
        
    }

    String dataName;
    /**
     * Deletes every downloaded item on the thread pool: first the stored files under the item's
     * checksum, then the database entry. It pauses 200 ms between items, so 10 items take about 10
     * × 200 = 2000 ms.
     */
    @SuppressLint("StaticFieldLeak")
    private class PreloadTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Null selection arguments return all items, in ascending order.
            List<ContentInfo> allItems = DownloadDatabase.getInstance(activity).queryList(null, null, null, DownloadDatabase.SortOrder.ASC);

            for (ContentInfo download : allItems)
            {
                StorageManager2.getInstance(activity).deletePath(download.checksum);
                DownloadDatabase.getInstance(activity).deleteContent(download);

                try
                {
                    Thread.sleep(200);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * Deletes the stored files and database entries of the items returned for one section, pausing
     * 200 ms after each. The constructor takes the section id first, then the value passed to
     * getContents as its second filter.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadTask extends AsyncTask<Void, Void, Void>
    {
        String sectionInfo = "";
        String sectionId = "";
        public DownloadTask(String sectionId, String section)
        {
            this.sectionId = sectionId;
            this.sectionInfo = section;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Queries by sectionId and sectionInfo. Each returned item is then removed by
            // preloadItems.
            List<ContentInfo> allItems = DownloadDatabase.getInstance(context).getContents(sectionId, sectionInfo, null, null);

            for (ContentInfo download : allItems)
            {
                preloadItems(download);
            }

            return null;
        }

        private void preloadItems(ContentInfo download)
        {
            StorageManager2.getInstance(context).deletePath(download.checksum);
            DownloadDatabase.getInstance(context).deleteContent(download);

            try
            {
                // Writes key "Update" to the "Update" preferences file. Preference names are
                // case-sensitive, so this stays separate from the lower-case "update" file used in
                // onCreate and the splash close button.
                SharedPreferences pref = getSharedPreferences("Update", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("Update", 2);
                editor.commit();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                Thread.sleep(200);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Dismisses the splash dialog if it is still showing when the activity is destroyed, so the
     * dialog's window is not left attached to a dead activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }
}
