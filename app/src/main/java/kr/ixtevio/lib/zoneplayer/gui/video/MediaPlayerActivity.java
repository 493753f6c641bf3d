/*
 * Plays one media URI full screen: onCreate sets orientation and views, builds a
 * PlaybackController bound to the surface, then takes its PlayData either from the static field,
 * when the intent carries the return-from-popup action, or from ZoneIntentParser on a worker
 * thread. play gives the controller a progressive source, seeks and starts. Taps on the surface
 * reveal the play/pause button, and a shared Handler hides it again. onDestroy cancels that hide
 * and releases the controller. Errors from the parser arrive through the PlayerEventListener
 * methods as long toasts.
 */
package kr.ixtevio.lib.zoneplayer.gui.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.PlayData;
import kr.ixtevio.lib.zoneplayer.data.PlayerEventListener;
import kr.ixtevio.lib.zoneplayer.data.ZoneIntentParser;
import kr.ixtevio.lib.zoneplayer.popup.PopupPlayerView2;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.PlayerPrefs;

/**
 * Full-screen player: plays what the popup hands over (setPlayData, with the return action) or
 * what the intent's URI names, from the resume position. A tap shows the play/pause control.
 */
public class MediaPlayerActivity extends FragmentActivity implements PlayerEventListener {
    /**
     * Static, so the value the popup sets before launching outlives the popup and is shared by
     * every instance. onCreate reads it only for the return action and leaves it set.
     */
    static PlayData playData;

    int lastSystemUiVisibility;
    boolean controlsLocked;
    PlaybackController player;
    SurfaceView surfaceView;
    View playPauseButton;
    /**
     * Built without a Looper argument on the main thread, so hideControls also runs there.
     */
    final Handler handler = new Handler();
    final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            playPauseButton.setVisibility(View.GONE);
        }
    };

    public static void setPlayData(PlayData data) {
        playData = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the settings tab's rotation, as rotation_labels lists it: auto, landscape, portrait
        setRequestedOrientation(new int[] {ActivityInfo.SCREEN_ORIENTATION_SENSOR, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT}[PlayerPrefs.getRotation(this)]);
        setContentView(R.layout.media_player);
        surfaceView = findViewById(R.id.surface_view);
        playPauseButton = findViewById(R.id.btn_play_pause);
        surfaceView.setOnClickListener(v -> showControls(3000));
        playPauseButton.setOnClickListener(v -> player.setPlayWhenReady(!player.isPlayWhenReady()));
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
        // The listener reads the field player, which is assigned only after this constructor
        // returns. It forwards each state change, then calls setReady.
        player = new PlaybackController(getApplicationContext(), new DefaultTrackSelector(getApplicationContext()), new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                player.onPlayerStateChanged(playWhenReady, state);
                player.setReady(playWhenReady);
            }
        });
        player.setVideoSurface(surfaceView.getHolder());

        Intent intent = getIntent();
        if (PopupPlayerView2.ACTION_RETURN_FROM_POPUP.equals(intent.getAction()) && playData != null) {
            play(playData);
            return;
        }
        // The parse runs on a worker thread. With this activity as listener, parser errors reach
        // onMessage, which posts its toast back to the main thread. A null result finishes the
        // activity.
        new Thread(() -> {
            PlayData data = (PlayData) new ZoneIntentParser(getApplicationContext(), intent, this).parse();
            runOnUiThread(() -> {
                if (data != null) play(data); else finish();
            });
        }).start();
    }

    void play(PlayData data) {
        player.prepare(new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(getApplicationContext()))
                .createMediaSource(MediaItem.fromUri(data.mrl)));
        try {
            // playCurTime is in seconds: 90 seeks to 90000 ms. Null, empty or non-numeric text
            // throws NumberFormatException.
            player.seekTo(Long.parseLong(data.playCurTime) * 1000);
        } catch (NumberFormatException e) {
            // no resume position: from the start
        }
        player.setPlayWhenReady(true);
    }

    void showControls(int timeoutMs) {
        playPauseButton.setVisibility(View.VISIBLE);
        // Cancelling first means repeated taps restart the timer instead of queueing several
        // hides.
        handler.removeCallbacks(hideControls);
        handler.postDelayed(hideControls, timeoutMs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending hide keeps it from touching the view after destruction.
        handler.removeCallbacks(hideControls);
        player.release();
    }

    @Override
    public void onCode(int code) {
        onMessage(code, "");
    }

    @Override
    public void onMessage(int code, String message) {
        runOnUiThread(() -> Logger.showToast(getApplicationContext(), "error: " + code + " " + message, Toast.LENGTH_LONG));
    }
}
