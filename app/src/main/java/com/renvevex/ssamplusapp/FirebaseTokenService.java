package com.renvevex.ssamplusapp;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppUtils;

/**
 * On a token refresh, stores the token in AppConfig and in the device table, then registers it
 * with the server. FCM hands the new token to onNewToken (the app's messaging service extends this).
 */
public class FirebaseTokenService extends FirebaseMessagingService implements ResultCallback {

    private static final String TAG = "FirebaseIntentService";
    ResultCallback tokenListener;

    protected ApiService tokenAdapter = new ApiService();

    @Override
    public void onNewToken(String refreshedToken) {

        DatabaseHelper cursorAdapter = new DatabaseHelper(this, "UserInfo.db");
        SQLiteDatabase database = cursorAdapter.getReadableDatabase();


        new StringBuilder().append("Refreshed token : ").append(refreshedToken);

        // A null token skips storage and registration, but saveToken is still called with null.
        if (refreshedToken != null) {
            AppConfig.deviceToken = refreshedToken;
            AppUtils.log("registration_id length="+AppConfig.deviceToken.length());
            System.out.println("registration_id complete!!");

            SQLiteDatabase writableDatabase = new DatabaseHelper(getApplicationContext(), "UserInfo.db").getWritableDatabase();
            // Delete-then-insert keeps the device table at a single row, with the stored pushchk (1
            // when there is no row). The token is passed as a bound argument.
            long pushchk = DatabaseUtils.longForQuery(writableDatabase, "select ifnull((select pushchk from device), 1)", null);
            writableDatabase.execSQL("delete from device");
            writableDatabase.execSQL("insert into device (device_token, pushchk) values(?, ?)", new Object[]{AppConfig.deviceToken, pushchk});

            // The token fills both the first two arguments. tokenListener is not assigned anywhere
            // in this class.
            tokenAdapter.registerDevice(AppConfig.deviceToken,AppConfig.deviceToken, getApplicationContext(),tokenListener);

            writableDatabase.close();
        }
        saveToken(refreshedToken);
    }


    @Override
    public void onResult(int type, Object result) {
    }

    private void saveToken(String token) {
    }

}
