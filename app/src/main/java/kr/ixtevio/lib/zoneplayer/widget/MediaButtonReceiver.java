/*
 * Receives audio-output broadcasts and forwards them to one static listener. Becoming-noisy events
 * show a toast and report the action and state, media-button events also report the key code and
 * key action, and headset-plug events do nothing.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import kr.ixtevio.lib.zoneplayer.util.Logger;
import android.content.BroadcastReceiver;

public class MediaButtonReceiver extends BroadcastReceiver {

    /**
     * Static, so one listener serves every receiver instance until it is replaced.
     */
    private static MediaEventListener listener;

    public static void setListener(MediaEventListener listener) {

        MediaButtonReceiver.listener = listener;

    }

    @Override
    public void onReceive(Context context, Intent intent) {//여기서는 일반적으로 출력EVENT에 대하여 Listen한다.

        String action = intent.getAction();
        // Defaults to 0 when the broadcast carries no state extra.
        int state = intent.getIntExtra("state", 0);
        if (action.equalsIgnoreCase(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            if (listener != null) {
                // The toast appears only when a listener is set.
                Logger.showToast(context, "헤드셋이 분리되었습니다.");
                listener.onMediaEvent(action, state, 0, 0);
            }
        } else if (action.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {

        } else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON)) {
            // The key event is read before the listener check, so every media-button broadcast has
            // to carry EXTRA_KEY_EVENT.
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            int keyCode = keyEvent.getKeyCode();
            int keyEventAction = keyEvent.getAction();

            if (listener != null) {
                listener.onMediaEvent(action, state, keyCode, keyEventAction);
            }

        }
    }

    public interface MediaEventListener {

        void onMediaEvent(String action, int actionState, int keyCode, int keyAction);

    }
}
