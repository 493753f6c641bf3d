/*
 * Runs a permission request as its own activity. startPermissionActivity stores the listener in a
 * static field and starts the intent. onCreate asks only for permissions still denied, and
 * onRequestPermissionsResult either finishes at once or first shows a deny dialog. finishWith
 * reports to the listener once, clears it and closes the activity. The static field holds a single
 * listener, so a second start before the first finishes replaces it.
 */
package com.zalvedor.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions the builder put in the intent, shows the deny dialog (with a button to
 * the app's settings) when some stay denied, and reports to the listener.
 */
public class MCorePermissionActivity extends Activity {

    /**
     * Static so that the activity started from the intent can reach it. It is cleared in
     * finishWith so it is reported to only once.
     */
    private static PermissionListener permissionListener;

    public static void startPermissionActivity(Context context, Intent intent, PermissionListener listener) {
        permissionListener = listener;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        List<String> needed = new ArrayList<>();
        // The intent must carry the permissions array, because the loop needs a non-null array.
        for (String permission : permissions) {
            if (PermissionUtil.isDenied(permission)) {
                needed.add(permission);
            }
        }
        // Everything is already granted, so success is reported at once without showing the system
        // dialog.
        if (needed.isEmpty()) {
            finishWith(needed);
        } else {
            // 10 is the request code; onRequestPermissionsResult doesn't check it.
            requestPermissions(needed.toArray(new String[0]), 10);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final List<String> denied = new ArrayList<>();
        // Grant state is read afresh instead of from grantResults, so the list reflects the state
        // after the system dialog.
        for (String permission : permissions) {
            if (PermissionUtil.isDenied(permission)) {
                denied.add(permission);
            }
        }
        Intent intent = getIntent();
        // Without a deny message no dialog is shown, and the denied list goes straight to the
        // listener.
        if (denied.isEmpty() || TextUtils.isEmpty(intent.getCharSequenceExtra("deny_message"))) {
            finishWith(denied);
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(intent.getCharSequenceExtra("deny_title"))
                .setMessage(intent.getCharSequenceExtra("deny_message"))
                .setCancelable(false)
                .setNegativeButton(intent.getCharSequenceExtra("denied_dialog_close_text"), (d, which) -> finishWith(denied));
        // The settings button shows unless the intent turns it off. It opens this package's
        // details screen and reports the denied list without waiting for the user to return.
        if (intent.getBooleanExtra("setting_button", true)) {
            CharSequence settingText = intent.getCharSequenceExtra("setting_button_text");
            dialog.setPositiveButton(settingText, (d, which) -> {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + intent.getStringExtra("package_name"))));
                finishWith(denied);
            });
        }
        dialog.show();
    }

    private void finishWith(List<String> denied) {
        PermissionListener listener = permissionListener;
        // Cleared before the call, so a later finishWith doesn't report to the same listener
        // again.
        permissionListener = null;
        if (listener != null) {
            if (denied.isEmpty()) {
                listener.onGranted();
            } else {
                listener.onDenied(denied);
            }
        }
        finish();
        // Closes the activity with no exit animation.
        overridePendingTransition(0, 0);
    }
}
