package com.renvevex.ssamplusapp;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.renvevex.ssamplusapp.adapter.Adapter;
import com.renvevex.ssamplusapp.adapter.DBmanager;
import com.renvevex.ssamplusapp.adapter.OnResponseListener;
import com.renvevex.ssamplusapp.common.CUser;
import com.renvevex.ssamplusapp.common.Util;

/**
 * Stores each refreshed messaging token locally and reports it to the server through Adapter.
 */
public class FirebaseIntentService extends FirebaseInstanceIdService implements OnResponseListener {
    private static final String TAG = "FirebaseIntentService";

    protected Adapter _api = new Adapter();
    OnResponseListener callback;

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.

        DBmanager db_manager = new DBmanager(this, "UserInfo.db");
        SQLiteDatabase db = db_manager.getReadableDatabase();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token : " + refreshedToken);

        // A null token leaves both the stored token and CUser untouched.
        if(refreshedToken != null) {
            CUser.device_token = refreshedToken;
            Util.debug("registration_id length=" + CUser.device_token.length());
            System.out.println("registration_id complete!!");

            DBmanager dbManager = new DBmanager(getApplicationContext(), "UserInfo.db");
            SQLiteDatabase writableDb = dbManager.getWritableDatabase();
            // Deleting before inserting keeps the device table at one row holding the latest
            // token. The token goes in as a bind argument.
            String sql = "delete from device";
            writableDb.execSQL(sql);
            sql = "insert into device (device_token) values(?)";
            writableDb.execSQL(sql, new Object[]{CUser.device_token});
            _api.DeviceInfo(CUser.device_token, CUser.device_token, getApplicationContext(), callback);
            writableDb.close();

            Log.v("passone", "Already registered");
        }

        sendRegistrationToServer(refreshedToken);
    }


    private void sendRegistrationToServer(String token) {
    }

    @Override
    public void onResponseReceived(int requestId, Object response) {
    }

}
