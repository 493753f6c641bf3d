/*
 * Restores the signed-in user, push token and app settings from the local UserInfo.db SQLite
 * database into static AppConfig fields, copies the user's id, number and name into login cookies
 * on the HttpHelper session, and wipes that state on logout before restarting the app. Subclasses
 * inherit small view helpers and act as the View.OnClickListener and ResultCallback. setupButton
 * routes clicks to onClick, which is empty here. onResult gives default handling of ApiResult
 * replies.
 */
package com.renvevex.ssamplusapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.model.ApiResult;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.adapter.ResultCallback;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class BaseActivity2 extends FragmentActivity implements View.OnClickListener, ResultCallback {
    protected static final int RETRY_LIMIT = 15;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    public CookieManager cookieManager;
    public boolean loggedIn = false;
    protected BaseActivity2 self = this;
    /**
     * Static, so one ApiService is shared by every instance of this class and its subclasses.
     */
    protected static ApiService sharedRequestSender = new ApiService();

    HttpHelper session = HttpHelper.getInstance();

    protected boolean paused = false;

    /**
     * Casting to Activity throws ClassCastException for any other context; finish() runs first,
     * then System.exit(0) ends the whole process.
     */
    public static void exitApp(Context context) {
        ((Activity) context).finish();
        System.exit(0);
    }

    /**
     * Builds a 15-character id: "35" followed by 13 digits, each the length of one Build field
     * modulo 10. For example, a BRAND of "google" (length 6) adds the digit 6. Devices whose
     * fields have equal lengths get the same id.
     */
    public static String getDeviceID() {

        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

        return m_szDevIDShort;
    }

    /**
     * Reads three tables in turn. Every row overwrites the same AppConfig fields, so the last row
     * wins. An empty table leaves its fields unchanged. An exception in one table is swallowed,
     * and the next table is still read.
     */
    public void loadUserData() {

        DatabaseHelper helper = new DatabaseHelper(this, "UserInfo.db");
        SQLiteDatabase database = helper.getReadableDatabase();

        String[] user_columns = {"mno", "userid", "autochk", "nick", "pushchk"};
        String[] columns = user_columns;
        Cursor cursor = database.query("userinfo", columns, null, null, null, null, null);

        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                int i = 0;
                // After the last userinfo row is read, the else branch stores that row's uid, mno
                // and nickname as login cookies and flushes the WebView cookie store; with no
                // rows, no cookies are set.
                while (true)

                    if (i < cursor.getCount()) {
                        AppConfig.mno = cursor.getString(0);
                        // Spaces are stripped, so "ab c" becomes "abc". A null userid throws here;
                        // the exception is swallowed and the cookie step is skipped.
                        AppConfig.userId = cursor.getString(1).toString().replace(" ", "");
                        AppConfig.autoLogin = cursor.getInt(2);
                        AppConfig.nickname = cursor.getString(3);

                        cursor.moveToNext();
                        i++;
                    } else {

                        HttpHelper session = HttpHelper.getInstance();
                        CookieSyncManager.createInstance(this);
                        cookieManager = CookieManager.getInstance();
                        //로그인 쿠키 설정
                        session.setLoginCookie("connUser[uid]", AppConfig.userId);
                        session.setLoginCookie("connUser[mno]", String.valueOf(AppConfig.mno));
                        session.setLoginCookie("connUser[name]", AppConfig.nickname);

                        CookieManager.getInstance().flush();
                        break;

                    }
            }

        } catch (Exception e) {
        }

        cursor.close();


        String[] device_columns = {"device_token", "pushchk"};
        columns = device_columns;

        cursor = database.query("device", columns, null, null, null, null, null);
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    AppConfig.deviceToken = cursor.getString(0);
                    AppConfig.pushCheck = cursor.getInt(1);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        }

        cursor.close();

        String[] app_columns = {"jumprate", "speedrate", "bright"};
        columns = app_columns;

        cursor = database.query("appinfo", columns, null, null, null, null, null);
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    AppConfig.jumpRate = cursor.getInt(0);
                    AppConfig.speedRate = cursor.getFloat(1);
                    AppConfig.brightness = cursor.getFloat(2);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        }

        cursor.close();

        database.close();
    }

    /**
     * Device and appinfo rows are kept; only the userinfo rows and the cookie and AppConfig
     * identity state are cleared before the restart.
     */
    public void logout() {

        DatabaseHelper helper = new DatabaseHelper(this, "UserInfo.db");
        SQLiteDatabase database = helper.getReadableDatabase();
        session.clearCookies();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        AppConfig.mno = "";
        AppConfig.userId = "";
        AppConfig.nickname = "";
        database.execSQL("delete from userinfo");
        database.close();
        AppUtils.restartApp(this);

    }

    /**
     * Fetches and decodes the image on the calling thread, so it must run off the Android main
     * thread, where network access is forbidden. On a malformed URL or I/O error, the trace is
     * printed and the view is left unchanged.
     */
    public void setImageFromUrl(int drawId, String url) {
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            Drawable drawable = Drawable.createFromStream(conn.getInputStream(), "src");
            ImageView imageView = findViewById(drawId);
            imageView.setImageDrawable(drawable);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setImageResourceById(int imageViewId, int drawId) {
        ImageView imageView = (ImageView) findViewById(imageViewId);
        imageView.setImageResource(drawId);
    }

    /**
     * A null result shows a generic request-failure error. A trimmed "FAIL" shows the server's
     * message, while "OK" and any other value do nothing.
     */
    public void onResult(int requestCode, Object result) {
        if (result != null) {
            ApiResult response = ((ApiResult) result);

            if (response.result.trim().equals("OK")) {
            } else if (response.result.trim().equals("FAIL")) {
                AppUtils.showAlert(this, response.message);
            }
        } else {
            AppUtils.showError(this, getResources().getString(R.string.cannot_requset_msg));
        }
    }

    /**
     * Max is set first because ProgressBar clamps progress to the current max. With an old max of
     * 100, setting progress 500 first would store 100 before the max of 1000 applied.
     */
    public void setProgressBar(int progressBarId, int maxLength, int lenghtOfFile) {
        ProgressBar progressBar = findViewById(progressBarId);
        progressBar.setMax(maxLength);
        progressBar.setProgress(lenghtOfFile);
    }

    public void setTextById(int view_id, String msg) {
        TextView textView = findViewById(view_id);
        textView.setText(msg);
    }

    /**
     * The second argument is a drawable resource id.
     */
    public void setupButton(ImageButton button, int buttonId) {
        button.setImageResource(buttonId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
    }

    public void onClick(View view) {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
