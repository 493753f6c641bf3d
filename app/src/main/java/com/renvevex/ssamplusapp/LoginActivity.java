/*
 * Shows the login screen, sends the typed id and password encrypted with a key built from the
 * current day, and handles three kinds of server reply in onResponseReceived. Reply 0 compares the
 * server's app version with the one stored in the local UserInfo.db and can block the screen with
 * an update dialog. Reply 1 is the login result: on success it copies the HTTP session cookies
 * into the WebView cookie store, runs the emulator and root checks, and sends their results as an
 * app-check request. Reply 20 is the verdict on that check, and only a clean verdict stores the
 * user in UserInfo.db and closes the screen. The static CUser fields carry the member number, id
 * and auto-login choice between these steps and to other screens.
 */
package com.renvevex.ssamplusapp;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renvevex.ssamplusapp.adapter.DBmanager;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.adapter.OnResponseListener;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.CryptoUtils;
import com.renvevex.ssamplusapp.common.CUser;
import com.renvevex.ssamplusapp.common.Constants;
import com.renvevex.ssamplusapp.common.Environments;
import com.renvevex.ssamplusapp.common.IntentModelActivity;
import com.renvevex.ssamplusapp.common.Util;
import com.renvevex.ssamplusapp.common.WebViewActivity;
import com.renvevex.ssamplusapp.container.Login;
import com.renvevex.ssamplusapp.container.LoginAppcheck;
import com.renvevex.ssamplusapp.container.Version;
import com.renvevex.ssamplusapp.zoonplayer.detector.CheckRootting;
import com.renvevex.ssamplusapp.zoonplayer.detector.EmulatorDetector;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Cookie;

public class LoginActivity extends IntentModelActivity implements View.OnClickListener, OnResponseListener {

