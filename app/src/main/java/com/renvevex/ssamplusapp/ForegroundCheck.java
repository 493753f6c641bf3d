package com.renvevex.ssamplusapp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Tracks whether any activity is visible by counting started minus stopped activities. Only one
 * instance is registered, and init does nothing after the first call.
 */
public class ForegroundCheck implements Application.ActivityLifecycleCallbacks {

    public enum AppStatus {
        BACKGROUND, // app is background
        RETURNED_TO_FOREGROUND, // app returned to foreground(or first launch)
        FOREGROUND, // app is foreground

        MEMORY_OUT
    }

    public static void init(Application application) {
        if (instance == null) {

            instance = new ForegroundCheck();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static ForegroundCheck get() {
        return instance;
    }

    private static ForegroundCheck instance;
    /**
     * The status reads FOREGROUND until the first lifecycle callback.
     */
    private AppStatus mAppStatus = AppStatus.FOREGROUND;
    private int running = 0;

    public boolean isBackground() {
        // This is true only for BACKGROUND. MEMORY_OUT and RETURNED_TO_FOREGROUND count as not
        // background.
        return mAppStatus.ordinal() == AppStatus.BACKGROUND.ordinal();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.e("qwer123456", "APP onActivityCreated === " + activity.getClass().getCanonicalName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.e("qwer123456", "APP onActivityStarted === " + activity.getClass().getCanonicalName());
        running++;
        // The count going from 0 to 1 marks a return. A second activity starting over a visible
        // one gives FOREGROUND.
        if (running == 1) {
            mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
        } else if (running > 1) {
            mAppStatus = AppStatus.FOREGROUND;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.e("qwer123456", "APP onActivityResumed ===" + activity.getClass().getCanonicalName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.e("qwer123456", "APP onActivityPaused ===" + activity.getClass().getCanonicalName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.e("qwer123456", "APP onActivityStopped === " + activity.getClass().getCanonicalName());
        running--;
        if (running == 0) {
            mAppStatus = AppStatus.BACKGROUND;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Log.e("qwer123456", "APP onActivitySaveInstanceState ===" + activity.getClass().getCanonicalName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.e("qwer123456", "APP onActivityDestroyed === " + activity.getClass().getCanonicalName());
        // This is set on any destroy, even while other activities are started. The next start or
        // last stop overwrites it.
        mAppStatus = AppStatus.MEMORY_OUT;
    }

    public AppStatus getAppStatus() {
        return mAppStatus;
    }
}
