/*
 * Takes a download link delivered as the launching intent's data and hands it to the app's own
 * screen through shared preferences rather than through the intent. The activity finishes at once
 * so it shows nothing, then a background task stores the data string and, once that finishes,
 * opens a browsable custom-scheme intent aimed only at this app. Whatever screen handles that
 * intent can read the link back with getSavedUrl.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.renvevex.ssamplusapp.R;

import java.net.URISyntaxException;

public class DownloadRequestActivity extends AppCompatActivity {
    /**
     * Single key shared by saveDownloadUrl and getSavedUrl, so a new save replaces the previous
     * link.
     */
    private static final String PREF_KEY_URL = "url_download_req";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();

        // 화면 없이 종료하고, 백그라운드에서 URL 저장 후 앱 화면을 다시 호출
        new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @SuppressLint("CommitPrefEdits")
    public static void saveDownloadUrl(Context context, String url) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(PREF_KEY_URL, url);
        // apply updates the in-memory preferences right away and writes to disk later, so a read
        // in the same process right after this sees the new value.
        editor.apply();
    }

    private void launchBrowsableIntent() {
        Uri.Builder builder = new Uri.Builder().scheme(getString(R.string.custom_scheme)).authority(getString(R.string.custom_download_auth));
        try {
            // A plain (non "intent:") URI parses to an ACTION_VIEW intent carrying that URI as its
            // data.
            Intent intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Limits resolution to this app's package, so no other app can receive the launch.
            intent.setPackage(getPackageName());

            startActivity(intent);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public static String getSavedUrl(Context context) {
        // Returns an empty string when no link has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_URL, "");
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            Intent intent = getIntent();
            // 링크로 전달된 URL을 저장
            saveDownloadUrl(getApplicationContext(), intent.getDataString());
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Runs on the main thread only after doInBackground returns, so the link is already
            // saved when the target screen opens.
            launchBrowsableIntent();
        }
    }
}
