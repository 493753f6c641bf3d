/*
 * Tracks whether the app is in the foreground by counting started activities through the activity
 * lifecycle callbacks. The result is kept as one process-wide AppState. register must run once
 * with the Application; until then getInstance returns null.
 */
package com.renvevex.ssamplusapp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppSessionHelper implements Application.ActivityLifecycleCallbacks {
    /**
     * Starts as FOREGROUND, so getState reports that until the first activity start, stop or
     * destroy arrives.
     */
    private AppState state = AppState.FOREGROUND;

    private static AppSessionHelper instance;

    public enum AppState {
        BACKGROUND, RETURNED_TO_FOREGROUND, FOREGROUND, MEMORY_OUT
    }

    public static AppSessionHelper getInstance(){
        return instance;
    }

    public static void register(Application app){
        // Only the first call creates and registers the instance; later calls do nothing.
        if(instance == null){
            instance = new AppSessionHelper();
            app.registerActivityLifecycleCallbacks(instance);
        }
    }

    public AppState getState() {
        return state;
    }

    public boolean isInBackground(){
        // True only for BACKGROUND; MEMORY_OUT and RETURNED_TO_FOREGROUND count as not in
        // background.
        return state.ordinal() == AppState.BACKGROUND.ordinal();
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        new StringBuilder().append("APP onActivityCreated === ").append(a.getClass().getCanonicalName());
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        new StringBuilder().append("APP onActivityDestroyed === ").append(a.getClass().getCanonicalName());
        // Set on any destroy, whatever startedCount is; the next start, or the count reaching
        // zero, replaces it.
        state = AppState.MEMORY_OUT;
    }

    @Override
    public void onActivityPaused(Activity a) {
        new StringBuilder().append("APP onActivityPaused ===").append(a.getClass().getCanonicalName());

    }

    @Override
    public void onActivityResumed(Activity a) {
        new StringBuilder().append("APP onActivityResumed ===").append(a.getClass().getCanonicalName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        new StringBuilder().append("APP onActivitySaveInstanceState ===").append(a.getClass().getCanonicalName());
    }

    private int startedCount = 0;
    @Override
    public void onActivityStarted(Activity a) {
        new StringBuilder().append("APP onActivityStarted === ").append(a.getClass().getCanonicalName());
        // Example: A starts (1, RETURNED_TO_FOREGROUND), B starts before A stops (2, FOREGROUND),
        // A stops (1, unchanged), B stops (0, BACKGROUND).
        if (++ startedCount == 1){
            state = AppState.RETURNED_TO_FOREGROUND;
        }
        else if (startedCount > 1){
            state = AppState.FOREGROUND;
        }
    }

    @Override
    public void onActivityStopped(Activity a) {
        new StringBuilder().append("APP onActivityStopped === ").append(a.getClass().getCanonicalName());
        if (-- startedCount== 0)
            state = AppState.BACKGROUND;
    }
}
