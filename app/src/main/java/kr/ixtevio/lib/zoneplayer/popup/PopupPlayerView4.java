/*
 * Shows one PlayData item as a full-screen overlay view added straight to the window manager,
 * playing it through an ExoPlayer-based PlaybackController with on-screen controls, SMI subtitles,
 * a speed control and swipe gestures for brightness and volume. showPopup attaches the view and
 * calls setContents; a background task then resolves a local copy, prepares subtitles and opens
 * the media, while the surface callback creates the player lazily. Player state callbacks post
 * messages to PlaybackHandler, which on the first ready state starts the play-time, time-tick, LMS
 * progress and DRM status timers. Those timers run on their own threads and share playTime,
 * maxTime, isPlaying, timersPaused and contentInfo's time counters with the UI thread. External
 * displays, listed mirroring packages, a DRM refusal, an idle player and the close button all end
 * in PopupPlayerService.stop; releasePlayer reports the final position, cancels every timer and
 * frees the player.
 */
package kr.ixtevio.lib.zoneplayer.popup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.ZonePlayerApplication;
import kr.ixtevio.lib.zoneplayer.data.LmsData;
import kr.ixtevio.lib.zoneplayer.data.PlayData;
import kr.ixtevio.lib.zoneplayer.data.PlaylistItem;
import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;
import kr.ixtevio.lib.zoneplayer.data.RecordInfo;
import kr.ixtevio.lib.zoneplayer.data.ZonePlayerConstants;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;
import kr.ixtevio.lib.zoneplayer.gui.download.LmsDatabase;
import kr.ixtevio.lib.zoneplayer.gui.video.ExoPlayer2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.MediaPlayer2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.MediaPlayerActivity;
import kr.ixtevio.lib.zoneplayer.gui.video.PlaybackController;
import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;
import kr.ixtevio.lib.zoneplayer.subtitles.SmiSubtitleController;
import kr.ixtevio.lib.zoneplayer.subtitles.SubtitleController;
import kr.ixtevio.lib.zoneplayer.subtitles.SubtitleDownloader;
import kr.ixtevio.lib.zoneplayer.subtitles.Cue;
import kr.ixtevio.lib.zoneplayer.util.HttpClient;
import kr.ixtevio.lib.zoneplayer.util.HttpResponseData;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.PlayerPrefs;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;
import kr.ixtevio.lib.zoneplayer.util.WeakHandler;
import kr.ixtevio.lib.zoneplayer.widget.RangeSeekBar;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing TouchEndListener lets the drag controller hand a finished tap to onTouchEnd, which
 * toggles the controls.
 */
public class PopupPlayerView4 extends RelativeLayout implements ZonePlayerConstants, PlayerMessageKeys, PopupDragController.TouchEndListener {
    /**
     * Set as the intent action when openFullscreenListener moves playback from the overlay to a
     * full-screen activity.
     */
    public static final String ACTION_RETURN_FROM_POPUP = "action_return_from_popup";

    /**
     * The what-codes sent to playbackHandler and dispatched in PlaybackHandler.handleMessage, so
     * view changes requested from player callbacks and timers run on the handler's thread.
     */
    private static final int MSG_CONTROLS_RESET = 1;
    private static final int MSG_SHOW_CONTROLS = 2;
    private static final int MSG_HIDE_CONTROLS = 3;
    private static final int MSG_UPDATE_PROGRESS = 4;
    private static final int MSG_VIDEO_SIZE = 5;
    private static final int MSG_START_PLAYBACK = 6;
    private static final int MSG_BUFFERING_PERCENT = 7;
    private static final int MSG_HIDE_MESSAGE = 8;
    private static final int MSG_END_SEEK = 9;
    private static final int MSG_RESUME_AFTER_ERROR = 12;
    private static final int MSG_SUBTITLE_UPDATE = 13;

    private static final int TOUCH_THRESHOLD_LARGE = 80;
    /**
     * Pixel margin for swipes: a brightness or volume swipe must start more than 40 px from the
     * top and bottom edges and travel more than 40 px vertically before it is classified.
     */
    private static final int TOUCH_THRESHOLD = 40;
    /**
     * TimeTickTask runs every UPDATE_INTERVAL_MS and adds TIME_TICK_STEP each time, so 400 ms of
     * playing adds 0.4 and normalTime and rateTime count seconds.
     */
    static final int UPDATE_INTERVAL_MS = 400;
    static final float TIME_TICK_STEP = 0.4F;

    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    Context activityContext;
    PlaybackController mediaPlayer;
    Uri mediaUri;
    StrokeTextView subtitleView;
    PopupDragController touchController;
    PlayData contentInfo;
    boolean subtitlesAvailable;
    int screenWidth;
    int screenHeight;
    Toast toast;
    private AudioManager audioManager;
    int videoWidth;
    boolean isDrm;
    int videoHeight;
    Timer timeTickTimer;
    TextView messageView;
    ImageView playPauseButton;
    View loadingView;
    View controlsTop;
    View rewindButton;
    StrokeTextView positionLabel;
    TextView speedLabel;
    View forwardButton;
    View controlsBottom;
    View sideControls;
    View bottomBar;
    StrokeTextView durationLabel;
    /**
     * Seconds jumped by the rewind and forward buttons, read once from PlayerPrefs in initViews.
     */
    int skipSeconds;
    /**
     * Changed only inside the show and hide message cases, which use it to ignore repeated
     * requests.
     */
    boolean controlsVisible;
    Animation showAnimation;
    Animation hideAnimation;
    ImageView popupButton;
    ImageView drmIndicator;
    ViewGroup brightnessPanel;
    ViewGroup volumePanel;
    RangeSeekBar<Integer> seekBar;
    /**
     * A Handler built with no looper binds to the constructing thread's looper, so Runnables
     * posted here from Timer threads and the AsyncTask run on that thread.
     */
    Handler uiHandler =  new Handler();
    Timer progressReportTimer;
    Timer playTimeTimer;
    Timer drmTimer;
    HdmiReceiver hdmiReceiver;
    Timer mirrorCheckTimer;
    MediaRouter mediaRouter;
    MediaRouter.SimpleCallback routeCallback;
    /**
     * setRateDelta keeps playbackRate within minPlaybackRate and maxPlaybackRate, and
     * ContentLoadTask caps the saved rate at maxPlaybackRate.
     */
    final float minPlaybackRate = 0.5F;
    final float maxPlaybackRateLimit = 2.0F;
    float playbackRate = 1.0F;
    float maxPlaybackRate = 2.0F;
    /**
     * Milliseconds once setMaxTime has run: a maxTime string of "120" becomes 120000. PlayTimeTask
     * moves it up to the current position, and reports send it divided by 1000.
     */
    long maxTime;
    /**
     * Seconds of playing time, seeded from playedTime, raised once a second by PlayTimeTask and
     * reset to 0 after reportPlayback sends an LMS report.
     */
    long playTime;
    /**
     * Sent as the status parameter of each DRM request and then incremented; resetState puts it
     * back to 0.
     */
    int drmStatusCount;
    /**
     * Start position in milliseconds, worked out from the resume position in seconds by
     * startPlaybackAt.
     */
    long startTime;
    boolean isPlaying;
    /**
     * When true, the seek bar and forward button clamp targets to maxTime, and reports include the
     * rate value.
     */
    boolean hasMaxTime;
    /**
     * Set by seekTo and cleared by MSG_END_SEEK once the player is ready again; while it is true
     * further seeks are ignored and updateProgress skips its work.
     */
    boolean seeking;
    /**
     * When true, the play-time, time-tick, progress and DRM timer tasks skip their work;
     * resetState clears it.
     */
    boolean timersPaused;
    /**
     * When true, openMedia seeks to the start position without starting playback, and
     * updateProgress, ProgressReportTask and TimeTickTask skip their work.
     */
    boolean resumePending;
    final Handler playbackHandler = new PlaybackHandler(this);
    DownloadDatabase downloadManager;
    /**
     * Receives track lists, load results and cues from subtitleManager.
     */
    SubtitleListener subtitleListener = new SubtitleListener();
    SmiSubtitleController subtitleManager = new SmiSubtitleController();
    /**
     * Downloads remote subtitle files into cache files for prepareSubtitles.
     */
    SubtitleDownloader subtitleCache = new SubtitleDownloader(getContext());
    Handler mainHandler = new Handler();

