/*
 * Loads the signed-in user, push token and app settings from UserInfo.db into static AppConfig
 * fields and turns the user fields into login cookies; logout clears them again. Subclasses get an
 * empty onClick and default handling of ApiResult replies. Database, cookie and alert calls pass
 * getContext() on unchecked, and it is null while the fragment is not attached.
 */
package com.renvevex.ssamplusapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import app.model.ApiResult;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.adapter.ResultCallback;

public class BaseFragment extends Fragment implements View.OnClickListener, ResultCallback {
    protected static final int RETRY_LIMIT = 15;
    Context context;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    public CookieManager cookieManager;
    public boolean loggedIn = false;
    protected BaseFragment self = this;
    /**
     * Unlike the activity's static shared sender, each fragment gets its own ApiService.
     */
    protected ApiService requestSender = new ApiService();

    HttpHelper session = HttpHelper.getInstance();

    protected boolean paused = false;

    /**
     * Casting to Activity throws ClassCastException for any other context; System.exit(0) then
     * ends the process.
     */
    public static void exitApp(Context context) {
        ((Activity) context).finish();
        System.exit(0);
    }

    /**
     * Same three-table load as the activity, except pushCheck comes from userinfo column 4 and the
     * device query reads only the token. In each table the last row wins, an empty table changes
     * nothing, and exceptions are swallowed per table.
     */
    public void loadUserData() {

        DatabaseHelper helper = new DatabaseHelper(getContext(), "UserInfo.db");
        SQLiteDatabase database = helper.getReadableDatabase();

        String[] user_columns = {"mno", "userid", "autochk", "nick", "pushchk"};
        String[] columns = user_columns;
        Cursor cursor = database.query("userinfo", columns, null, null, null, null, null);

        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                int i = 0;
                // Once every row is read, the last row's uid, mno and nickname become login
                // cookies; with no rows, no cookies are set.
                while (true)

                    if (i < cursor.getCount()) {
                        AppConfig.mno = cursor.getString(0);
                        // A null userid throws here; the exception is swallowed and the cookie
                        // step is skipped.
                        AppConfig.userId = cursor.getString(1).toString().replace(" ", "");
                        AppConfig.autoLogin = cursor.getInt(2);
                        AppConfig.nickname = cursor.getString(3);
                        AppConfig.pushCheck = cursor.getInt(4);

                        cursor.moveToNext();
                        i++;
                    } else {

                        HttpHelper session = HttpHelper.getInstance();
                        CookieSyncManager.createInstance(getContext());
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


        String[] device_columns = {"device_token"};
        columns = device_columns;

        cursor = database.query("device", columns, null, null, null, null, null);
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    AppConfig.deviceToken = cursor.getString(0);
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
     * Clears HttpHelper and WebView cookies, blanks AppConfig's user fields and deletes all
     * userinfo rows. Unlike the activity version, it does not restart the app.
     */
    public void logout() {

        DatabaseHelper helper = new DatabaseHelper(getContext(), "UserInfo.db");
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
    }

    public void setupButton(ImageButton button, int buttonId) {
        button.setImageResource(buttonId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
    }

    public void onClick(View view) {

    }

    /**
     * A null result shows a generic error. A trimmed "FAIL" shows the server message, while "OK"
     * and any other value do nothing.
     */
    public void onResult(int requestCode, Object result) {
        if (result != null) {
            ApiResult response = ((ApiResult) result);

            if (response.result.trim().equals("OK")) {
            } else if (response.result.trim().equals("FAIL")) {
                AppUtils.showAlert(getContext(), response.message);
            }
        } else {
            AppUtils.showError(getContext(), getResources().getString(R.string.cannot_requset_msg));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