    /**
     * Holds this activity so that anonymous listeners and helpers can use it as their Context.
     */
    LoginActivity self = null;
    EditText edit_id, edit_pwd;
    ImageButton btn_login;
    String userid = "";
    String userpw = "";
    String device_token = "";
    /**
     * Set only after a successful login, to the cookie string of the last cookie copied into the
     * WebView cookie store.
     */
    String get_cookie_string = "";
    /**
     * The login request's cookies are read back from this helper after a successful login, so the
     * same instance must stay in use for the whole screen.
     */
    HttpHelper hh = new HttpHelper();
    CookieManager cookieManager;
    /**
     * Passed with every _api request so that each reply comes back to onResponseReceived, keyed by
     * its request code.
     */
    OnResponseListener callback;
    /**
     * Built once in onCreate from the device's calendar day in yyyyMMdd form, so the encryption
     * key changes at local midnight while the screen stays open.
     */
    String aesKey = "";
    String encode_pwd = "";
    String encode_id = "";
    CheckBox chk_auto;
    Context context;
    DBmanager db_manager;
    SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);
        self = this;
        context = this;
        callback = this;
        // The sync manager is created here because the login branch later calls
        // CookieSyncManager.getInstance() to sync and start syncing cookies.
        CookieSyncManager.createInstance(this);
        cookieManager = CookieManager.getInstance();
        ((ImageButton) findViewById(R.id.btn_back)).setImageResource(R.drawable.btn_back);
        // Reset before initialize reads it, so the auto-login box always starts unchecked when the
        // screen opens.
        CUser.autochk = 0;

        // Sets Constants.debuggable before anything else in onCreate runs that might read it.
        initializeDebuggable();
        loadEnvironments();

        // daily key used to encrypt the login id and password
        aesKey = "renvevex" + new SimpleDateFormat("yyyyMMdd").format(new Date().getTime()) + "PLACEHOLDER_KEY!";
        initialize();

        // Runs at creation, before any login, so the Crashlytics keys hold the CUser values from
        // earlier sessions and an empty cookie string.
        firebase_crashlytics();

    }

    public void loadEnvironments() {
        // Preferences are written back only when none were stored yet, so the first launch saves
        // the defaults and later launches only read them.
        Environments.load(this);

        if (!Environments.PREFERENCE_EXIST) {
            Environments.save(this);
        }
    }

    /**
     * Must run after setContentView, because it looks up the login layout's views and sets this
     * activity as their click handler.
     */
    public void initialize() {

        edit_id = (EditText) findViewById(R.id.edit_id);
        edit_pwd = (EditText) findViewById(R.id.edit_password);

        edit_id.setOnClickListener(self);
        edit_pwd.setOnClickListener(self);

        ((TextView) findViewById(R.id.tv_apptitle)).setText("로그인");

        chk_auto = (CheckBox) findViewById(R.id.chk_autologin);
        // The checkbox shows CUser.autochk, and the listener below writes every toggle straight
        // back to it as 1 or 0, with no other state kept.
        if (CUser.autochk > 0) {
            chk_auto.setChecked(true);
        } else {
            chk_auto.setChecked(false);
        }

        chk_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    CUser.autochk = 1;

                } else {
                    CUser.autochk = 0;
                }
            }
        });

        btn_login = (ImageButton) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_join)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_find)).setOnClickListener(this);

    }

    @Override
    public void onResponseReceived(int strApi, Object objResult) {
        String str_check = "";
        Util.debug("Login result    :   " + objResult);
        switch (strApi) {
            // app version check
            case 0 : {
                try {
                    if (objResult != null) {
                        Version version = (Version) objResult;


                        // A blank version string from the server is treated as a failed load and
                        // only shows a toast, without opening the database.
                        if (version.version.trim().length() > 0) {
                            db_manager = new DBmanager(self, "UserInfo.db");
                            db = db_manager.getWritableDatabase();
                            // Reads the version column of every row in appinfo; the loop below
                            // keeps only the last row's value.
                            Cursor curs = db.query("appinfo", new String[]{"version"},
                                    null, null, null, null, null);


                            try {

                                if (curs.getCount() != 0) {
                                    curs.moveToFirst();

                                    for (int i = 0; i < curs.getCount(); i++) {
                                        str_check = curs.getString(0);
                                        curs.moveToNext();
                                    }
                                } else {
                                    // When appinfo has no rows, the installed app version is used
                                    // as the current version.
                                    str_check = Util.getVersion(self);
                                }


                            } catch (Exception e) {

                            }
                            curs.close();
                            final String currentVersion = str_check;
                            Util.debug(currentVersion);
                            // For example, a stored 2.1 and a server 2.2 are unequal and 2.1 <
                            // 2.2, so the dialog opens; a stored 2.3 against 2.2 opens nothing.
                            if (!currentVersion.equals(version.version.trim())) {
                                if (Double.valueOf(currentVersion) < Double.valueOf(version.version.trim())) {

                                    String message = "현재버전: " + currentVersion + "\n최신버전: " + version.version.trim();

                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                                    alertDialogBuilder.setMessage(message);
                                    alertDialogBuilder.setTitle("New Version");
                                    alertDialogBuilder.setPositiveButton("업데이트하기",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // An empty link leaves the dialog closed with no
                                                    // browser opened; JSON-escaped slashes written as
                                                    // backslash-slash are turned back into plain slashes
                                                    // before parsing.
                                                    if (!version.link.equals("")) {
                                                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(version.link.replace("\\/", "/")));
                                                        startActivity(browse);
                                                    }
                                                }
                                            });

                                    // No negative button and no cancel by back key or outside
                                    // touch, so the update button is the only way to close the
                                    // dialog.
                                    alertDialogBuilder.setNegativeButton(null, null);
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.setCancelable(false);
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    alertDialog.show();

                                    // Every appinfo row is set to the installed version, since
                                    // update is called with no where clause.
                                    ContentValues values = new ContentValues();
                                    values.put("version", Util.getVersion(self));
                                    db.update("appinfo", values, null, null);
                                }
                            }
                            // Runs only when the version is not blank, so the database opened
                            // above is closed on every path that reaches it.
                            db.close();
                        } else {
                            Util.ToastMessage(this, "버전 정보 로딩 실패");
                        }

                    } else {
                        Util.PopupMessage(this, getResources().getString(R.string.api_http_alert));
                    }
                } catch (NullPointerException e) {
                }
                break;
            }

            // login
            case 1 : {
                String ToastString = "";

                try {
                    if (objResult != null) {

                        Login login = (Login) objResult;
                        Log.d("passone","result="+login.login);
                        // Only "3" counts as success; "0", "1" and "2" choose the toasts below,
                        // and any other value shows an empty toast.
                        if (login.login.trim().equals("3")) {// 성공
                            {
                                cookieManager = CookieManager.getInstance();

                                // The cookies come from the same HttpHelper that sent the login
                                // request, so they hold the new session.
                                List<Cookie> cookies = hh.getCookies();

                                Util.debug("mno=" + CUser.mno);
                                {
                                    // The member number and id from the reply are kept in CUser,
                                    // which the app-check request below reads for its user id.
                                    CUser.mno = login.mem_seq;


                                    CUser.userid = login.mem_id;
                                    // hand the session cookies over to the WebView
                                    String cookieString = "";
                                    // Each cookie is set on its own domain with its path and
                                    // synced one at a time, so after the loop cookieString holds
                                    // only the last cookie.
                                    for (Cookie cookie : cookies) {

                                        cookieString = cookie.name() + "=" + cookie.value() + "; path=" + cookie.path() + "; domain=" + cookie.domain();
                                        Util.debug(cookie.name() + "; domain=" + cookie.domain());
                                        cookieManager.setCookie(cookie.domain(), cookieString);
                                        CookieSyncManager.getInstance().sync();
                                    }
                                    get_cookie_string = cookieString;
                                    CookieSyncManager.getInstance().startSync();
                                }
                                    // Telephony checks are turned on, and the result arrives in a
                                    // listener instead of a return value.
                                    EmulatorDetector.with(getApplicationContext())
                                            .setCheckTelephony(true)
                                            .detect(new EmulatorDetector.OnEmulatorDetectorListener() {
                                                @Override
                                                public void onResult(boolean isEmulator) {
                                                    // Moved to the UI thread, so the checks run and the
                                                    // request starts from there whichever thread
                                                    // delivers the result.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Both branches send the same app-check request with
                                                            // the same arguments, so the server receives the
                                                            // emulator and root results whatever isEmulator
                                                            // says.
                                                            if(isEmulator){
                                                                CheckRootting checkrooting = new CheckRootting(context);
                                                            _api.LOGINAPPCHECK(
                                                                    CUser.userid,
                                                                    AppConfig.appKey,
                                                                    getString(R.string.app_name),
                                                                    String.valueOf(checkrooting.detectRootManagementApps()),
                                                                    CheckRootting.isAnyPackageFromListInstalled_log,
                                                                    String.valueOf(checkrooting.detectPotentiallyDangerousApps()),
                                                                    CheckRootting.isAnyPackageFromListInstalled_log,
                                                                    String.valueOf(checkrooting.checkForSuBinary()),
                                                                    CheckRootting.checkForBinary_log,
                                                                    String.valueOf(checkrooting.checkForBusyBoxBinary()),
                                                                    CheckRootting.checkForBinary_log,
                                                                    String.valueOf(checkrooting.checkForDangerousProps()),
                                                                    CheckRootting.checkForDangerousProps_log,
                                                                    String.valueOf(checkrooting.checkForRWPaths()),
                                                                    CheckRootting.checkForRWPaths_log,
                                                                    String.valueOf(checkrooting.detectTestKeys()),
                                                                    String.valueOf(checkrooting.checkSuExists()),
                                                                    String.valueOf(checkrooting.checkForRootNative()),
                                                                    CheckRootting.checkForRootNative_log,
                                                                    String.valueOf(checkrooting.checkForMagiskBinary()),
                                                                    CheckRootting.checkForBinary_log,
                                                                    String.valueOf(EmulatorDetector.CustomRootFile_result),
                                                                    EmulatorDetector.CustomRootFile_log,
                                                                    String.valueOf(EmulatorDetector.checkAppplayer_result),
                                                                    EmulatorDetector.checkAppplayer_result_log,
                                                                    context, callback);}else{
                                                                CheckRootting checkrooting = new CheckRootting(context);
                                                                _api.LOGINAPPCHECK(
                                                                        CUser.userid,
                                                                        AppConfig.appKey,
                                                                        getString(R.string.app_name),
                                                                        String.valueOf(checkrooting.detectRootManagementApps()),
                                                                        CheckRootting.isAnyPackageFromListInstalled_log,
                                                                        String.valueOf(checkrooting.detectPotentiallyDangerousApps()),
                                                                        CheckRootting.isAnyPackageFromListInstalled_log,
                                                                        String.valueOf(checkrooting.checkForSuBinary()),
                                                                        CheckRootting.checkForBinary_log,
                                                                        String.valueOf(checkrooting.checkForBusyBoxBinary()),
                                                                        CheckRootting.checkForBinary_log,
                                                                        String.valueOf(checkrooting.checkForDangerousProps()),
                                                                        CheckRootting.checkForDangerousProps_log,
                                                                        String.valueOf(checkrooting.checkForRWPaths()),
                                                                        CheckRootting.checkForRWPaths_log,
                                                                        String.valueOf(checkrooting.detectTestKeys()),
                                                                        String.valueOf(checkrooting.checkSuExists()),
                                                                        String.valueOf(checkrooting.checkForRootNative()),
                                                                        CheckRootting.checkForRootNative_log,
                                                                        String.valueOf(checkrooting.checkForMagiskBinary()),
                                                                        CheckRootting.checkForBinary_log,
                                                                        String.valueOf(EmulatorDetector.CustomRootFile_result),
                                                                        EmulatorDetector.CustomRootFile_log,
                                                                        String.valueOf(EmulatorDetector.checkAppplayer_result),
                                                                        EmulatorDetector.checkAppplayer_result_log,
                                                                        context, callback);
                                                            }
                                                        }
                                                    });

                                                }
                                            });

                            }
                            }
                        else {

                           // The three failure codes choose which message the toast shows; the
                           // user stays on the login screen to try again.
                           if (login.login.equals("0")) ToastString = "아이디/비밀번호를 다시 입력해주세요.";
                        else if (login.login.equals("1")) ToastString = "아이디가 없습니다.";
                        else if (login.login.equals("2")) ToastString = "비밀번호가 일치하지 않습니다.";

                        Util.ToastMessage(self, ToastString);

                        }
                    } else {
                        Util.PopupMessage(this, getResources().getString(R.string.api_http_alert));
                    }
                } catch (NullPointerException e) {
                }
                break;
            } //end login


            // root / emulator check result
            case 20 : {
                try {
                    if (objResult != null) {
                        // "OK" means the server handled the check; "N" in isroot means the device
                        // passed, and only then is the user stored and the screen closed.
                        LoginAppcheck event = (LoginAppcheck) objResult;
                        if (event.result.equals("OK")) {
                            if (event.isroot.equals("N")){
                            addEvent();

                            } else {
                                // Shows the server's message with its code; pressing OK closes
                                // this screen and logs out, so the session set up just before is
                                // discarded.
                                Util.alertOk(context, event.isrootmessage+"\nCODE:"+event.isrootcode,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                                logout();
                                            }
                                        });
                            }
                        } else {
                            // A server result other than "OK" ends the login screen once the alert
                            // is dismissed.
                            Util.alertOk(context, " 서버와 통신이 원할하지 않습니다. 다시 시도해 주세요.",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                        }
                    }
                } catch (NullPointerException e) {
                }
                break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Spaces are removed from the id anywhere in it, while the password is kept exactly as
        // typed.
        userid = edit_id.getText().toString().replace(" ", "");

        userpw = edit_pwd.getText().toString();
        // Both values are encrypted on every click, even for the back, join and find buttons,
        // using the key fixed in onCreate.
        encode_pwd = CryptoUtils.encrypt(userpw, aesKey);
        encode_id = CryptoUtils.encrypt(userid, aesKey);

        int checkid = v.getId();

        switch (checkid) {
            case R.id.btn_login:
                // An empty or all-space id or password only shows a toast; otherwise the encrypted
                // pair is sent with the push token and device id, and the reply comes back as code
                // 1.
                if (userid.trim().length() == 0) {
                    Util.ToastMessage(self, getString(R.string.id_null));
                } else if (userpw.trim().length() == 0) {
                    Util.ToastMessage(self, getString(R.string.pwd_null));
                } else {
                    _api.Login(encode_id, encode_pwd, AppConfig.deviceToken, getDeviceID(), context, callback);
                }

                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_join:
                // CUser.test_mode 0 opens the test join page and any other value opens the regular
                // one; the find button below follows the same rule.
                if(CUser.test_mode == 0) {
                    startActivity(new Intent(self, WebViewActivity.class).putExtra("url", Constants.joinUrl_test));
                }else{
                    startActivity(new Intent(self, WebViewActivity.class).putExtra("url", Constants.joinUrl));
                }
                break;
            case R.id.btn_find:
                if(CUser.test_mode == 0) {
                    startActivity(new Intent(self, WebViewActivity.class).putExtra("url", Constants.findUrl_test));
                }else{
                    startActivity(new Intent(self, WebViewActivity.class).putExtra("url", Constants.findUrl));
                }
                break;

            default:
                break;
        }

        // The parent activity also gets every click, after this class has handled it.
        super.onClick(v);
    }

    public void initializeDebuggable() {
        ApplicationInfo appInfo = this.getApplicationInfo();
        int flags = appInfo.flags;
        // The mask leaves a non-zero value only when FLAG_DEBUGGABLE is set in the app's flags, so
        // Constants.debuggable becomes true for debuggable builds.
        Constants.debuggable = (0 != (flags &= ApplicationInfo.FLAG_DEBUGGABLE));
    }

    //로그인 이벤트용 App Data
    private void addEvent() {

            // Runs only after the server has passed the root check; every userinfo row is deleted
            // first, so the table holds just the user who logged in.
            db_manager = new DBmanager(self, "UserInfo.db");
            db = db_manager.getWritableDatabase();
            db.execSQL("delete from userinfo"); //쌤플에서 로그인하면 탭 아이디 삭제되고 로그인 한 사람만 사용되게 함
            String sql = "insert into userinfo ( userid, mno, userpw, autochk, nick, pushchk, SNSType, SNSNumber) values (?, ?, ?, ?, ?, ?, ?, ?)";
            // Stores the id as typed with spaces removed, the member number, the password, the
            // auto-login flag, nickname and push setting, with empty SNS fields.
            db.execSQL(sql, new Object[]{userid, String.valueOf(CUser.mno), userpw, String.valueOf(CUser.autochk),
                    String.valueOf(CUser.nicname), String.valueOf(CUser.pushchk), "", ""});
            ContentValues values = new ContentValues();
            String version = Util.getVersion(self);
            values.put("version", version);
            Util.debug(CUser.autochk + "");
            db.close();
            // Sets the logged-in id and startLogin for other screens to read, then closes this
            // screen.
            CUser.userid = userid;
            CUser.startLogin = true;
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the auto-login choice when the screen is destroyed, so the next LoginActivity
        // starts unchecked.
        CUser.autochk = 0;
    }

    // firebase catch
    public void firebase_crashlytics(){
        FirebaseCrashlytics mFirebaseInstance = FirebaseCrashlytics.getInstance();

        // Crashlytics gets the current CUser id and member number, Wi-Fi state, device brand and
        // model, and this class's simple name.
        mFirebaseInstance.setUserId((CUser.userid));
        mFirebaseInstance.setCustomKey("userid", CUser.userid );
        mFirebaseInstance.setCustomKey("WIFI_check", Util.isWifiConnected(this) );
        mFirebaseInstance.setCustomKey("Cookie", get_cookie_string );
        mFirebaseInstance.setCustomKey("MNO", CUser.mno );
        mFirebaseInstance.setCustomKey("Version", 221 );
        mFirebaseInstance.setCustomKey("Mode", "release" );
        mFirebaseInstance.setCustomKey("Build", Build.BRAND );
        mFirebaseInstance.setCustomKey("Model", Build.MODEL );
        mFirebaseInstance.setCustomKey("now_class" , getClass().getSimpleName().trim());

    }
}