    /**
     * Holds its owner through WeakHandler so pending messages can reach it via getReferent; every
     * control show and hide happens in this handler.
     */
    static class PlaybackHandler extends WeakHandler<PopupPlayerView4> {
        PlaybackHandler(PopupPlayerView4 player) {
            super(player);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            PopupPlayerView4 owner = getReferent();
	
            switch (msg.what) {
                // Self-repeating subtitle loop: every 500 ms it passes the saved track index and
                // the player position to subtitleManager, and it keeps posting itself until
                // removeMessages(MSG_SUBTITLE_UPDATE) is called in cancelSubtitleRefresh or
                // updateSubtitleVisibility.
                case MSG_SUBTITLE_UPDATE:
                    if(owner.mediaPlayer != null) {
                        owner.subtitleManager.onTrackChanged(owner.contentInfo.trackIndex, owner.mediaPlayer.getPosition());
                    }

                    owner.playbackHandler.sendEmptyMessageDelayed(MSG_SUBTITLE_UPDATE, 500);
                    break;

                case MSG_CONTROLS_RESET:
                    owner.hideControls();
                    break;

                case MSG_SHOW_CONTROLS:
                    // The icon follows the player's playWhenReady flag at the moment the controls
                    // appear, and the speed controls appear only when the play-rate preference is
                    // on.
                    if(!owner.controlsVisible) {
                        owner.controlsVisible = true;
                        if(owner.mediaPlayer != null && owner.mediaPlayer.isPlayWhenReady()) {
                            owner.playPauseButton.setImageResource(R.DrawableRes.ic_pause);
                        } else {
                            owner.playPauseButton.setImageResource(R.DrawableRes.ic_play);
                        }
                        owner.controlsTop.setVisibility(View.VISIBLE);
                        owner.controlsBottom.setVisibility(View.VISIBLE);

                        if (PlayerPrefs.isPlayRateUse(owner.getContext())) {
                            owner.sideControls.setVisibility(VISIBLE);
                        }
                        owner.bottomBar.setVisibility(VISIBLE);
                    }
                    break;

                case MSG_HIDE_CONTROLS:
                    // The guard makes repeated hide messages harmless; the speed controls are
                    // touched only when the preference that shows them is on.
                    if(owner.controlsVisible) {
                        owner.controlsTop.setVisibility(GONE);
                        owner.controlsBottom.setVisibility(GONE);

                        if (PlayerPrefs.isPlayRateUse(owner.getContext())) {
                            owner.sideControls.setVisibility(GONE);
                        }

                        owner.bottomBar.setVisibility(GONE);

                        owner.controlsVisible = false;
                    }
                    break;

                case MSG_UPDATE_PROGRESS:
                    // A refresh loop that lines each update up with the next whole second: at
                    // position 2350 ms the delay is 1000 - 350 = 650 ms. When updateProgress
                    // returns 0 (no player, seeking, resumePending) the delay is a full 1000 ms.
                    // hideControls ends the loop.
                    int position = owner.updateProgress();

                    Message updateMessage = obtainMessage(MSG_UPDATE_PROGRESS);
                    long delayMs = 1000 - (position % 1000);
                    sendMessageDelayed(updateMessage, delayMs);
                    break;

                case MSG_BUFFERING_PERCENT:
                    // Shows a fixed 100 in the buffering toast, and only while not playing.
                    if(!owner.isPlaying) {
                        owner.showBufferingPercent(100);
                    }
                    break;

                case MSG_END_SEEK:
                    owner.seeking = false;
                    owner.hideLoading();
                    break;

                case MSG_START_PLAYBACK:
                    // Posted each time the player turns ready with playWhenReady while no seek is
                    // pending. startPlayTimer keeps an existing timer, startTimeTick replaces its
                    // timer, and the seek bar range is reset to the duration in milliseconds.
                    owner.updateVideoLayout();
                    owner.hideLoading();

                    if(owner.contentInfo != null) {
                        owner.startPlayTimer();
                        owner.startTimeTick();
                        if(owner.mediaPlayer != null) {
                            int duration = (int) owner.mediaPlayer.getDuration();
                            owner.seekBar.setRange(0, duration);
                        }
                    }

                    owner.startMirrorCheck();

                    // LMS reporting is scheduled only with an LMS URL and an interval other than
                    // "0". A non-numeric interval leaves 0, and scheduleProgressReport returns
                    // early on 0. The interval is in seconds and the first report runs at once
                    // (delay 0).
                    if(StringUtils.hasText(owner.contentInfo.lmsUrl) && StringUtils.hasText(owner.contentInfo.progressInterval) && !StringUtils.equalsTrimmed(owner.contentInfo.progressInterval, "0")) {
                        int interval = 0;

                        try {
                            interval = Integer.parseInt(owner.contentInfo.progressInterval.trim());
                        } catch (NumberFormatException ignored) {}

                        owner.scheduleProgressReport(0, interval);
                    }

                    // The DRM check uses the interval as its delay too, so the first request waits
                    // one interval instead of running at once.
                    if(StringUtils.hasText(owner.contentInfo.drmUrl) && StringUtils.hasText(owner.contentInfo.drmInterval) && !StringUtils.equalsTrimmed(owner.contentInfo.drmInterval, "0")) {
                        int interval = 0;

                        try {
                            interval = Integer.parseInt(owner.contentInfo.drmInterval.trim());
                        } catch (NumberFormatException ignored) {}

                        owner.scheduleDrmStatus(interval, interval);
                    }
                    break;

                case MSG_HIDE_MESSAGE:
                    owner.hideMessage();
                    break;

                case MSG_RESUME_AFTER_ERROR:
                    // Sent 500 ms after the player reports state 4; it marks playback stopped,
                    // animates the play icon and opens the end dialog.
                    owner.isPlaying = false;
                    owner.playPauseButton.setImageResource(R.DrawableRes.ic_play_animated);

                    Drawable d = owner.playPauseButton.getDrawable();

                    if (d instanceof Animatable) {
                        ((Animatable) d).start();
                    }
                    
                    owner.showEndDialog();
                    break;

                default:
                    break;
            }
        }
    }

    /** Refreshes the seek bar and time labels; returns the current position in milliseconds. */
    private int updateProgress() {
        // Returns 0 without touching the views while there is no player, a resume is pending or a
        // seek is in flight, which sets the handler loop to a 1000 ms delay.
        if((mediaPlayer == null) || resumePending) {
            return 0;
        }

        if(seeking) {
            return 0;
        }

        int position = (int) mediaPlayer.getPosition();
        int duration = (int) mediaPlayer.getDuration();
        
        seekBar.setCurrentValue(position);

        if(position >= 0) {
            positionLabel.setText(Logger.formatTime(position));
        }

        if(duration >= 0) {
            durationLabel.setText(Logger.formatTime(duration));
        }

        return position;
    }

    /**
     * Callback target handed to subtitleManager.loadSubtitles; it marks subtitles as available and
     * shows cue text in subtitleView.
     */
    class SubtitleListener implements SubtitleController {
	
