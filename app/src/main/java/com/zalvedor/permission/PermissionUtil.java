/*
 * Answers grant state through ContextCompat using the provider's application context. It also
 * keeps, in the PREFS_NAME_PERMISSION preferences, a flag per permission saying whether it was
 * asked for. That flag defaults to true until markRequested writes false. appContext must be set
 * by MCorePermissionProvider before any call.
 */
package com.zalvedor.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.zalvedor.permission.provider.MCorePermissionProvider;

/**
 * Grant state of permissions, and which ones were asked for before (PREFS_NAME_PERMISSION).
 */
class PermissionUtil {

    private static SharedPreferences prefs() {
        return MCorePermissionProvider.appContext.getSharedPreferences("PREFS_NAME_PERMISSION", Context.MODE_PRIVATE);
    }

    static boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(MCorePermissionProvider.appContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    static boolean isDenied(String permission) {
        return !isGranted(permission);
    }

    static boolean isFirstRequest(String permission) {
        return prefs().getBoolean("PREFS_IS_FIRST_REQUEST_" + permission, true);
    }

    static void markRequested(String[] permissions) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String permission : permissions) {
            // Uses one key per permission name, for example
            // PREFS_IS_FIRST_REQUEST_android.permission.CAMERA. apply then writes all keys
            // together in the background.
            editor.putBoolean("PREFS_IS_FIRST_REQUEST_" + permission, false);
        }
        editor.apply();
    }
}
