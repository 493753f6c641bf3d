// Stand-in for the sign-in SDK's initializer (not served): keeps the app key it is given.
package sdk;

import android.content.Context;

public final class SdkInitializer {
    public static String appKey;

    public static void init(Context context, String key) {
        appKey = key;
    }

    private SdkInitializer() {
    }
}