        @Override
        public void showTrackList(int status, ArrayList<RecordInfo> records) {
            // Only status 0 is handled as success here; any other status leaves subtitlesAvailable
            // unchanged.
            if(status != 0) {
                return;
            }

            subtitlesAvailable = true;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> names = new ArrayList<>();

                    for(int i = 0; i < records.size(); i++) {
                        RecordInfo record = records.get(i);

                        names.add(record.name);
                    }

                    // A saved track index above 0 is reselected on the UI thread; index 0 is left
                    // to subtitleManager.
                    int trackIndex = contentInfo.trackIndex;

                    if(trackIndex > 0) {
                        subtitleManager.seekToTrack(trackIndex);
                    }
                }
            });

            // Runs right after the post, so the visibility update and a fresh refresh loop begin
            // even before the track is reselected.
            updateSubtitleVisibility();
        }

        @Override
        public void notifyLoadResult(int status) {
            if(status == 0) {
                subtitlesAvailable = true;
            }
        }

        @Override
        public void showSubtitle(Cue cue) {
            // Cue text is parsed as HTML so the markup in SMI cues renders as styled text.
            subtitleView.setText(Html.fromHtml(cue.getText()));
        }
	
        /**
         * Hands the record list to the listener's loadTracks when a listener is given; a null
         * listener is ignored.
         */
        @Override
        public void attachToControls(Listener listener, ArrayList<RecordInfo> records) {
            if(listener != null) {
                listener.loadTracks(records);
            }
        }
	
        @Override
        public void removeListener(Listener controls) {}

        @Override
        public void startTiming(long startTime, Listener controls) {}

        @Override
        public long getPosition(boolean allowUserChange, boolean isActivity) throws IllegalStateException {
            return 0L;
        }

        @Override
        public void attachSource(Listener controls, String name, String url, String encoding) {
            // A record with a URL loads from that URL; a record without one loads through
            // loadFileFromUri with only the name and encoding.
            if(StringUtils.hasText(url)) {
                controls.loadFile(name, url, encoding);
            } else {
                controls.loadFileFromUri(name, encoding);
            }
        }
	
    }
	
    @SuppressLint("StaticFieldLeak")
    private class ContentLoadTask extends AsyncTask<PlayData, Void, Void> {
	
        PlayData mediaInfo;
	
        @Override
        @SuppressLint("WrongThread")
        protected Void doInBackground(PlayData... params) {
            try {
                // Waits one second before reading its argument; an interrupt only prints the trace
                // and the task goes on.
                Thread.sleep(1000);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
			
            mediaInfo = params[0];
            // This first value picks the subtitle path in prepareSubtitles: local URLs and items
            // with a download record use stored subtitle paths, while all others download
            // subtitles.
            isDrm = isLocalSource(mediaInfo.url) || resolveSubtitleSource(mediaInfo) != null;
			
            if(PlayerPrefs.isUseSubtitles(getContext())) {
                prepareSubtitles();
            }
			
            return null;
        }
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clears any cue left from an earlier item before loading starts.
            subtitleView.setText("");
        }
		
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            ContentInfo content = resolveSubtitleSource(mediaInfo);

            if(content != null) {
                applyStreamUrl(content);
            }

            isDrm = isLocalSource(mediaInfo.url);

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    drmIndicator.setImageResource(isDrm ? R.DrawableRes.ic_local_content : R.DrawableRes.ic_streaming);
                }
            });

            try {
                // A value that is not a number leaves the previous playTime and maxTime, which is
                // 0 on a new view.
                playTime = Long.parseLong(mediaInfo.playedTime);
            } catch (NumberFormatException ignored) {
                ignored.printStackTrace();
            }

            try {
                maxTime = Long.parseLong(mediaInfo.maxTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // maxTime is read in seconds and setMaxTime converts it; 0 or less turns the seek cap
            // off.
            if(maxTime > 0) {
                setMaxTime(maxTime);
            } else {
                clearMaxTime();
            }

            if (PlayerPrefs.isPlayRateUse(getContext())) {
                // The saved rate is capped: a saved 2.5 plays at 2.0. With the preference off,
                // playback is always at 1.0.
                playbackRate = PlayerPrefs.getPlayRate(getContext()) > maxPlaybackRate ? maxPlaybackRate : PlayerPrefs.getPlayRate(getContext());
            } else {
                playbackRate = 1f;
            }

            // resumePosition is in seconds; startPlaybackAt converts it to milliseconds.
            startPlaybackAt(mediaInfo.url, mediaInfo.resumePosition);
        }
	
    }

    @SuppressLint("SetTextI18n")
    @TargetApi(23)
    void setRateDelta(boolean increase) {
        if (increase) {
            playbackRate += 0.1F;
        } else {
            playbackRate -= 0.1F;
        }

        float rate = Float.parseFloat(Logger.formatRate(playbackRate));
        boolean rateValid = minPlaybackRate <= rate && maxPlaybackRate >= rate;

        if (rateValid) {
            try {
                setPlaybackParams(rate);
                speedLabel.setText(String.format("X %s", rate));
            } catch (Exception e) {
                e.printStackTrace();
                showToast(getContext().getString(R.StringRes.playback_rate_unsupported));
            }
        } else {
            if (increase) {
                playbackRate -= 0.1F;
            } else {
                playbackRate += 0.1F;
            }
        }
    }

    @TargetApi(23)
    void setPlaybackParams(float rate) {
        try {
            float adjusted = rate;
            if (adjusted > 1.0f) {
                adjusted -= 0.0000001f;
            }

            PlaybackParameters params = new PlaybackParameters(adjusted);
            mediaPlayer.addListener(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showTimedMessage it removes any pending hide and schedules none, so the message stays
     * until a hide is scheduled.
     */
    private void showTextMessage(String msg) {
        messageView.setVisibility(VISIBLE);
        messageView.setText(msg);
        playbackHandler.removeMessages(MSG_HIDE_MESSAGE);
    }

    /**
     * Stops subtitle, LMS, DRM and play-time timers before asking replay or close. Replay (button
     * 0) resets the flags, seeks to window 0 and resumes, so MSG_START_PLAYBACK restarts the
     * timers once the player is ready. Close (button 1) sends an "end" report first; cancelling
     * the dialog stops without a report.
     */
    private void showEndDialog() {
        cancelSubtitleRefresh();
        cancelProgressReport();
        cancelDrmTimer();
        cancelPlayTimer();
        PopupListener listener = new PopupListener() {
            @Override
            public void onButtonClick(int id, int rating, int button) {
                if(button == 0) {
                    resetState();
                    showLoading();
                    if(mediaPlayer != null) {
                        mediaPlayer.seekToWindow(0);
                    }
                    resumePlayback();
                } else if(button == 1) {
                    if(mediaPlayer != null) {
                        long max = mediaPlayer.getDuration();
                        long current = mediaPlayer.getPosition();

                        reportPlayback("end", max, current);
                    }

                    new PopupPlayerService().stop(getContext());
                }
            }

            @Override
            public void onCancel() {
                new PopupPlayerService().stop(getContext());
            }
        };
        PopupView.show(getContext(), 0, 0,
                getResources().getString(R.StringRes.end_of_playback), getResources().getString(R.StringRes.replay),
                getResources().getString(R.StringRes.close), this, listener);
    }

    private void hideMessage() {
        // Fades out and then uses INVISIBLE, so the message keeps its layout space.
        if(messageView.getVisibility() == VISIBLE) {
            messageView.startAnimation(hideAnimation);
            messageView.setVisibility(INVISIBLE);
        }
    }

    private void hideMessageImmediately() {
        // Posts with no delay so the hide still runs through the handler instead of on the
        // caller's thread.
        scheduleMessageHide(0);
    }

    private void scheduleMessageHide(int delayMillis) {
        playbackHandler.sendEmptyMessageDelayed(MSG_HIDE_MESSAGE, delayMillis);
    }

    /**
     * Loads the fade animations; hideMessage uses hideAnimation.
     */
    private void loadAnimations() {
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.AnimRes.fade_out);
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.AnimRes.fade_in);
    }

    /**
     * Builds a JSON array with one object per playlist item, title from its name and time from its
     * url, then URL-encodes it in EUC-KR. Returns "" when that encoding is unavailable; an item
     * whose put fails is still added. reportPlayback stores the result as the bookmark list.
     */
    private String encodeSubtitleList() {
        JSONArray array = new JSONArray();
	
        for(PlaylistItem item : contentInfo.playlist) {
            JSONObject object = new JSONObject();
		
            try {
                object.put("title", item.name);
                object.put("time", item.url);
            } catch(JSONException e) {
                e.printStackTrace();
            }
		
            array.put(object);
        }
	
        try {
            return URLEncoder.encode(array.toString(), "EUC-KR");
        } catch(UnsupportedEncodingException ignored) {}
	
        return "";
    }

    /**
     * Each rate step also shows the controls and restarts the progress loop.
     */
    public void decreaseRate() {
        setRateDelta(false);
        showControlsTemporarily();
    }

    public void increaseRate() {
        setRateDelta(true);
        showControlsTemporarily();
    }

    /**
     * Only a code of "0" counts as a refusal: playback pauses and handleDrmError shows the server
     * message and stops the popup. Other codes, or no code, change nothing. A JSONException is
     * only logged.
     */
    void handleDrmResponse(JSONObject object) {
        if(object == null) {
            return;
        }
	
        try {
            String code;
            String message;
			
            if(object.has("code") ) {
                code = object.getString("code");
            } else {
                code = null;
            }
			
            if(object.has("message") ) {
                message = object.getString("message");
            } else {
                message = null;
            }
			
            if(StringUtils.equalsTrimmed(code, "0")) {
                pausePlayback();
                handleDrmError(message);
            }
        } catch(JSONException e) {
            Logger.log("drm auth response json fail: " + object.toString());
        }
    }

    /**
     * Does nothing when already paused. The icon change is posted because callers such as
     * DrmStatusTask and the HDMI receiver are not on the UI thread.
     */
    void pausePlayback() {
        if( (mediaPlayer == null) || !mediaPlayer.isPlayWhenReady() ) {
            return;
        }
	
        isPlaying = false;
        mediaPlayer.setPlayWhenReady(false);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                playPauseButton.setImageResource(R.DrawableRes.ic_play_animated);

                Drawable d = playPauseButton.getDrawable();
                if (d instanceof Animatable) {
                    ((Animatable) d).start();
                }

            }
        });
    }

    @Override
    public void onTouchEnd(MotionEvent event, int dx, int dy, int type) {
        if(!controlsVisible) {
            showControlsTemporarily();
        } else {
            hideControls();
        }
    }

    /**
     * Turns a resume position in seconds into milliseconds: "90" becomes 90000, while a
     * non-number, 0 or a negative value starts at 0.
     */
    void startPlaybackAt(String url, String startApp) {
        long position = 0;
	
        try {
            position = Long.parseLong(startApp);
        } catch(NumberFormatException ignored) {}
	
        if(position > 0) {
            startTime = position * 1000;
        } else {
            startTime = 0;
        }
	
        openMedia(url, startTime);
    }

    /**
     * Does nothing when already playing or when there is no player.
     */
    void resumePlayback() {
        if(mediaPlayer == null || mediaPlayer.isPlayWhenReady()) {
            return;
        }
	
        isPlaying = true;
        mediaPlayer.setPlayWhenReady(true);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                playPauseButton.setImageResource(R.DrawableRes.ic_pause_animated);

                Drawable d = playPauseButton.getDrawable();
                if (d instanceof Animatable) {
                    ((Animatable) d).start();
                }

            }
        });
    }

    /**
     * Starts the player and clears resumePending without changing the icon.
     */
    void continuePlayback() {
        isPlaying = true;
        resumePending = false;

        if(mediaPlayer != null) {
            mediaPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Sends a "close" report with the player's duration and position in milliseconds
     * (reportPlayback divides by 1000), then cancels all timers except the mirror check, which
     * releasePlayer cancels separately.
     */
    void closePlayer() {
        if(mediaPlayer != null) {
            long max = mediaPlayer.getDuration();
            long current = mediaPlayer.getPosition();
	
            reportPlayback("close", max, current);
        }

        cancelProgressReport();
        cancelDrmTimer();
        cancelPlayTimer();
        cancelTimeTick();
        cancelSubtitleRefresh();
    }

    void cancelDrmTimer() {
        // A cancelled java.util.Timer cannot schedule again, so each cancel nulls the field and
        // the schedule methods build a new Timer.
        if(drmTimer != null) {
            drmTimer.cancel();
            drmTimer = null;
        }
    }

    void cancelMirrorCheck() {
        if(mirrorCheckTimer != null) {
            mirrorCheckTimer.cancel();
            mirrorCheckTimer = null;
        }
    }

    void showLoading() {
        if(loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
    }

    /**
     * Writes progress to the download database only for local content with a file id; the
     * arguments are in seconds. Percent is current / max * 100: 300 of 1200 gives 25. With max 0
     * the float division gives Infinity, cast to Integer.MAX_VALUE, or NaN for 0/0, cast to 0. The
     * rate value is stored only when a seek cap is set.
     */
    void reportProgress(long max, long current, long normal, long rate) {
        if((!isDrm) || !StringUtils.hasText(contentInfo.fileId)) {
            return;
        }
	
        float percent = ((float)current / max) * 100;

        if ( hasMaxTime ) {
            downloadManager.updateDownloadProgress(contentInfo.fileId, Long.toString(current), Long.toString(normal), Long.toString(rate), (int) percent);
        } else {
            downloadManager.updateDownloadProgress(contentInfo.fileId, Long.toString(current), Long.toString(normal), null, (int) percent);
        }
    }

    /**
     * Does nothing until subtitles have loaded. Visibility changes are posted because the subtitle
     * callbacks may run off the UI thread; the pending refresh is removed before one with no delay
     * is sent, so one loop runs at a time.
     */
    void updateSubtitleVisibility() {
        if(subtitlesAvailable) {
            if(PlayerPrefs.isUseSubtitles(getContext())) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        subtitleView.setVisibility(VISIBLE);
                    }
                });
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        subtitleView.setVisibility(GONE);
                    }
                });
            }

            playbackHandler.removeMessages(MSG_SUBTITLE_UPDATE);
            playbackHandler.sendEmptyMessageDelayed(MSG_SUBTITLE_UPDATE, 0);
        }
    }

    /**
     * Ignored while a seek is still pending. A target within 10 s of the end is moved back 10 s:
     * duration 600000 and target 595000 give 585000. Without a player the loading view is shown
     * but seeking stays false.
     */
    void seekTo(long value) {
        if(seeking) {
            return;
        }
	
        showLoading();
	
        if(mediaPlayer != null) {
            long targetPosition = value;
            long max = mediaPlayer.getDuration();
	
            if(targetPosition > max - 10000) {
                targetPosition = targetPosition - 10000;
            }
	
            seeking = true;
            mediaPlayer.seekTo(targetPosition);
        }
    }

    @SuppressLint("SetTextI18n")
    void openMedia(String url, long startPosition) {
        mediaUri = Uri.parse(url);

        DefaultDataSource.Factory mediaSourceFactory = new DefaultDataSource.Factory(getContext().getApplicationContext(), new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(getContext().getApplicationContext(), "zoneplayer")));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaSourceFactory).createMediaSource(MediaItem.fromUri(mediaUri));

        if(mediaPlayer == null) {
            return;
        }
	
        mediaPlayer.prepare(mediaSource);
        speedLabel.setText("X " + Logger.formatRate(playbackRate));

        if (playbackRate != 1.0f) {
            try {
                setPlaybackParams(playbackRate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With a start position and resumePending set, the player seeks but stays paused, with
        // loading hidden and the play icon shown; otherwise playback starts. resumePending is
        // always cleared on the way out.
        if(startPosition > 0) {
            mediaPlayer.seekTo(startPosition);

            if(!resumePending) {
                mediaPlayer.setPlayWhenReady(true);
            } else {
                hideLoading();
                this.playPauseButton.setImageResource(R.DrawableRes.ic_play_animated);

                Drawable d = this.playPauseButton.getDrawable();
                if (d instanceof Animatable) {
                    ((Animatable) d).start();
                }

            }
        } else {
            mediaPlayer.setPlayWhenReady(true);
        }
        resumePending = false;
    }

    /**
     * Runs on the ContentLoadTask thread. Local content keeps records that already have a path;
     * other content downloads each URL to a cache file and keeps records whose download returns 0,
     * storing the file path. Indexes are renumbered over the kept records, so three records with
     * the second failing end as 0 and 1. The list is replaced in place and, if not empty, handed
     * to subtitleManager.
     */
    public void prepareSubtitles() {
        ArrayList<RecordInfo> records = new ArrayList<>();

        if(isDrm) {
            int index = 0;

            for(RecordInfo record : contentInfo.subtitles) {
                if(StringUtils.hasText(record.path)) {
                    record.index = index;
                    records.add(record);
                    index++;
                }
            }
        } else {
            int index = 0;

            for(RecordInfo record : contentInfo.subtitles) {
                if(StringUtils.hasText(record.url)) {
                    File file = subtitleCache.getCacheFile(getContext(), record.url);

                    if(subtitleCache.download(record.url, file) == 0) {
                        record.index = index;
                        record.path = file.getAbsolutePath();
                        records.add(record);
                        index++;
                    }
                }
            }
        }

        contentInfo.subtitles.clear();
        contentInfo.subtitles.addAll(records);

        ArrayList<RecordInfo> subtitles = contentInfo.subtitles;

        if(subtitles != null && subtitles.size() > 0) {
            subtitleManager.loadSubtitles(subtitleListener, contentInfo.subtitles);
        } else {
            subtitlesAvailable = false;
        }
    }

    /**
     * Empty text is ignored. A pending hide is removed first, so the newest message gets its full
     * duration.
     */
    public void showTimedMessage(String msg, int durationMs) {
        if(StringUtils.isEmpty(msg)) {
            return;
        }

        messageView.setVisibility(VISIBLE);
        messageView.setText(msg);
        playbackHandler.removeMessages(MSG_HIDE_MESSAGE);
        playbackHandler.sendEmptyMessageDelayed(MSG_HIDE_MESSAGE, durationMs);
    }

    /**
     * Called from the DRM timer thread, so the toast is posted to mainHandler; an empty server
     * message falls back to the standard failure text. Playback then pauses and the popup service
     * is stopped.
     */
    void handleDrmError(String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(StringUtils.hasText(msg)) {
                    showToast(msg);
                } else {
                    showToast(getResources().getString(R.StringRes.drm_auth_failed));
                }
            }
        });
	
        pausePlayback();
        new PopupPlayerService().stop(getContext());
    }

    /**
     * Arguments are in seconds, and period 0 turns the check off. Periods under 10 are raised to
     * 10 but the delay is not: an interval of "5" first runs after 5 s, then every 10 s. Any
     * earlier DRM timer is replaced.
     */
    void scheduleDrmStatus(long delay, long period) {
        if(period == 0) {
            return;
        }

        cancelDrmTimer();
        drmTimer = new Timer();
	
        if(period < 10) {
            period = 10;
        }
	
        drmTimer.schedule(new DrmStatusTask(), delay * 1000, period * 1000);
    }

    /**
     * Same scheme as scheduleDrmStatus: with delay 0 and interval "5", the first report runs at
     * once and the next ones every 10 s.
     */
    void scheduleProgressReport(long delay, long period) {
        if(period == 0) {
            return;
        }

        cancelProgressReport();
        progressReportTimer = new Timer();

        if(period < 10) {
            period = 10;
        }

        progressReportTimer.schedule(new ProgressReportTask(), delay * 1000, period * 1000);
    }

    void cancelPlayTimer() {
        if(playTimeTimer != null) {
            playTimeTimer.cancel();
            playTimeTimer = null;
        }
    }

    /**
     * Only when mirroring is not allowed and the content is not local; an existing timer is kept,
     * so repeated MSG_START_PLAYBACK calls start a single check, every 3 s after a 3 s delay.
     */
    void startMirrorCheck() {
        if(contentInfo == null) {
            return;
        }
	
        if(PlayerPrefs.isAllowMiracast(getContext()) || contentInfo.localContent) {
            return;
        }
	
        if(mirrorCheckTimer != null) {
            return;
        }
	
        mirrorCheckTimer = new Timer();
        mirrorCheckTimer.schedule(new MirrorAppCheckTask(), 3000, 3000);
    }

    /**
     * Skipped when a receiver exists, with no content, when capture is allowed or for local
     * content. On API 26 and later the overload taking flags is used with RECEIVER_EXPORTED.
     */
    void registerHdmiReceiver() {
        if(hdmiReceiver != null) {
            return;	
        }
	
        if(contentInfo == null) {
            return;
        }
	
        if(PlayerPrefs.isAllowCapture(getContext()) || contentInfo.localContent) {
            return;
        }
	
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HDMI_PLUGGED");
        filter.addAction("com.sonyericsson.intent.action.HDMI_EVENT");
	
        hdmiReceiver = new HdmiReceiver();
	
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().registerReceiver(hdmiReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            getContext().registerReceiver(hdmiReceiver, filter);
        }
    }

    void cancelProgressReport() {
        if(progressReportTimer != null) {
            progressReportTimer.cancel();
            progressReportTimer = null;
        }
    }

    void applyStreamUrl(ContentInfo content) {
        String url;
	
        if(content.flag > 0) {
            url = "http://localhost:" + ZonePlayerApplication.drmVersion + content.checksum;
        } else {
            url = "file://" + content.checksum;
        }
	
        contentInfo.url = url;
        contentInfo.fileId = String.valueOf(content.status);
    }

    void hideLoading() {
        if(loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }

    /**
     * Reads the display size to pick the subtitle size, and keeps the drag controller's window
     * params in windowParams, which brightness swipes later change and reapply. The window is full
     * screen, shown over the lock screen and landscape by sensor. With content it also registers
     * the HDMI and route watchers, marks the surface secure unless mirroring is allowed or the
     * content is local, and starts loading.
     */
    @RequiresApi(api = 17)
    public void showPopup() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        if(wm == null) {
            return;
        }

        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;

        if (screenWidth > screenHeight) {
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.DimenRes.subtitle_size_landscape));
        } else {
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.DimenRes.subtitle_size_portrait));
        }

        WindowManager.LayoutParams params = touchController.getWindowLayoutParams();
        windowParams = params;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

        setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        wm.addView(this, windowParams);
        setKeepScreenOn(true);
        showLoading();

        if(contentInfo != null) {
            registerHdmiReceiver();
            registerMediaRouteCallback();

            if(!PlayerPrefs.isAllowMiracast(getContext()) && !contentInfo.localContent) {
                surfaceView.setSecure(true);
            }

            setContents(contentInfo);
        }
    }

    /**
     * Cancelling first means each call starts a fresh timer, ticking at once and then every 400
     * ms.
     */
    void startTimeTick() {
        cancelTimeTick();
	
        if(timeTickTimer == null) {
            timeTickTimer = new Timer();
            timeTickTimer.schedule(new TimeTickTask(), 0, UPDATE_INTERVAL_MS);
        }
    }

    /**
     * Removes the refresh loop only once subtitles have loaded; before that none is running.
     */
    void cancelSubtitleRefresh() {
        if(subtitlesAvailable) {
            playbackHandler.removeMessages(MSG_SUBTITLE_UPDATE);
        }
    }

    /**
     * Sets isPlaying and keeps an existing timer, so repeated calls never add a second one; the
     * first tick comes after 1 s.
     */
    void startPlayTimer() {
        isPlaying = true;
	
        if(playTimeTimer == null) {
            playTimeTimer = new Timer();
            playTimeTimer.schedule(new PlayTimeTask(), 1000, 1000);
        }
    }

    /**
     * Runs once a second on the Timer thread. It counts playing seconds, and with a seek cap it
     * moves maxTime up to the position, so the cap follows playback: maxTime 120000 with position
     * 125000 becomes 125000.
     */
    class PlayTimeTask extends TimerTask {

        @Override
        public void run() {
            if(isPlaying && !timersPaused) {
                playTime += 1;
            }

            if(hasMaxTime && !timersPaused) {
                long position = mediaPlayer.getPosition();

                if(position > maxTime) {
                    maxTime = position;
                }
            }
        }

    }

    /**
     * Every 3 s checks whether any listed package is installed. Each match posts a pause and
     * onMirrorDetected on the UI thread, and onMirrorDetected cancels this timer.
     */
    class MirrorAppCheckTask extends TimerTask {
        final String[] mirrorPackages = new String[] {
                "com.rsupport",
                "com.ahranta.android.scrd.m",
                "com.samsung.smartviewad",
                "com.samsung.smartview"
        };
	
        @Override
        public void run() {
            for(String packageId : mirrorPackages) {
                if(Logger.isPackageInstalled(getContext(), packageId)) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pausePlayback();
                            onMirrorDetected();
                        }
                    });
                }
            }
        }
    }

    /**
     * Hiding the controls also ends the progress refresh loop.
     */
    void hideControls() {
        playbackHandler.removeMessages(MSG_HIDE_CONTROLS);
        playbackHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
        playbackHandler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    /**
     * Sends the periodic "play" report on the Timer thread, blocking it during the request. Times
     * go as whole seconds. Because a non-numeric interval leaves 0 and no timer, the interval
     * parsed below is numeric here.
     */
    class ProgressReportTask extends TimerTask {

        @Override
        public void run() {
            if(mediaPlayer == null || resumePending || timersPaused || getContext() == null) {
                return;
            }

            long duration = mediaPlayer.getDuration();
            long position = mediaPlayer.getPosition();

            if(contentInfo != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("site-id", contentInfo.siteId);
                params.put("user-id", contentInfo.userId);

                try {
                    if(StringUtils.hasText(contentInfo.extInfo)) {
                        params.put("ext-info", URLEncoder.encode(contentInfo.extInfo, "EUC-KR"));
                    }
                } catch(UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                params.put("duration-time", String.valueOf(duration / 1000));
                params.put("play-cur-time", String.valueOf(position / 1000));
                params.put("progress-time", String.valueOf(maxTime / 1000));
                params.put("normal-time", String.valueOf(getNormalTime()));
                params.put("rate-time", String.valueOf(getRateTime()));
                params.put("device-info", Logger.getDeviceInfo(getContext()));
                params.put("mode", "play");

                if(PlayerPrefs.isDebug(getContext())) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.showToast(getContext(), "LMSTimerTask: lecture-id: " + contentInfo.lectureId + " / current: " + position, Toast.LENGTH_LONG);
                        }
                    });
                }

                // Long report intervals retry up to five times until the server answers "1".
                if(Integer.parseInt(contentInfo.progressInterval.trim()) > 30) {
                    int attempts = 0;

                    while(attempts < 5) {
                        HttpResponseData response = HttpClient.getInstance().request(contentInfo.lmsUrl, null, params, contentInfo.cookie);

                        if(response != null && response.getBody() != null && StringUtils.containsText(new String(response.getBody()), "1")) {
                            break;
                        }

                        attempts++;

                        try {
                            Thread.sleep(1000);
                        } catch(InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    HttpClient.getInstance().request(contentInfo.lmsUrl, null, params, contentInfo.cookie);
                }
            }

            // The tick counters are reset after every report, sent or not, so each report carries
            // only the time since the one before.
            if(contentInfo != null) {
                contentInfo.normalTime = 0F;
                contentInfo.rateTime = 0F;
            }
        }

    }

    /**
     * Sends the DRM status request with a rising status count and mode DRM or STREAMING from
     * isDrm. A missing response or body is ignored; an empty body counts as a refusal; a body that
     * is not JSON is only printed; a JSON body goes to handleDrmResponse.
     */
    class DrmStatusTask extends TimerTask {
	
        @Override
        public void run() {
            if(contentInfo == null || timersPaused || getContext() == null) {
                return;
            }
	
            HashMap<String, String> params = new HashMap<>();
            params.put("site-id", contentInfo.siteId);
            params.put("user-id", contentInfo.userId);
	
            try {
                if(StringUtils.hasText(contentInfo.extInfo)) {
                    params.put("ext-info", URLEncoder.encode(contentInfo.extInfo, "EUC-KR"));
                }
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
	
            params.put("device-info", Logger.getDeviceInfo(getContext()));
            params.put("status", String.valueOf(drmStatusCount++));
            params.put("mode", isDrm ? "DRM" : "STREAMING");
	
            HttpResponseData response = HttpClient.getInstance().request(contentInfo.drmUrl, null, params, contentInfo.cookie);
	
            if(PlayerPrefs.isDebug(getContext())) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.showToast(getContext(), params.toString());
                    }
                });

                Logger.log("DRMTimerTask" + ": " + params.toString());
            }
	
            if(response == null || response.getBody() == null) {
                return;
            }
	
            String responseText = new String(response.getBody());

            if(!StringUtils.hasText(responseText)) {
                handleDrmError(null);
                return;
            }
	
            JSONObject authResult;
		
            try {
                authResult = new JSONObject(responseText);
            } catch(JSONException e) {
                e.printStackTrace();
                return;
            }
	
            handleDrmResponse(authResult);
        }
	
    }

    void clearMaxTime() {
        hasMaxTime = false;
    }

    /**
     * Shows the controls and starts the progress loop; no hide is scheduled, so they stay until
     * hideControls runs.
     */
    void showControlsTemporarily() {
        playbackHandler.removeMessages(MSG_SHOW_CONTROLS);
        playbackHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
        playbackHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }
	
    void setContents(PlayData content) {
        // The thread-pool executor lets the one-second wait and subtitle downloads run beside
        // other AsyncTasks.
        new ContentLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, content);
    }

    /**
     * Returns the download database's record for the item's site, course and lecture. It returns
     * null when the item is missing, its URL is already local, or any of the three ids is empty.
     */
    ContentInfo resolveSubtitleSource(PlayData content) {
        if(content == null) {
            return null;
        }

        if(StringUtils.hasText(content.url)) {
            // 이미 로컬 컨텐츠라면 무시
            if(StringUtils.startsWithText(content.url, "http://localhost") || StringUtils.startsWithText(content.url, "file://")) {
                return null;
            }
        }

        if(!StringUtils.hasText(content.siteId) || !StringUtils.hasText(content.courseId) || !StringUtils.hasText(content.lectureId)) {
            return null;
        }

        return downloadManager.buildContentInfo(content.siteId, content.courseId, content.lectureId);
    }

    /**
     * Seconds in, milliseconds stored: 90 becomes 90000.
     */
    void setMaxTime(long max) {
        hasMaxTime = true;
        maxTime = max * 1000;
    }

    /**
     * Cancels any toast still showing, so repeated messages replace each other instead of queuing.
     */
    void showToast(String msg) {
        if ( getContext() == null ) return;
        if ( toast != null )
        {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Adds 0.4 to both counters per tick while playing: 25 ticks, or 10 s, add 10.0 to normalTime
     * and to rateTime.
     */
    class TimeTickTask extends TimerTask {
	
        @Override
        public void run() {
            if(isPlaying && !timersPaused && !resumePending) {
                contentInfo.normalTime += TIME_TICK_STEP;
                contentInfo.rateTime += TIME_TICK_STEP;
            }
        }
	
    }

    /**
     * Watches the two HDMI broadcasts registered in registerHdmiReceiver; a true "state" extra
     * means a display was connected.
     */
    class HdmiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if(StringUtils.equalsTrimmed(action, "android.intent.action.HDMI_PLUGGED") ||
                    StringUtils.equalsTrimmed(action, "com.sonyericsson.intent.action.HDMI_EVENT")) {

                boolean state = intent.getBooleanExtra("state", false);
	
                if(state) {
                    pausePlayback();
                    onExternalDisplayDetected();
                }
            }
        }

    }

    /**
     * Posted to mainHandler so it can be called from any thread.
     */
    void showBufferingPercent(int value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(value + " " + getResources().getString(R.StringRes.buffering));
            }
        });
    }

    /**
     * Cancels the mirror check so no more detections are raised, then pauses and stops the popup
     * service.
     */
    void onMirrorDetected() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(getResources().getString(R.StringRes.mirroring_app_detected));
            }
        });

        cancelMirrorCheck();

        pausePlayback();

        new PopupPlayerService().stop(getContext());
    }

    /**
     * Shows a toast, pauses and stops the popup service.
     */
    void onExternalDisplayDetected() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(getResources().getString(R.StringRes.external_display_detected));
            }
        });

        pausePlayback();

        new PopupPlayerService().stop(getContext());
    }

    void cancelTimeTick() {
        if ( timeTickTimer!= null) {
            timeTickTimer.cancel();
            timeTickTimer = null;
        }
    }

    /**
     * Uses the same skip conditions as the HDMI receiver. It checks once whether the selected
     * live-video route already has a presentation display, then listens for changes.
     */
    @TargetApi(17)
    void registerMediaRouteCallback() {
        if(mediaRouter != null && routeCallback !=null) {
            return;
        }
	
        if(contentInfo == null) {
            return;
        }
	
        if(PlayerPrefs.isAllowCapture(getContext()) || contentInfo.localContent) {
            return;
        }
	
        mediaRouter = (MediaRouter) getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);

        if(mediaRouter != null && mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO).getPresentationDisplay() != null) {
            pausePlayback();
            onExternalDisplayDetected();
        }
	
        routeCallback = new MediaRouter.SimpleCallback() {
		
            @Override
            public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route) {
                if(route.getPresentationDisplay() != null) {
                    pausePlayback();
                    onExternalDisplayDetected();
                }
            }
		
        };
	
        mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, routeCallback);
    }

    @TargetApi(17)
    void unregisterMediaRouteCallback() {
        // Uses the same conditions as registration, so it removes the callback only in the cases
        // where one was added.
        if(mediaRouter == null || routeCallback == null) {
            return;
        }

        if(contentInfo == null) {
            return;
        }

        if(PlayerPrefs.isAllowCapture(getContext()) || contentInfo.localContent) {
            return;
        }

        mediaRouter.removeCallback(routeCallback);
    }

    /**
     * With no content, showPopup attaches the view but loads nothing.
     */
    public PopupPlayerView4(Context context) {
        super(context);
        initViews();
    }

    public PopupPlayerView4(Context context, PlayData content) {
        super(context);
        // Kept to launch the full-screen activity in openFullscreenListener.
        this.activityContext = context;
        this.contentInfo = content;
        initViews();
    }

    /**
     * Uses the application context and the shared playerEventListener; called from surfaceCreated.
     */
    void createPlayer() {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getContext().getApplicationContext());

        mediaPlayer = new PlaybackController(getContext().getApplicationContext(), trackSelector, playerEventListener);
    }
	
    /**
     * Handles seek-bar drags. With a seek cap, positions past maxTime go to maxTime with a toast:
     * maxTime 120000 and a drag to 150000 seek to 120000. seekTo's own 10-second adjustment near
     * the end also applies.
     */
    final RangeSeekBar.OnRangeListener seekListener = new RangeSeekBar.OnRangeListener() {
	
        @Override
        public void onRangeChanged(RangeSeekBar view, Object min, Object max) {}
	
        @Override
        public void onRangeMoved(RangeSeekBar view, Object value) {
            int position = (Integer) value;

            if(hasMaxTime) {
                if(position > maxTime) {
                    seekTo((int)maxTime);
                    showToast(getResources().getString(R.StringRes.seek_over_max_time));
                } else {
                    seekTo(position);
                    updateProgress();
                    positionLabel.setText(Logger.formatTime(position));
                }
            } else {
                seekTo(position);
                updateProgress();
                positionLabel.setText(Logger.formatTime(position));
            }
        }
	
    };

    /**
     * Must run before anything touches the views. The drag controller gets the content's default
     * size, or 0 without content. It also mutes the microphone and, on API 29 and later, blocks
     * audio capture by other apps; releasePlayer unmutes.
     */
    void initViews() {
        inflate(getContext(), R.Layout.popup_player, this);
	
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setClickable(true);
        
        touchController = new PopupDragController(this, contentInfo == null ? 0 : contentInfo.defaultWidth, contentInfo == null ? 0 : contentInfo.defaultHeight, this);

        controlsTop = findViewById(R.Id.controls_top);
        controlsBottom = findViewById(R.Id.controls_bottom);
        popupButton = findViewById(R.Id.popup_close);
        drmIndicator = findViewById(R.Id.drm_indicator);

        Switch simplePlayerSwitch = findViewById(R.Id.simple_player_switch);

        simplePlayerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PlayerPrefs.setWindowPlayer(getContext(), isChecked);

                showTimedMessage(isChecked ? "심플 플레이어 모드가 설정되었습니다." : getResources().getString(R.StringRes.simple_player_mode_off), 3000);
            }
        });

        loadingView = findViewById(R.Id.loading);
        messageView = findViewById(R.Id.message);
        rewindButton = findViewById(R.Id.rewind);
        playPauseButton = findViewById(R.Id.play_pause);
        forwardButton = findViewById(R.Id.forward);
        sideControls = findViewById(R.Id.rate_controls);
        speedLabel = findViewById(R.Id.rate_label);

        View rateUp = findViewById(R.Id.rate_up);
        View rateDown = findViewById(R.Id.rate_down);
        subtitleView = (StrokeTextView) findViewById(R.Id.subtitle);

        popupButton.setOnClickListener(popupListener);
        rewindButton.setOnClickListener(rewindListener);
        playPauseButton.setOnClickListener(playPauseListener);
        forwardButton.setOnClickListener(forwardListener);
        rateUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                increaseRate();
            }
        });
        rateDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                decreaseRate();
            }
        });

        surfaceView = findViewById(R.Id.surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);

        bottomBar = findViewById(R.Id.bottom_bar);
        positionLabel = findViewById(R.Id.position);
        seekBar = findViewById(R.Id.seek_bar);

        seekBar.setOnRangeSeekBarListener(seekListener);

        durationLabel = findViewById(R.Id.duration);
        brightnessPanel = findViewById(R.Id.brightness_panel);
        volumePanel = findViewById(R.Id.volume_panel);
        downloadManager = DownloadDatabase.getInstance(getContext());
        skipSeconds = PlayerPrefs.getFastSeekTime(getContext());
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_NONE);
        }

        audioManager.setMicrophoneMute(true);

        loadAnimations();
    }

    final Player.Listener playerEventListener = new Player.Listener() {
        
        // Stores the size for updateVideoLayout.
        @Override
        public void onVideoSizeChanged(VideoSize size) {
            videoWidth = size.X;
            videoHeight = size.Y;
            playbackHandler.sendEmptyMessage(MSG_VIDEO_SIZE);
        }
	
        @Override
        public void a0(boolean playWhenReady, int playbackState) {
            // 3: ready, 1: idle, 4: ended
            if(playbackState == 3) {
                if(mediaPlayer != null) {
                    mediaPlayer.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
		
            if(playbackState == 3 && playWhenReady) {
                if(!seeking) {
                    playbackHandler.sendEmptyMessage(MSG_START_PLAYBACK);
                }
		
                isPlaying = true;
                playbackHandler.sendEmptyMessage(MSG_END_SEEK);
                playPauseButton.setImageResource(R.DrawableRes.ic_pause_animated);

                Drawable d = playPauseButton.getDrawable();
                if (d instanceof Animatable) {
                    ((Animatable) d).start();
                }

            } else if(playbackState == 3 && seeking) {
                playbackHandler.sendEmptyMessage(MSG_END_SEEK);
            } else if(playbackState == 1) {
                new PopupPlayerService().stop(getContext());

                if (mediaUri != null) {
                    Logger.showToast(getContext(), "media error: " + mediaUri.toString(), Toast.LENGTH_LONG);
                } else {
                    Logger.showToast(getContext(), "media error");
                }
            } else if(playbackState == 4){
                playbackHandler.sendEmptyMessageDelayed(MSG_RESUME_AFTER_ERROR, 500);
            }
        }
	
        @Override
        public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
            if(mediaPlayer != null) {
                mediaPlayer.updateDuration();
            }
        }

        @Override
        public void w0(boolean isLoading) {
            if(mediaPlayer != null) {
                mediaPlayer.setReady(isLoading);
            }
        }

    };

    /**
     * The player is created on first surface creation; before that, openMedia returns without
     * preparing.
     */
    final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if(mediaPlayer == null) {
                createPlayer();
            }
	
            mediaPlayer.setVideoSurface(holder);
        }
	
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
	
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {}
	
    };
    /**
     * Clamps to the start: position 5000 ms with a 10 s step gives -5000, so the seek goes to 0.
     */
    final View.OnClickListener rewindListener = new View.OnClickListener() {
	
        @Override
        public void onClick(View view) {
            long current = mediaPlayer.getPosition();
            long seekBack = skipSeconds * 1000;
            long target = current - seekBack;
            seekTo(target < 0 ? 0 : target);
        }
	
    };
    /**
     * With a seek cap, a target past maxTime seeks to maxTime with a toast, so forward jumps stop
     * at the furthest point reached.
     */
    final View.OnClickListener forwardListener = new OnClickListener() {
	
        @Override
        public void onClick(View view) {
            long current = mediaPlayer.getPosition();
            long seekForward = skipSeconds * 1000;
            long target = current + seekForward;
	
            if(hasMaxTime) {
                if(target > maxTime) {
                    seekTo((int)maxTime);
                    showToast(getResources().getString(R.StringRes.seek_over_max_time));
                } else {
                    seekTo(target);
                }
            } else {
                seekTo(target);
            }
        }
	
    };

    /**
     * Runs on a new thread. It first writes progress to the download database in seconds, then
     * sends an LMS report when a URL is set. The interval is parsed without trimming; a failed
     * parse counts as 0 and gives a single attempt.
     */
    void reportPlayback(String mode, long duration, long position) {
        if(contentInfo == null || getContext() == null) {
            return;
        }
      
        new Thread(new Runnable() {
            @Override
            public void run() {
                reportProgress(duration / 1000, position / 1000, playTime, maxTime / 1000);
                
                if(StringUtils.hasText(contentInfo.lmsUrl)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("site-id", contentInfo.siteId);
                    params.put("user-id", contentInfo.userId);
                    
                    try {
                        if(StringUtils.hasText(contentInfo.extInfo)) {
                            params.put("ext-info", java.net.URLEncoder.encode(contentInfo.extInfo, "EUC-KR"));
                        }
                    } catch(UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    
                    params.put("duration-time", String.valueOf(duration / 1000));
                    params.put("play-cur-time", String.valueOf(position / 1000));
                    params.put("progress-time", String.valueOf(maxTime / 1000));
                    params.put("normal-time", String.valueOf(getNormalTime()));
                    params.put("rate-time", String.valueOf(getRateTime()));
                    params.put("device-info", Logger.getDeviceInfo(getContext()));
                    params.put("mode", mode);
                    
                    if(PlayerPrefs.isDebug(getContext())) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.showToast(getContext(), "SingleLMSSend: lecture-id: " + contentInfo.lectureId + " / current: " + position, Toast.LENGTH_LONG);
                            }
                        });
                    }
                    
                    int interval;
                    
                    try {
                        interval = Integer.parseInt(contentInfo.progressInterval);
                    } catch(NumberFormatException e) {
                        e.printStackTrace();
                        interval = 0;
                    }
                    
                    boolean sent = false;
                    
                    // Long report intervals retry up to five times until the server answers "1".
                    if(interval > 30) {
                        int attempts = 0;
                        
                        while(attempts < 5) {
                            HttpResponseData response = HttpClient.getInstance().request(contentInfo.lmsUrl, null, params, contentInfo.cookie);
                            
                            if(response != null && response.getBody() != null && StringUtils.containsText(new String(response.getBody()), "1")) {
                                sent = true;
                                break;
                            }
                            
                            attempts++;
                            
                            try {
                                Thread.sleep(1000);
                            } catch(InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        HttpResponseData response = HttpClient.getInstance().request(contentInfo.lmsUrl, null, params, contentInfo.cookie);
                        
                        // A single attempt counts as sent only when the body contains "1".
                        sent = response != null && response.getBody() != null && StringUtils.containsText(new String(response.getBody()), "1");
                    }
                    
                    // Reports the server did not accept are kept for a later resend.
                    if(!sent) {
                        LmsData lmsData = new LmsData();
                        lmsData.setLmsId(-1);
                        lmsData.setUserId(contentInfo.userId);
                        lmsData.setCourseId(contentInfo.courseId);
                        lmsData.setLectureId(contentInfo.lectureId);
                        lmsData.setLmsUrl(contentInfo.lmsUrl);
                        lmsData.setLmsTime(contentInfo.progressInterval);
                        lmsData.setExtInfo(contentInfo.extInfo);
                        lmsData.setDurationTime((int) (duration / 1000));
                        lmsData.setCurrentTime((int) (position / 1000));
                        lmsData.setProgressTime((int) (maxTime / 1000));
                        lmsData.setNormalTime(getNormalTime());
                        lmsData.setRateTime(getRateTime());
                        lmsData.setBookmarkList(encodeSubtitleList());
                        lmsData.setDeviceInfo(Logger.getDeviceInfo(getContext()));
                        lmsData.setMode(mode);
                        lmsData.setSendTime(System.currentTimeMillis());
                        
                        int insertID = LmsDatabase.getInstance(getContext()).insert(lmsData);
                        
                        if(PlayerPrefs.isDebug(getContext())) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.showToast(getContext(), "LMSDBHelper.insert: " + insertID);
                                }
                            });
                        }
                    }
                    
                    // The counters are reset only when an LMS URL is set, since this runs inside
                    // that branch.
                    playTime = 0L;
                    maxTime = 0L;
                    if ( contentInfo != null ) {
                        contentInfo.normalTime = 0F;
                        contentInfo.rateTime = 0F;
                    }
                }
            }
        }).start();
    }

    /**
     * True for content URIs, localhost URLs and file URLs; false for empty text.
     */
    boolean isLocalSource(String url) {
        if(!StringUtils.hasText(url)) {
            return false;
        }

        return StringUtils.startsWithText(url, "content") ||
                StringUtils.startsWithText(url, "http://localhost") || StringUtils.startsWithText(url, "file://");
    }

    /**
     * The float counters are truncated: 12.8 becomes 12.
     */
    int getNormalTime() {
        return (int) contentInfo.normalTime;
    }

    int getRateTime() {
        return (int) contentInfo.rateTime;
    }
    
    /**
     * Fits the video inside the view and keeps its aspect ratio. View 1920x1080 with video
     * 1440x1080: the view is wider, so height 1080 and width 1440. Video 1920x800: the video is
     * wider, so width 1920 and height 800.
     */
    void updateVideoLayout() {
        double viewWidth = getWidth();
        double viewHeight = getHeight();
        double videoRatio = (double)videoWidth / (double)videoHeight;
        double viewRatio = viewWidth / viewHeight;
        double w;
        double h;
	
        if(viewRatio < videoRatio) {
            w = viewWidth;
            h = w / videoRatio;
        } else {
            h = viewHeight;
            w = h * videoRatio;
        }
	
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = (int) Math.ceil(w);
        params.height = (int) Math.ceil(h);
	
        surfaceView.setLayoutParams(params);
    }

    /**
     * Saves the rate if asked, removes the overlay and unregisters the watchers. closePlayer runs
     * before release because its report reads duration and position from the player. Finally the
     * microphone is unmuted.
     */
    public void releasePlayer() {
        if(PlayerPrefs.isPlayRateUse(getContext())) {
            if(PlayerPrefs.isSavePlayRate(getContext())) {
                PlayerPrefs.setPlayRate(getContext(), playbackRate);
            }
        }

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        if(wm != null) {
            wm.removeView(this);
        }

        setKeepScreenOn(false);
        unregisterHdmiReceiver();
        unregisterMediaRouteCallback();
        closePlayer();
        cancelMirrorCheck();
        playbackHandler.removeMessages(MSG_UPDATE_PROGRESS);
	
        resetState();
	
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        audioManager.setMicrophoneMute(false);
    }

    /**
     * Clears the playback flags, the DRM count and the saved pause progress.
     */
    void resetState() {
        isPlaying = false;
        timersPaused = false;
        resumePending = false;
        drmStatusCount = 0;
        PlayerPrefs.setPauseProgress(getContext(), 0);
    }
	
    private final View.OnClickListener popupListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            new PopupPlayerService().stop(getContext());
        }

    };

    /**
     * Toggles by the player's playWhenReady flag and shows the controls.
     */
    private final View.OnClickListener playPauseListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mediaPlayer.isPlayWhenReady()) {
                pausePlayback();
            } else {
                resumePlayback();
            }

            showControlsTemporarily();
        }

    };

    /**
     * Same skip conditions as registerHdmiReceiver; the field is nulled so it can be registered
     * again.
     */
    void unregisterHdmiReceiver() {
        if(contentInfo == null) {
            return;
        }
	
        if(PlayerPrefs.isAllowCapture(getContext()) || contentInfo.localContent) {
            return;
        }
	
        if(hdmiReceiver != null) {
            getContext().unregisterReceiver(hdmiReceiver);
            hdmiReceiver = null;
        }
    }

    /**
     * Saves position and played time in seconds, and maxTime in seconds or "" without a cap, into
     * contentInfo, stops the popup and opens the matching activity: legacy mode, player mode 0, or
     * otherwise the ExoPlayer activity. FLAG_ACTIVITY_NEW_TASK is needed because activityContext
     * may not be an activity.
     */
    private final View.OnClickListener openFullscreenListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            contentInfo.resumePosition = Long.toString(mediaPlayer.getPosition() / 1000);
            contentInfo.playedTime = Long.toString(playTime);

            if ( hasMaxTime ) {
                contentInfo.maxTime = Long.toString(maxTime / 1000);
            }else{
                contentInfo.maxTime = "";
            }

            new PopupPlayerService().stop(getContext());

            Intent intent = null;

            if ( contentInfo.legacyMode ) {
                MediaPlayerActivity.setPlayData(contentInfo);
                intent = new Intent(activityContext, MediaPlayerActivity.class);
            } else if ( PlayerPrefs.getPlayerMode(activityContext) == 0 )
            {
                MediaPlayer2Activity.setContent(contentInfo);
                intent = new Intent(activityContext, MediaPlayer2Activity.class);
            } else {
                ExoPlayer2Activity.setPlayData(contentInfo);
                intent = new Intent(activityContext, ExoPlayer2Activity.class);
            }

            intent.setAction(ACTION_RETURN_FROM_POPUP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            activityContext.startActivity(intent);
        }

    };

    /**
     * Reapplies the immersive flags that showPopup sets.
     */
    public void hideSystemUi() {
        setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        // Reads the display size again after rotation so the subtitle size follows the new
        // orientation, then hides the system bars again.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        
        if(wm != null) {
            
            Point size = new Point();

            wm.getDefaultDisplay().getSize(size);
            
            screenWidth = size.x;
            screenHeight = size.y;
    
            if (screenWidth > screenHeight) {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.DimenRes.subtitle_size_landscape));
            } else {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.DimenRes.subtitle_size_portrait));
            }
        }
        
        hideSystemUi();
    }
    
    /** Vertical swipes on the left half change the brightness, on the right half the volume. */
    void handleVolumeBrightnessSwipe(MotionEvent event) {
        // The direction is chosen once per gesture from the start point's half of screenWidth.
        // Volume is initial + max * distance * 1.2 / screenHeight: max 15, height 1080, swipe up
        // 540 gives 9, so 3 becomes 12. The panel percent is initial * 100 / max + distance * 150
        // / height: 20 + 75 = 95. Brightness change is distance * 255 * 1.2 / height: 153 for that
        // swipe, so 100 gives 253/255. It is clamped to 0.01..1 and applied through
        // updateViewLayout.
        float rawX = event.getX();
        float rawY = event.getY();
        float heightDiff = rawY - touchStartY;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = rawX;
                touchStartY = rawY;
                volumeSwipe = false;
                brightnessSwipe = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!brightnessSwipe && !volumeSwipe) {
                    if (touchStartX < screenWidth * 0.5F) {
                        if (touchStartY > TOUCH_THRESHOLD && touchStartY < screenHeight - TOUCH_THRESHOLD) {
                            if (Math.abs(heightDiff) > TOUCH_THRESHOLD) {
                                brightnessSwipe = true;

                                // A negative screenBrightness means the window follows the system
                                // setting, so the 0-255 system value is the start; otherwise the
                                // window's 0-1 fraction is scaled to 0-255.
                                if (windowParams.screenBrightness < 0) {
                                    try {
                                        initialBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

                                    } catch (Settings.SettingNotFoundException ex) {
                                        ex.printStackTrace();
                                    }

                                } else {
                                    initialBrightness = windowParams.screenBrightness * 255;
                                }
                            }
                        }
                    } else {
                        if (touchStartY > TOUCH_THRESHOLD && touchStartY < screenHeight - TOUCH_THRESHOLD) {
                            if (Math.abs(heightDiff) > TOUCH_THRESHOLD) {
                                volumeSwipe = true;
                                initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            }
                        }
                    }
                }

                if (volumeSwipe) {
                    volumePanel.setVisibility(VISIBLE);
                    float distance = -heightDiff;
                    int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int newVolume = (int) (streamMaxVolume * distance * 1.2 / screenHeight) + initialVolume;
                    RelativeLayout.LayoutParams params = null;
                    int percent = 0;

                    if (newVolume > streamMaxVolume) {
                        newVolume = streamMaxVolume;
                    } else if (newVolume < 0) {
                        newVolume = 0;
                    }

                    percent = (int) ((initialVolume * 100 / streamMaxVolume) + (distance * 1.5 * 100.0 / screenHeight));

                    if (percent > 100) {
                        percent = 100;
                    } else if (percent < 0) {
                        percent = 0;
                    }

                    params = (RelativeLayout.LayoutParams) volumePanel.getLayoutParams();
                    params.width = screenWidth / 2;
                    params.height = (int) (screenHeight * (percent / 100f));
                    volumePanel.setLayoutParams(params);
                    volumePanel.requestLayout();
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);

                } else if (brightnessSwipe) {
                    brightnessPanel.setVisibility(VISIBLE);
                    float distance = -heightDiff;
                    float change = (int) (distance * 255.0F * 1.2 / screenHeight);
                    int percent = 0;
                    RelativeLayout.LayoutParams params = null;

                    if ((initialBrightness + change) / 255f >= 1) {
                        windowParams.screenBrightness = 1f;

                    } else if ((initialBrightness + change) / 255f <= 0) {
                        windowParams.screenBrightness = 0.01f;

                    } else {
                        windowParams.screenBrightness = (change + initialBrightness) / 255f;
                    }

                    percent = (int) ((initialBrightness * 100f / 255f) + (distance * 1.5 * 100.0 / screenHeight));

                    if (percent > 100) {
                        percent = 100;
                    } else if (percent < 0) {
                        percent = 0;
                    }

                    params = (RelativeLayout.LayoutParams) brightnessPanel.getLayoutParams();
                    params.width = screenWidth / 2;
                    params.height = (int) (screenHeight * (percent / 100f));
                    brightnessPanel.setLayoutParams(params);
                    brightnessPanel.requestLayout();

                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

                    if (wm != null) {
                        wm.updateViewLayout(this, windowParams);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gesture state kept between events: the start point, the chosen swipe kind, and the volume
     * and brightness at the start.
     */
    private float touchStartX, touchStartY;
    private WindowManager.LayoutParams windowParams;
    private float initialBrightness;
    private boolean brightnessSwipe;
    private boolean volumeSwipe;
    private int initialVolume;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // ANDing getAction() with getActionMasked() equals getActionMasked(), because the masked
        // value's bits are a subset of the full action.
        int action = event.getAction() & event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                handleVolumeBrightnessSwipe(event);
                return true;

            // Lifting the finger passes the event to the drag controller and hides both level
            // panels; every event is consumed.
            case MotionEvent.ACTION_UP:
                touchController.onTouchUp(event);
                brightnessPanel.setVisibility(GONE);
                volumePanel.setVisibility(GONE);
                return true;

            default:
                return true;
        }
    }

}
