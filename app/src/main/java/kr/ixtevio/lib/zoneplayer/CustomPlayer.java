/*
 * Entry activity that passes a VIEW intent's data URI to a full-screen player activity or to the
 * floating popup player, then finishes. onCreate calls startPlayerFromIntent, which checks player
 * availability and the intent. It then launches MediaPlayer2Activity or ExoPlayer2Activity
 * according to the stored player mode. When popup use is enabled, it instead parses the intent on
 * a worker thread in PopupLoadTask and starts PopupPlayerService. Without overlay permission it
 * shows dialog 42; the answer arrives in onProgress and may open the system overlay settings.
 * Parser errors come back through onCode and onMessage as toasts.
 */
package kr.ixtevio.lib.zoneplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import kr.ixtevio.lib.zoneplayer.data.PlayData;
import kr.ixtevio.lib.zoneplayer.data.PlayerEventListener;
import kr.ixtevio.lib.zoneplayer.data.ZoneIntentParser;
import kr.ixtevio.lib.zoneplayer.data.ZonePlayerConstants;
import kr.ixtevio.lib.zoneplayer.gui.video.ExoPlayer2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.MediaPlayer2Activity;
import kr.ixtevio.lib.zoneplayer.interfaces.OnProgressListener;
import kr.ixtevio.lib.zoneplayer.popup.PopupPlayerService;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.PlayerPrefs;
import kr.ixtevio.lib.zoneplayer.widget.PlayerDialogFragment;

public class CustomPlayer extends androidx.fragment.app.FragmentActivity implements ZonePlayerConstants, PlayerEventListener, OnProgressListener {

    private void startPlayerFromIntent() {
        // The activity finishes before the toast is shown, so the application context is used for
        // the toast.
        if(!Logger.isPlayerAvailable()) {
            finish();
            Logger.showToast(getApplicationContext(), R.string.player_unavailable);
            return;
        }
        // The started flag is reset on every launch, before any branch is taken.
        PlayerPrefs.setPlayerStarted(getApplicationContext(), false);
        Intent newIntent;
        Intent intent = getIntent();
        // Without a data URI there is nothing to play, so the activity closes with no message.
        if(intent == null || intent.getData() == null) {
            finish();
            return;
        }
        int playerMode = PlayerPrefs.getPlayerMode(this);
        // The popup branch always returns here, so the player mode read above only matters for the
        // full-screen activities.
        if(PlayerPrefs.isUsePopUp(getApplicationContext())) {
            if(Settings.canDrawOverlays(getApplicationContext())) {
                new PopupLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                showOverlayPermissionDialog();
            }
            return;
        }
        // mode 0 uses the MediaPlayer based activity, any other mode ExoPlayer
        if(playerMode == 0) {
            newIntent = new Intent(this, MediaPlayer2Activity.class);
        } else {
            newIntent = new Intent(this, ExoPlayer2Activity.class);
        }
        // The new intent is limited to this package and carries only the original data URI. Extras
        // from the incoming intent are not copied.
        newIntent.setAction(Intent.ACTION_VIEW);
        newIntent.setPackage(getPackageName());
        newIntent.setData(intent.getData());
        startActivity(newIntent);
        finish();
    }

    private void showOverlayPermissionDialog() {
        if(isFinishing()) {
            return;
        }
        // 42 is the request code that onProgress checks to recognise this dialog's answer, and
        // this activity is the listener that receives it.
        PlayerDialogFragment dialog = PlayerDialogFragment.newInstanceWithListener(42, this);
        dialog.show(getSupportFragmentManager(), PlayerDialogFragment.TAG);
    }

    @SuppressLint("StaticFieldLeak")
    private class PopupLoadTask extends AsyncTask<Void, Void, PlayData> {

        @Override
        protected PlayData doInBackground(Void ... voids) {
            return loadMediaInfo();
        }

        @Override
        protected void onPostExecute(PlayData playData) {
            super.onPostExecute(playData);
            // A null result means parsing gave no data. No popup starts, but the activity still
            // finishes.
            if(playData != null) {
                new PopupPlayerService().start(getApplicationContext(), playData);
            }
            finish();
        }
    }

    /**
     * Runs on PopupLoadTask's worker thread. The parser gets this activity as its listener, so its
     * problems come back through onCode and onMessage.
     */
    private PlayData loadMediaInfo() {
        Intent intent = getIntent();
        ZoneIntentParser parser = new ZoneIntentParser(getApplicationContext(), intent, this);
        return (PlayData) parser.parse();
    }

    @Override
    public void onProgress(int reqCode, int result, int resCode) {
        // Only the positive button of dialog 42 opens the settings screen; any other answer just
        // closes the activity.
        if(reqCode == 42 && resCode == PlayerDialogFragment.ACTION_POSITIVE) {
            requestOverlayPermission();
        }
        finish();
    }

    @Override
    public void onCode(int code) {
        // Posted to the UI thread because these callbacks can come from the parser while it runs
        // on PopupLoadTask's worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.showToast(getApplicationContext(), "error: " + code, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onMessage(int code, String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.showToast(getApplicationContext(), "error: " + code + " / message: " + message, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startPlayerFromIntent();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestOverlayPermission() {
        // The package URI opens the overlay setting for this app directly.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, ZonePlayerApplication.OVERLAY_REQUEST_CODE);
    }
}
