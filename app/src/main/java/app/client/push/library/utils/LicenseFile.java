/*
 * Gives the package name of the running application as its licensed application id.
 */
package app.client.push.library.utils;

import android.content.Context;

/**
 * The application id the library is licensed to: the app's own application id.
 */
public class LicenseFile {

    public static String getApplicationId(Context context) {
        // Going through the application context gives the same package name from any Activity or
        // Service context.
        return context.getApplicationContext().getPackageName();
    }
}
