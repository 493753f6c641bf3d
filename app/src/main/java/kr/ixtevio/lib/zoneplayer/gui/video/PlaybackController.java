/*
 * Wraps an ExoPlayer built from a track selector and an event listener, and caches its position
 * and duration for callers. A Timer started in the constructor fires every POLL_INTERVAL_MS and
 * posts updatePosition to the handler, so the position is read on the thread that created the
 * controller. Duration is refreshed only by updateDuration, or by onPlayerStateChanged in
 * STATE_READY. release frees the player, sets it to null and stops polling; after that the
 * null-guarded methods do nothing.
 */
package kr.ixtevio.lib.zoneplayer.gui.video;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.Timer;
import java.util.TimerTask;

public class PlaybackController {
    /**
     * With no initial delay, the first position read is posted as soon as startPolling runs.
     */
    public static final int INITIAL_DELAY_MS = 0;

    /**
     * Changed only by setReady and reset by prepare; setPlayWhenReady changes the player but
     * leaves this flag as it is.
     */
    private boolean playWhenReady = false;

    /**
     * Poll period in ms: at 400 the cached position refreshes about two and a half times per
     * second.
     */
    public static final int POLL_INTERVAL_MS = 400;
    private Timer timer;
    private ExoPlayer player;
    /**
     * Both are 0 until first updated, and prepare resets them to 0.
     */
    private long duration = 0L;
    private long position = 0L;

    /**
     * Created on the constructing thread, so that thread needs a Looper, and it receives every
     * polled update.
     */
    private Handler handler = new Handler();

    public PlaybackController(Context context, TrackSelector trackSelector, Player.Listener eventListener) {
        player = new ExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        player.addListener(eventListener);

        // Polling begins at construction, before any media is prepared.
        startPolling();
    }

    /**
     * Polling for updating the position.
     */
    private class PositionPollTask extends TimerTask {
        @Override
        public void run() {
            // The TimerTask runs on the Timer's own thread; posting moves the player read onto the
            // handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updatePosition();
                }
            });
        }
    }

    /*
     * 현재 플레이 시간 얻기.
     */
    private void updatePosition() {
        // Returns 0 once release has cleared player, which covers posts still queued after
        // stopPolling.
        this.position = player != null ? player.getCurrentPosition() : 0L;
    }

    /*
     * 현재 플레이 시간 얻기.
     */
    public long getPosition() {
        return position;
    }

    /**
     * 재생 시간 얻기.
     */
    public long getDuration() {
        return duration;
    }

    /*
     * 준비 되었는지 확인.
     */
    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    /*
     * 현재 비디오 포멧 얻기.
     */
    public Format getVideoFormat() {
        return player.getVideoFormat();
    }

    /*
     * 준비 상태 변경 및 재생 시간 변경.
     */
    public void setReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        // Also takes the current position at once instead of waiting for the next poll.
        this.position = player.getCurrentPosition();
    }

    /*
     * 미디어 총 재생 시간 길이 변경.
     */
    public void updateDuration() {
        duration = player != null ? player.getDuration() : 0L;
    }

    /*
     * 플레이어의 상태가 변경되었을 때 호출됩니다.
     */
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Position refreshes on every state change; duration only when the player reports
        // STATE_READY.
        position = player.getCurrentPosition();

        if (playbackState == Player.STATE_READY) {
            duration = player != null ? player.getDuration() : 0L;
        }
    }

    /*
     * 준비.
     */
    public void prepare(MediaSource source) {
        // Clears the cached state before handing over the new source, so values from the previous
        // media are not reported.
        playWhenReady = false;
        duration = 0;
        position = 0;

        if (player != null)
            player.prepare(source);
    }

    /*
     * 플레이어 해제.
     */
    public void release() {
        if (player != null) {
            try {
                // Exceptions from release are printed and ignored, so player is still cleared and
                // polling still stops.
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
        }
        stopPolling();
    }

    /**
     * Seeks to the given window index.
     *
     * @param windowIndex
     *            the window index.
     */
    public void seekToWindow(int windowIndex) {
        if (player != null) {
            // Goes to that window's default start position, not to a given time.
            player.seekToDefaultPosition(windowIndex);
        }
    }

    /**
     * Seeks to the given position.
     *
     * @param positionMs
     *            the position to seek to.
     */
    public void seekTo(long positionMs) {
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (player != null) {
            try {
                player.setPlayWhenReady(playWhenReady);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the given PlaybackParameters to the player; exceptions are printed and ignored.
     */
    public void addListener(PlaybackParameters listener) {
        try {
            player.setPlaybackParameters(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVideoSurface(SurfaceHolder surface) {
        player.setVideoSurfaceHolder(surface);
    }

    /**
     * Synchronized with stopPolling: the old timer is cancelled before it is replaced, so repeated
     * calls leave only one timer running.
     */
    public synchronized void startPolling() {
        stopPolling();
        timer = new Timer();
        timer.schedule(new PositionPollTask(), INITIAL_DELAY_MS, POLL_INTERVAL_MS);
    }

    /**
     * Stops playback without releasing the player, so prepare can be called again.
     */
    public void stop() {
        if (player != null)
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Cancelling prevents further runs, but updates already posted to the handler still execute.
     */
    public synchronized void stopPolling() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
