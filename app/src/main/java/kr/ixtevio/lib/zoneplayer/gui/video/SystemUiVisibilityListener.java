/*
 * Watches system UI visibility for MediaPlayerActivity, ignores values equal to the last one seen,
 * and shows the controls when the system bars reappear, unless the controls are locked or the
 * activity is finishing.
 */
package kr.ixtevio.lib.zoneplayer.gui.video;

import android.view.View;

/**
 * Listen to UI visibility changes
 */
class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final MediaPlayerActivity activity;

    SystemUiVisibilityListener(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if (visibility == activity.lastSystemUiVisibility)
            return;

        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE && !activity.controlsLocked && !activity.isFinishing()) {
            // System UI became visible again: show the controls
            activity.showControls(8000);
        }

        // Recorded even when the controls were not shown, so an identical next callback is
        // skipped.
        activity.lastSystemUiVisibility = visibility;
    }

}
