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
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import kr.ixtevio.lib.zoneplayer.subtitles.Cue;
import kr.ixtevio.lib.zoneplayer.subtitles.SmiSubtitleController;
import kr.ixtevio.lib.zoneplayer.subtitles.SubtitleController;
import kr.ixtevio.lib.zoneplayer.subtitles.SubtitleDownloader;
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

public class PopupPlayerView extends RelativeLayout implements ZonePlayerConstants, PlayerMessageKeys, PopupDragController.TouchEndListener {
    /**
     * Receives callbacks from subtitleManager once loadSubtitles attaches it. Its job is to flip
     * subtitlesAvailable, pick the starting track and put cue text into subtitleView.
     */
    class SubtitleListener implements SubtitleController {
        SubtitleListener() {}

        @Override
        public void startTiming(long offset, SubtitleController.Listener listener) {}

        @Override
        public void removeListener(SubtitleController.Listener listener) {}

        @Override
        public long getPosition(boolean blockingDeliver, boolean updateTime) throws IllegalStateException {
            return 0;
        }

        /**
         * A fileCount of 0 is the only case handled: it marks subtitles available and selects
         * mediaInfo.subtitleTrack when that index is above 0, so track 0 stays the default. Any
         * other count leaves the flag and the view unchanged.
         */
        @Override
        public void showTrackList(int fileCount, final ArrayList<RecordInfo> tracks) {
            if (fileCount == 0) {
                subtitlesAvailable = true;

                // The track switch is posted to uiHandler because this callback can arrive on the
                // ContentLoadTask background thread, where loadSubtitles runs.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> items = new ArrayList<>();
                        for (int i = 0; i < tracks.size(); i++) {
                            items.add(tracks.get(i).name);
                        }

                        if (mediaInfo.subtitleTrack > 0) {
                            subtitleManager.seekToTrack(mediaInfo.subtitleTrack);
                        }
                    }
                });

                // Shows or hides subtitleView per the preference and restarts the
                // MSG_SUBTITLE_UPDATE polling loop that feeds positions to subtitleManager.
                updateSubtitleVisibility();
            }
        }

        @Override
        public void notifyLoadResult(int loadCount) {
            // Only a load count of 0 sets the flag; nonzero counts leave subtitlesAvailable as it
            // was.
            if (loadCount == 0) {
                subtitlesAvailable = true;
            }
        }

        @Override
        public void showSubtitle(Cue cue) {
            // Cue text is parsed as HTML, so markup in the subtitle file becomes styling instead
            // of being shown as literal tags.
            subtitleView.setText(Html.fromHtml(cue.getText()));
        }

        @Override
        public void attachSource(Listener listener, String rootDir, String subtitlePath, String trigger) {
            // An explicit subtitle path wins; without one, the listener is asked to load by URI
            // from rootDir, with the same trigger passed through in both cases.
            if (StringUtils.hasText(subtitlePath)) {
                listener.loadFile(rootDir, subtitlePath, trigger);
            } else {
                listener.loadFileFromUri(rootDir, trigger);
            }
        }

        @Override
        public void setListenerWithTracks(Listener listener, ArrayList<RecordInfo> tracks) {
            // A null listener is ignored, so the tracks are then never handed on for loading.
            if (listener != null) {
                listener.loadTracks(tracks);
            }
        }
    }

    /**
     * Scheduled by startPlayTimer with a one-second period, so watchedMs grows by 1 per tick of
     * active playback and counts seconds, not milliseconds, despite its name.
     */
    class PlayTimeTask extends TimerTask {
        @Override
        public void run() {
            if (playing && !stopped && !suspended) {
                watchedMs++;
            }

            // While a maximum-time cap is set, maxTime also works as a high-water mark: it rises
            // to the furthest position in milliseconds reached during playback, which lets the
            // user later seek up to any point already watched.
            if (hasMaxTime && !stopped && !suspended) {
                long position = player.getPosition();
                if (position > maxTime) {
                    maxTime = position;
                }
            }
        }
    }

    /**
     * Sends a periodic "play" record to mediaInfo.lmsUrl from the Timer thread. All times go out
     * in whole seconds, for example a position of 83500 ms becomes "83".
     */
    class LmsTimerTask extends TimerTask {
        @Override
        public void run() {
            // A released player, a suspended or stopped session, or a detached view skips this
            // tick entirely, including the reset of normalTime and rateTime at the end.
            if (player == null || suspended || stopped || getContext() == null) {
                return;
            }

            long duration = player.getDuration();
            long position = player.getPosition();

            if (mediaInfo != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("site-id", mediaInfo.siteId);
                params.put("user-id", mediaInfo.userId);

                try {
                    if (StringUtils.hasText(mediaInfo.extInfo)) {
                        // Only non-empty ext-info is sent, URL-encoded as EUC-KR; if that charset
                        // were missing the parameter would simply be left out.
                        params.put("ext-info", URLEncoder.encode(mediaInfo.extInfo, "EUC-KR"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                params.put("duration-time", String.valueOf(duration / 1000));
                params.put("play-cur-time", String.valueOf(position / 1000));
                params.put("progress-time", String.valueOf(maxTime / 1000));
                params.put("normal-time", String.valueOf(getNormalTime()));
                params.put("rate-time", String.valueOf(getRateTime()));
                params.put("device-info", Logger.getDeviceInfo(getContext()));
                params.put("mode", "play");

                // The debug toast is posted to uiHandler because this method runs on the Timer
                // thread.
                if (PlayerPrefs.isDebug(getContext())) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String msg = "LMSTimerTask: lecture-id: " + mediaInfo.lectureId + " / current: " + position;
                            Logger.showToast(getContext(), msg, Toast.LENGTH_LONG);
                        }
                    });
                }

                // lmsTime is the same number of seconds used as this timer's period. Above 30
                // seconds each report is confirmed: for example "60" gives a report every minute
                // and up to five attempts, with a one-second pause after any reply whose body
                // lacks "1". A null response skips the pause and goes straight to the next
                // attempt.
                if (Integer.parseInt(mediaInfo.lmsTime.trim()) > 30) {
                    // up to 5 attempts until the server answers "1"
                    for (int i = 0; i < 5; i++) {
                        HttpClient conn = HttpClient.getInstance();
                        HttpResponseData data = conn.request(mediaInfo.lmsUrl, null, params, mediaInfo.requestKey);
                        if (data != null && data.getBody() != null) {
                            String response = new String(data.getBody());
                            if (StringUtils.containsText(response, "1")) {
                                break;
                            } else {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else { //just send
                    // For 30 seconds or less the reply is not read, so a lost report is not
                    // retried.
                    HttpClient connection = HttpClient.getInstance();
                    connection.request(mediaInfo.lmsUrl, null, params, mediaInfo.requestKey);
                }
            }

            // Clearing both counters after every send makes each report carry only the time
            // accumulated by ProgressTask since the previous one.
            if (mediaInfo != null) {
                mediaInfo.normalTime = 0F;
                mediaInfo.rateTime = 0F;
            }
        }
    }

    /**
     * Started by startMirrorCheck with a 3 s delay and 3 s period. On each tick it checks every
     * listed package name, and each one found posts a pause and onBlockedApp to the UI thread;
     * onBlockedApp cancels this timer, so later ticks stop.
     */
    class MirrorCheckTask extends TimerTask {
        final String[] PACKAGES = {
            "com.rsupport", "com.ahranta.android.scrd.m", "com.samsung.smartviewad", "com.samsung.smartview"
        };

        @Override
        public void run() {
            for (String packageName : PACKAGES) {
                if (Logger.isPackageInstalled(getContext(), packageName)) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pausePlayback();
                            onBlockedApp();
                        }
                    });
                }
            }
        }
    }

    /**
     * Polls mediaInfo.statusUrl on the status timer and stops playback when the server does not
     * approve it. Nothing happens for a stopped session, a detached view or missing play data.
     */
    class StatusTask extends TimerTask {
        @Override
        public void run() {
            if (mediaInfo == null || stopped || getContext() == null) {
                return;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("site-id", mediaInfo.siteId);
            params.put("user-id", mediaInfo.userId);

            try {
                if (StringUtils.hasText(mediaInfo.extInfo)) {
                    params.put("ext-info", URLEncoder.encode(mediaInfo.extInfo, "EUC-KR"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            params.put("device-info", Logger.getDeviceInfo(getContext()));
            // Post-increment, so the first report after resetState sends "0", then 1, 2 and so on.
            params.put("status", String.valueOf(statusCount++));
            // drmContent is true for local URIs (see isLocalUri), so downloaded files report "DRM"
            // and remote URLs report "STREAMING".
            params.put("mode", drmContent ? "DRM" : "STREAMING");

            HttpClient connection = HttpClient.getInstance();
            HttpResponseData data = connection.request(mediaInfo.statusUrl, null, params, mediaInfo.requestKey);

            if (PlayerPrefs.isDebug(getContext())) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.showToast(getContext(), params.toString());
                    }
                });

                Logger.logDebug("DRMTimerTask: " + params.toString());
            }

            // Three outcomes: a null response does nothing; an empty body stops playback with the
            // default message; a body that is not JSON returns silently; parsed JSON goes to
            // handleStatusResponse, which stops unless its code is "1".
            if (data != null && data.getBody() != null) {
                String response = new String(data.getBody());
                if (StringUtils.hasText(response)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    handleStatusResponse(json);

                } else {
                    showErrorAndExit(null);
                }
            }
        }
    }

    /**
     * Handles HDMI plug broadcasts registered by registerHdmiReceiver. Only a "state" extra of
     * true reacts, pausing and closing through onMirroringDetected; unplug events and other
     * actions are ignored.
     */
    class HdmiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (StringUtils.equalsTrimmed(action, "android.intent.action.HDMI_PLUGGED") ||
                        StringUtils.equalsTrimmed(action, "com.sonyericsson.intent.action.HDMI_EVENT")) {
                    boolean hdmiOn = intent.getBooleanExtra("state", false);

                    if (hdmiOn) {
                        if (player != null && player.isPlayWhenReady()) {
                            pausePlayback();
                        }

                        onMirroringDetected();
                    }
                }
            }
        }
    }

    /**
     * Loads one PlayData item: subtitles in the background, then the rest of the setup and the
     * media open on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class ContentLoadTask extends AsyncTask<PlayData, Void, Void> {
        PlayData info;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears any cue left over from a previous item before the new load starts.
            subtitleView.setText("");
        }

        @Override
        @SuppressLint("WrongThread")
        protected Void doInBackground(PlayData... data) {
            try {
                // Waits one second before loading; an interrupt only cuts the wait short.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Subtitles load here, off the UI thread, because non-local tracks are downloaded.
            // The DRM flag is set first because loadSubtitles reads it; views are set in
            // onPostExecute.
            info = data[0];
            drmContent = isLocalUri(info.contentUrl);

            if (PlayerPrefs.isUseSubtitles(getContext())) {
                loadSubtitles();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Set again on the UI thread so the icon and the later reads agree with the value
            // loadSubtitles used.
            drmContent = isLocalUri(info.contentUrl);
            drmIcon.setImageResource(drmContent ? R.drawable.ic_drm : R.drawable.ic_streaming);

            try {
                // watchedTime text is parsed as is; empty or non-numeric text keeps the previous
                // watchedMs.
                watchedMs = Long.parseLong(info.watchedTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            try {
                // maxTimeText is in seconds, and setMaxTime turns it into milliseconds, so "120"
                // gives a 120000 ms cap. A value of 0 or less removes the cap.
                maxTime = Long.parseLong(info.maxTimeText);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (maxTime > 0) {
                setMaxTime(maxTime);
            } else {
                clearMaxTime();
            }

            // A saved rate above rateLimit is cut to it, so a saved 2.5 starts at 2.0; with the
            // rate feature off, playback always starts at 1.0.
            if (PlayerPrefs.isPlayRateUse(getContext())) {
                playbackRate = PlayerPrefs.getPlayRate(getContext()) > rateLimit ?
                        rateLimit : PlayerPrefs.getPlayRate(getContext());
            } else {
                playbackRate = 1.0F;
            }

            // lastPosition is in seconds; openMedia converts it and starts preparing the player.
            openMedia(info.contentUrl, info.lastPosition);
        }
    }

    /**
     * Runs on the looper of the thread that creates the view and holds the view through a
     * WeakHandler, so pending messages do not keep a removed view alive.
     */
    static class MessageHandler extends WeakHandler<PopupPlayerView> {
        MessageHandler(PopupPlayerView instance) {
            super(instance);
        }

        @SuppressLint("SwitchIntDef")
        @Override
        public void handleMessage(Message msg) {
            PopupPlayerView instance = getReferent();

            switch (msg.what) {
                // The rate control is hidden and shown only when the rate preference is on, so
                // otherwise it keeps the visibility from the layout.
                case MSG_HIDE_CONTROLS:
                    if (instance.controlsVisible) {
                        instance.topControls.setVisibility(View.GONE);
                        instance.bottomControls.setVisibility(GONE);
                        
                        if (PlayerPrefs.isPlayRateUse(instance.getContext())) {
                            instance.volumeControl.setVisibility(View.GONE);
                        }
                        
                        instance.seekBarContainer.setVisibility(View.GONE);

                        instance.controlsVisible = false;
                    }
                    break;

                case MSG_SHOW_CONTROLS:
                    if (!instance.controlsVisible) {
                        instance.controlsVisible = true;

                        if (instance.player != null && instance.player.isPlayWhenReady()) {
                            instance.playButton.setImageResource(R.drawable.ic_popup_pause);
                        } else {
                            instance.playButton.setImageResource(R.drawable.ic_popup_play);
                        }

                        instance.topControls.setVisibility(View.VISIBLE);
                        instance.bottomControls.setVisibility(VISIBLE);
                        
                        if (PlayerPrefs.isPlayRateUse(instance.getContext())) {
                            instance.volumeControl.setVisibility(View.VISIBLE);
                        }
                        
                        instance.seekBarContainer.setVisibility(View.VISIBLE);
                    }
                    break;

                case MSG_RESET_CONTROLS:
                    instance.hideControls();
                    break;

                // Reschedules itself to land near the next whole second of playback. For example
                // position 12345 ms gives 12345 % 1000 = 345 and a delay of 655 ms; a 0 from
                // updateProgress during a seek gives 1000 ms. The loop ends only when hideControls
                // or release removes pending MSG_PROGRESS_UPDATE messages.
                case MSG_PROGRESS_UPDATE:
                    int position = instance.updateProgress();

                    int nextPosition = 1000 - position % 1000;
                    sendMessageDelayed(obtainMessage(MSG_PROGRESS_UPDATE), nextPosition);
                    break;

                // Sent whenever the player reports READY with play-when-ready outside a seek, so
                // it can run more than once per item. Repeats are tolerated: startPlayTimer and
                // startMirrorCheck start only once, while the progress, LMS and status timers are
                // stopped and recreated.
                case MSG_PREPARED:
                    if (PlayerPrefs.isWindowPlayer(instance.getContext())) {
                        instance.resizeVideo();
                    }
                    
                    instance.resumeWithPlay();
                    instance.hideLoading();

                    // The seek bar range is set in milliseconds from the player's duration,
                    // matching the positions updateProgress writes into it.
                    if (instance.mediaInfo != null) {
                        instance.startPlayTimer();
                        instance.startProgressTimer();

                        if (instance.player != null) {
                            int duration = (int) instance.player.getDuration();
                            instance.seekBar.setRange(0, duration);
                        }
                    }

                    instance.startMirrorCheck();

                    // LMS reporting needs a URL and a nonzero lmsTime. Delay 0 sends the first
                    // report at once; unparsable text leaves time at 0, and startLmsTimer then
                    // returns without scheduling.
                    if (StringUtils.hasText(instance.mediaInfo.lmsUrl) &&
                            StringUtils.hasText(instance.mediaInfo.lmsTime) && !StringUtils.equalsTrimmed(instance.mediaInfo.lmsTime, "0")) {
                        int time = 0;
                        try {
                            time = Integer.parseInt(instance.mediaInfo.lmsTime.trim());
                        } catch (NumberFormatException ignored) {}

                        instance.startLmsTimer(0, time);
                    }

                    // Status checks start after one full interval. For example "5" gives a first
                    // check after 5 s, then every 10 s, because startStatusTimer raises the period
                    // but not the delay to 10.
                    if (StringUtils.hasText(instance.mediaInfo.statusUrl) &&
                            StringUtils.hasText(instance.mediaInfo.statusInterval) && !StringUtils.equalsTrimmed(instance.mediaInfo.statusInterval, "0")) {

                        int time = 0;
                        try {
                            time = Integer.parseInt(instance.mediaInfo.statusInterval.trim());
                        } catch (NumberFormatException ignored) {}

                        instance.startStatusTimer(time, time);
                    }
                    
                    break;

                case MSG_VIDEO_SIZE:
                    break;

                case MSG_VOLUME_CHECK:
                    if (!instance.playing) {
                        instance.showNumberToast(100);
                    }
                    break;

                // The only place that clears seeking, which lets seekTo accept the next request
                // and removes the loading indicator.
                case MSG_RESUME_SEEK:
                    instance.seeking = false;
                    instance.hideLoading();
                    break;

                // Posted 300 ms after STATE_ENDED; it flips the icon to play and hands over to
                // finishPlayback for logging and the end dialog.
                case MSG_STOP:
                    instance.playing = false;
                    instance.playButton.setImageResource(R.drawable.anim_pause_to_play);
                    ((Animatable)instance.playButton.getDrawable()).start();
                    instance.finishPlayback();
                    break;

                // Polls every 500 ms, passing the chosen track and the current position so the
                // controller can show the right cue. stopSubtitleUpdates breaks the loop.
                case MSG_SUBTITLE_UPDATE:
                    if (instance.player != null) {
                        instance.subtitleManager.onTrackChanged(instance.mediaInfo.subtitleTrack, instance.player.getPosition());
                    }

                    instance.messageHandler.sendEmptyMessageDelayed(MSG_SUBTITLE_UPDATE, 500);
                    break;
            }
        }
    }

    /**
     * Set as the action on the activity intent built in onPopupClickListener when playback moves
     * back to a full-screen player.
     */
    public final static String ACTION_RETURN_FROM_POPUP = "action_return_from_popup";

    /**
     * Message codes for MessageHandler; they only need to be distinct from each other.
     */
    private final static int MSG_RESET_CONTROLS = 1;
    private final static int MSG_SHOW_CONTROLS = 2;
    private final static int MSG_HIDE_CONTROLS = 3;
    private final static int MSG_PROGRESS_UPDATE = 4;
    private final static int MSG_VIDEO_SIZE = 5;
    private final static int MSG_PREPARED = 6;
    private final static int MSG_VOLUME_CHECK = 7;
    private final static int MSG_RESUME_SEEK = 9;
    private final static int MSG_STOP = 12;
    private final static int MSG_SUBTITLE_UPDATE = 13;

    private final static int GESTURE_SIZE_LIMIT = 80;
    /**
     * A gesture counts only if it started more than this many pixels from the top and bottom edges
     * and moved vertically further than this.
     */
    private final static int GESTURE_MIN_DISTANCE = 40;

    /**
     * ProgressTask runs every 400 ms and adds 0.4 s each time, so the two constants must change
     * together; ten ticks add 4.0 s.
     */
    final static int PROGRESS_INTERVAL_MS = 400;
    final static float PROGRESS_STEP_SECONDS = .4f;

    /**
     * Set only by the two-argument constructor and used to start the full-screen activity.
     */
    Context appContext;

    SurfaceHolder surfaceHolder;
    PlaybackController player;
    SurfaceView surfaceView;
    Uri mediaUri;

    View topControls;
    View bottomControls;
    ImageView backButton;
    ImageView popupButton;
    ImageView drmIcon;
    ImageView playButton;
    TextView rateText;

    View loadingView;
    View volumeControl;
    View rewindButton;
    View forwardButton;

    View seekBarContainer;
    StrokeTextView currentTimeView;
    StrokeTextView durationView;
    StrokeTextView subtitleView;
    RangeSeekBar<Integer> seekBar;

    ViewGroup brightnessPanel;
    ViewGroup volumePanel;

    private AudioManager audioManager;
    /**
     * Microphone mute state before initViews forced it on; release writes it back.
     */
    private boolean micMutedBefore;
    private int startVolume;
    private float startBrightness;
    private boolean volumeGesture;
    private boolean brightnessGesture;
    private boolean controlsVisible;

    PopupDragController touchHandler;
    WindowManager.LayoutParams windowParams;

    DownloadDatabase downloadManager;

    HdmiReceiver hdmiReceiver;
    Timer playTimer;
    Timer progressTimer;
    Timer statusTimer;
    Timer lmsTimer;
    Timer mirrorTimer;
    Toast toast;

    /**
     * Shared by the UI thread and timer threads: playing drives watchedMs and ProgressTask,
     * seeking blocks new seeks until READY, suspended pauses the counters and changes how prepare
     * resumes.
     */
    int statusCount;
    boolean playing;
    boolean seeking;
    boolean suspended;
    boolean stopped;
    /**
     * Seconds of playback counted by PlayTimeTask, restored from PlayData and cleared after a
     * learning log is sent.
     */
    long watchedMs;
    long startTime;
    /**
     * maxTime is in milliseconds. It is both the seek cap used when hasMaxTime is true and the
     * furthest point reached, pushed forward by PlayTimeTask.
     */
    boolean hasMaxTime;
    long maxTime;
    /**
     * True when the content URI is local by isLocalUri; it picks local subtitle paths over
     * downloads and the status mode text.
     */
    boolean drmContent;

    final float minRate = 0.5f;
    final float maxRate = 2.0f;
    float playbackRate = 1.0f;
    /**
     * Upper bound for the playback rate, used both when the saved rate is restored and in
     * setRateDelta; minRate is the lower bound.
     */
    float rateLimit = 2.0f;

    int skipSeconds;
    int videoWidth;
    int videoHeight;

    /**
     * Both handlers bind to the looper of the thread that creates the view; timer and background
     * threads post UI work through them.
     */
    Handler uiHandler = new Handler();
    final Handler messageHandler = new MessageHandler(this);
    PlayData mediaInfo;

    SubtitleListener subtitleListener = new SubtitleListener();
    SmiSubtitleController subtitleManager = new SmiSubtitleController();
    /**
     * Field initialisers run after super(c), so getContext() already returns the constructor's
     * context here.
     */
    SubtitleDownloader subtitleCache = new SubtitleDownloader(getContext());
    boolean subtitlesAvailable;

    private int screenWidth;
    private int screenHeight;
    private float touchStartX;
    private float touchStartY;
    Handler mainHandler = new Handler();

    MediaRouter mediaRouter;
    MediaRouter.SimpleCallback mediaRouteCallback;

    /**
     * Hands playback back to a full-screen activity. Position and cap are stored in seconds and
     * the watch count as text so the target resumes at the same spot; an empty maxTimeText means
     * no cap.
     */
    final OnClickListener onPopupClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mediaInfo.lastPosition = Long.toString(player.getPosition() / 1000);
            mediaInfo.watchedTime = Long.toString(watchedMs);

            if (hasMaxTime) {
                mediaInfo.maxTimeText = Long.toString(maxTime / 1000);
            } else {
                mediaInfo.maxTimeText = "";
            }
            
            // Stops the popup service before launching the activity.
            PopupPlayerService service = new PopupPlayerService();
            service.stop(getContext());

            Intent intent;
            // useMediaPlayerActivity takes priority; otherwise player mode 0 selects
            // MediaPlayer2Activity and any other mode ExoPlayer2Activity. Play data goes through
            // each class's static setter before start.
            if (mediaInfo.useMediaPlayerActivity) {
                MediaPlayerActivity.setPlayData(mediaInfo);
                intent = new Intent(appContext, MediaPlayerActivity.class);
            } else {
                if (PlayerPrefs.getPlayerMode(appContext) == 0) {
                    MediaPlayer2Activity.setContent(mediaInfo);
                    intent = new Intent(appContext, MediaPlayer2Activity.class);
                } else {
                    ExoPlayer2Activity.setPlayData(mediaInfo);
                    intent = new Intent(appContext, ExoPlayer2Activity.class);
                }
            }
            
            intent.setAction(ACTION_RETURN_FROM_POPUP);
            // Required because appContext is not an Activity, so the launch needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            appContext.startActivity(intent);
        }
    };

    final OnClickListener onCloseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            PopupPlayerService service = new PopupPlayerService();
            service.stop(getContext());
        }
    };

    final RangeSeekBar.OnRangeListener seekListener = new RangeSeekBar.OnRangeListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, Object leftValue, Object rightValue) {}

        @Override
        public void onRangeFinished(RangeSeekBar view, Object leftValue) {
            int position = (int) leftValue;

            if (hasMaxTime) {
                if (position > maxTime) {
                    seekTo((int) maxTime);
                    showToast(getResources().getString(R.string.seek_over_max_time));
                } else {
                    seekTo(position);
                    updateProgress();
                    currentTimeView.setText(Logger.formatTime(position));
                }
            } else {
                seekTo(position);
                updateProgress();
                currentTimeView.setText(Logger.formatTime(position));
            }
        }
    };

    /**
     * Creates the player again if it was released, then attaches each newly created surface so
     * video has somewhere to render.
     */
    final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (player == null) {
                initPlayer();
            }

            player.setVideoSurface(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {}
    };

    final OnClickListener onRewindClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // skipSeconds comes from preferences; a result below zero is clamped, so 5000 ms minus
            // a 10 s skip seeks to 0.
            long position = player.getPosition() - (skipSeconds * 1000);

            seekTo(position < 0 ? 0 : position);
        }
    };

    final OnClickListener onForwardClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same cap rule as the seek bar; seekTo itself also pulls targets in the last 10 s of
            // the media back by 10 s.
            long position = player.getPosition() + (skipSeconds * 1000);

            if (hasMaxTime) {
                if (position > maxTime) {
                    seekTo((int) maxTime);
                    showToast(getResources().getString(R.string.seek_over_max_time));
                } else {
                    seekTo(position);
                }
            } else {
                seekTo(position);
            }
        }
    };

    final OnClickListener onPlayClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The player's play-when-ready flag decides the toggle, not the playing field; icon
            // animations are posted so they run after the state change.
            if (player.isPlayWhenReady()) {
                playing = false;
                player.setPlayWhenReady(false);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playButton.setImageResource(R.drawable.anim_pause_to_play);
                        ((Animatable)playButton.getDrawable()).start();
                    }
                });
            } else {
                playing = true;
                player.setPlayWhenReady(true);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playButton.setImageResource(R.drawable.anim_play_to_pause);
                        ((Animatable)playButton.getDrawable()).start();
                    }
                });
            }

            // Showing controls also restarts the progress loop so the time labels are current.
            showControls();
        }
    };

    /**
     * Bridges player events to the controller and to MessageHandler, so UI work runs on the
     * handler's thread.
     */
    final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
            if (player != null) {
                player.onMediaItemTransition();
            }
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            // Stored for resizeVideo; MSG_VIDEO_SIZE itself does nothing in the handler.
            videoWidth = videoSize.width;
            videoHeight = videoSize.height;

            messageHandler.sendEmptyMessage(MSG_VIDEO_SIZE);
        }

        @Override
        public void w0(boolean isLoading) {
            if (player != null) {
                player.onLoadingChanged(isLoading);
            }
        }

        @Override
        public void a0(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {
                if (player != null) {
                    player.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }

            if (playbackState == Player.STATE_READY && playWhenReady) {
                // A READY after a seek must not rerun the startup work in MSG_PREPARED, so it only
                // clears the seek.
                if (!seeking) {
                    messageHandler.sendEmptyMessage(MSG_PREPARED);
                }

                playing = true;
                messageHandler.sendEmptyMessage(MSG_RESUME_SEEK);

                playButton.setImageResource(R.drawable.anim_play_to_pause);
                ((Animatable)playButton.getDrawable()).start();

            } else if (playbackState == Player.STATE_READY) {
                // A seek that completes while paused also ends the pending seek.
                messageHandler.sendEmptyMessage(MSG_RESUME_SEEK);

            } else if (playbackState == Player.STATE_IDLE) {
                // IDLE is treated as a failed load: the service is stopped and the URI, when
                // known, appears in a long toast.
                PopupPlayerService service = new PopupPlayerService();
                service.stop(getContext());

                if (mediaUri != null) {
                    Logger.showToast(getContext(), "media error: " + mediaUri.toString(), Toast.LENGTH_LONG);
                } else {
                    Logger.showToast(getContext(), "media error");
                }

            } else if (playbackState == Player.STATE_ENDED) {
                // The 300 ms delay lets the final state settle before MSG_STOP ends playback and
                // shows the end dialog.
                messageHandler.sendEmptyMessageDelayed(MSG_STOP, 300);
            }
        }
    };

    /**
     * Single-argument form leaves mediaInfo and appContext unset.
     */
    public PopupPlayerView(Context c) {
        super(c);

        initViews();
    }

    /**
     * Fields are assigned before initViews because initViews reads the default popup size from
     * mediaInfo.
     */
    public PopupPlayerView(Context c, PlayData data) {
        super(c);

        appContext = c;
        mediaInfo = data;

        initViews();
    }

    /**
     * Inflates the layout into this view and wires every control. The order matters: the drag
     * controller needs mediaInfo, and the surface callback must be in place before the surface is
     * created.
     */
    void initViews() {
        inflate(getContext(), R.layout.popup_player_view, this);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setClickable(true);

        // The drag controller gets the default popup size and this view as its touch-end listener,
        // which toggles the controls through onTouchEnd.
        touchHandler = new PopupDragController(this, mediaInfo.defaultWidth, mediaInfo.defaultHeight, this);

        topControls = findViewById(R.id.popup_top_controls);
        bottomControls = findViewById(R.id.popup_bottom_controls);
        backButton = findViewById(R.id.popup_back_button);
        popupButton = findViewById(R.id.popup_close_button);
        drmIcon = findViewById(R.id.popup_drm_icon);

        loadingView = findViewById(R.id.popup_loading);

        rewindButton = findViewById(R.id.popup_rewind);
        playButton = findViewById(R.id.popup_play);
        forwardButton = findViewById(R.id.popup_forward);

        volumeControl = findViewById(R.id.popup_rate_control);

        rateText = findViewById(R.id.popup_rate_text);

        // The rate-up area calls speedUp and the rate-down area calls slowDown.
        View leftBlank = findViewById(R.id.popup_rate_up);
        View rightBlank = findViewById(R.id.popup_rate_down);

        subtitleView = findViewById(R.id.popup_subtitle);

        backButton.setOnClickListener(onPopupClickListener);
        popupButton.setOnClickListener(onCloseClickListener);
        rewindButton.setOnClickListener(onRewindClickListener);
        playButton.setOnClickListener(onPlayClickListener);
        forwardButton.setOnClickListener(onForwardClickListener);

        leftBlank.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                speedUp();
            }
        });

        rightBlank.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slowDown();
            }
        });

        surfaceView = findViewById(R.id.popup_surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);

        seekBarContainer = findViewById(R.id.popup_seek_container);
        currentTimeView = findViewById(R.id.popup_current_time);
        seekBar = findViewById(R.id.popup_seek_bar);
        seekBar.setOnRangeSeekBarListener(seekListener);

        durationView = findViewById(R.id.popup_duration);
        brightnessPanel = findViewById(R.id.popup_brightness_panel);
        volumePanel = findViewById(R.id.popup_volume_panel);

        downloadManager = DownloadDatabase.getInstance(getContext());
        skipSeconds = PlayerPrefs.getFastSeekTime(getContext());

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // From Android 10 on, other apps may not capture this app's audio playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_NONE);
        }

        // The player exists before any surface; surfaceCreated then attaches the surface to it.
        initPlayer();
        // Mutes the device microphone; release() restores the previous setting.
        micMutedBefore = audioManager.isMicrophoneMute();
        audioManager.setMicrophoneMute(true);
    }

    /**
     * Uses the application context and passes playerListener, so all state callbacks arrive in
     * this view.
     */
    void initPlayer() {
        final DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(getContext().getApplicationContext());

        player = new PlaybackController(getContext().getApplicationContext(), trackSelector, playerListener);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // In popup mode a rotation can push the window off screen, so it is clamped and
        // re-applied.
        if (!PlayerPrefs.isWindowPlayer(getContext())) {
            touchHandler.clampPosition();
            touchHandler.updateWindow();
        }

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);

            // Screen size is read again because the gesture math and subtitle size depend on it.
            screenWidth = size.x;
            screenHeight = size.y;

            if (screenWidth > screenHeight) {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_subtitle_size_landscape));
            } else {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_subtitle_size_portrait));
            }
        }


        hideSystemUi();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Full-window mode uses drags for volume and brightness and sends only the lift to the
        // drag controller; popup mode passes every phase, including second-finger pinches, to it.
        if (PlayerPrefs.isWindowPlayer(getContext())) {
            final int action = event.getAction();
            switch (action & event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    handleVolumeBrightnessGesture(event);
                    break;

                case MotionEvent.ACTION_UP:
                    touchHandler.onTouchUp(event);
                    volumePanel.setVisibility(View.GONE);
                    brightnessPanel.setVisibility(View.GONE);
                    break;
            }
        } else {
            final int action = event.getAction();
            switch (action & event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchHandler.onTouchDown(event);
                    break;

                case MotionEvent.ACTION_UP:
                    touchHandler.onTouchUp(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    touchHandler.onTouchMove(event);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    touchHandler.onPinchStart(event);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    touchHandler.onPinchEnd(event);
                    break;
            }
        }

        // Every event is consumed so touches never reach views under the overlay.
        return true;
    }

    /**
     * Clears the session flags and the status counter and sets the saved pause progress to 0; used
     * before a replay and on release.
     */
    void resetState() {
        playing = false;
        stopped = false;
        suspended = false;
        statusCount = 0;

        PlayerPrefs.setPauseProgress(getContext(), 0);
    }

    boolean isLocalUri(String uri) {
        return StringUtils.hasText(uri) && (StringUtils.startsWithText(uri, "content") ||
                StringUtils.startsWithText(uri, "http://localhost") ||
                StringUtils.startsWithText(uri, "file://"));
    }

    void clearMaxTime() {
        hasMaxTime = false;
    }

    /**
     * Runs on the thread pool so it does not wait behind other AsyncTasks.
     */
    void setContents(PlayData info) {
        new ContentLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);
    }

    /**
     * Takes seconds and stores milliseconds: 90 becomes 90000.
     */
    void setMaxTime(long seconds) {
        hasMaxTime = true;
        maxTime = seconds * 1000;
    }

    /**
     * Runs on the ContentLoadTask background thread. Local content keeps entries with a path,
     * streamed content downloads each URL and keeps those whose download returns 0. Kept entries
     * get timestamps 0, 1, 2 in order: three URLs with the second failing leave two entries
     * numbered 0 and 1.
     */
    public void loadSubtitles() {
        ArrayList<RecordInfo> subtitles = new ArrayList<>();
        int id = 0;

        if (drmContent) {
            for (RecordInfo info : mediaInfo.subtitleFiles) {
                if (StringUtils.hasText(info.path)) {
                    info.timestamp = id++;

                    subtitles.add(info);
                }
            }
        } else {
            for (RecordInfo info : mediaInfo.subtitleFiles) {
                if (StringUtils.hasText(info.url)) {
                    File file = subtitleCache.createCacheFile(getContext(), info.url);
                    int result = subtitleCache.download(info.url, file);

                    if (result == 0) {
                        info.timestamp = id++;
                        info.path = file.getAbsolutePath();

                        subtitles.add(info);
                    }
                }
            }
        }

        // The list is refilled in place, so dropped entries vanish from mediaInfo as well.
        mediaInfo.subtitleFiles.clear();
        mediaInfo.subtitleFiles.addAll(subtitles);

        if (mediaInfo.subtitleFiles != null && mediaInfo.subtitleFiles.size() > 0) {
            subtitleManager.attachWithTracks(subtitleListener, mediaInfo.subtitleFiles);
        } else {
            subtitlesAvailable = false;
        }
    }

    /**
     * Visibility changes are posted because this can run from a background thread. Any pending
     * subtitle poll is removed before a new one is sent, so only one loop runs.
     */
    void updateSubtitleVisibility() {
        if (subtitlesAvailable) {
            if (PlayerPrefs.isUseSubtitles(getContext())) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        subtitleView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        subtitleView.setVisibility(View.GONE);
                    }
                });
            }

            messageHandler.removeMessages(MSG_SUBTITLE_UPDATE);
            messageHandler.sendEmptyMessageDelayed(MSG_SUBTITLE_UPDATE, 0);
        }
    }

    /**
     * Both rate buttons change the rate in 0.1 steps and show the controls so the new rate label
     * is visible.
     */
    public void slowDown() {
        setRateDelta(false);
        showControls();
    }

    public void speedUp() {
        setRateDelta(true);
        showControls();
    }

    @TargetApi(23)
    void setPlaybackParams(float speed) {
        try {
            // speeds above 1.0 are lowered by a tiny epsilon
            if (speed > 1.0f) {
                speed -= 0.0000001f;
            }

            PlaybackParameters params = new PlaybackParameters(speed);
            player.setPlaybackParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the previous toast so quick repeats replace each other instead of queuing; callers
     * from other threads post here through mainHandler.
     */
    void showToast(String message) {
        if (getContext() == null) {
            return;
        }

        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Any code other than "1", including a missing one, stops the player and exits.
     * {"code":"0","message":"Denied"} shows "Denied"; without a message the default not-allowed
     * text is shown. A JSON error also exits with the default text.
     */
    void handleStatusResponse(JSONObject json) {
        if (json != null) {
            String code = null;
            String message = null;

            try {
                if (json.has("code")) {
                    code = json.getString("code");
                }

                if (json.has("message")) {
                    message = json.getString("message");
                }

                if (!StringUtils.equalsTrimmed(code, "1")) {
                    if (player != null && player.isPlayWhenReady()) {
                        player.stop();
                    }

                    showErrorAndExit(message);
                }

            } catch (JSONException e) {
                showErrorAndExit(null);
            }
        }
    }

    /**
     * Does nothing unless the player is set to play; the icon change is posted to the UI thread.
     */
    void pausePlayback() {
        if (player != null && player.isPlayWhenReady()) {
            playing = false;
            player.setPlayWhenReady(false);

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setImageResource(R.drawable.anim_pause_to_play);
                    ((Animatable)playButton.getDrawable()).start();
                }
            });
        }
    }

    /**
     * position is text in seconds; "75" starts at 75000 ms, while empty, negative or non-numeric
     * text starts at 0.
     */
    void openMedia(String uri, String position) {
        long pos = 0;
        try {
            pos = Long.parseLong(position);
        } catch (NumberFormatException ignored) {}

        if (pos > 0) {
            startTime = pos * 1000;
        } else {
            startTime = 0;
        }
        
        prepare(uri, startTime);
    }

    /**
     * Counterpart of pausePlayback: does nothing when the player is already set to play.
     */
    void startPlayback() {
        if (player != null && !player.isPlayWhenReady()) {
            playing = true;
            player.setPlayWhenReady(true);

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setImageResource(R.drawable.anim_play_to_pause);
                    ((Animatable)playButton.getDrawable()).start();
                }
            });
        }
    }

    void showControls() {
        // Removing first keeps at most one show request queued.
        messageHandler.removeMessages(MSG_SHOW_CONTROLS);
        messageHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
        messageHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
    }

    void startProgressTimer() {
        // Stopping first ensures only one ProgressTask runs, so normalTime and rateTime never gain
        // double steps.
        stopProgressTimer();

        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.schedule(new ProgressTask(), 0, PROGRESS_INTERVAL_MS);
        }
    }

    void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * delay and interval are seconds. 0 disables the timer; intervals below 10 become 10, so (3,
     * 3) gives a first check at 3000 ms and then one every 10000 ms.
     */
    void startStatusTimer(long delay, long interval) {
        if (interval == 0) {
            return;
        }

        stopStatusTimer();

        statusTimer = new Timer();

        if (interval < 10) {
            interval = 10;
        }

        statusTimer.schedule(new StatusTask(), delay * 1000, interval * 1000);
    }

    void stopStatusTimer() {
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
    }

    void startMirrorCheck() {
        if (mediaInfo == null) {
            return;
        }

        // Package checks run only when capture is not allowed and the content is not local, and
        // only one timer is created.
        if (!PlayerPrefs.isAllowCapture(getContext())) {
            if (!mediaInfo.isLocalContent) {
                if (mirrorTimer == null) {
                    mirrorTimer = new Timer();
                    mirrorTimer.schedule(new MirrorCheckTask(), 3000, 3000);
                }
            }
        }
    }

    void stopMirrorCheck() {
        if (mirrorTimer != null) {
            mirrorTimer.cancel();
            mirrorTimer = null;
        }
    }

    /**
     * Registers once. No receiver is added when Miracast is allowed or the content is local.
     */
    void registerHdmiReceiver() {
        if (hdmiReceiver != null) {
            return;
        }

        if (mediaInfo == null) {
            return;
        }

        if (!PlayerPrefs.isAllowMiracast(getContext())) {
            if (!mediaInfo.isLocalContent) {
                IntentFilter filter = new IntentFilter();

                filter.addAction("android.intent.action.HDMI_PLUGGED");
                filter.addAction("com.sonyericsson.intent.action.HDMI_EVENT");

                hdmiReceiver = new HdmiReceiver();

                // The receiver-export flag is passed from Android 8.0 on; older versions use the
                // plain call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getContext().registerReceiver(hdmiReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    getContext().registerReceiver(hdmiReceiver, filter);
                }
            }
        }
    }

    /**
     * Uses the same conditions as registerHdmiReceiver, so only a receiver that was registered is
     * removed.
     */
    void unregisterHdmiReceiver() {
        if (mediaInfo == null) {
            return;
        }

        if (!PlayerPrefs.isAllowMiracast(getContext())) {
            if (!mediaInfo.isLocalContent) {
                if (hdmiReceiver != null) {
                    getContext().unregisterReceiver(hdmiReceiver);
                    hdmiReceiver = null;
                }
            }
        }
    }

    /**
     * Checks the selected live-video route once, so an already active presentation display stops
     * playback at once, then listens for later display changes. Skipped under the same conditions
     * as the HDMI receiver.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    void registerMediaRouter() {
        if (mediaRouter != null && mediaRouteCallback != null) {
            return;
        }

        if (mediaInfo == null) {
            return;
        }

        if (!PlayerPrefs.isAllowMiracast(getContext())) {
            if (!mediaInfo.isLocalContent) {
                mediaRouter = (MediaRouter) getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
                if (mediaRouter != null && mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO).getPresentationDisplay() != null) {
                    onMirroringDetected();
                }

                mediaRouteCallback = new MediaRouter.SimpleCallback() {
                    @Override
                    public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route) {
                        if (route.getPresentationDisplay() != null) {
                            onMirroringDetected();
                        }
                    }
                };

                mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mediaRouteCallback);
            }
        }
    }

    /**
     * Removes the callback but leaves mediaRouter and mediaRouteCallback set, so a later
     * registerMediaRouter returns at its first check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    void unregisterMediaRouter() {
        if (mediaRouter == null || mediaRouteCallback == null) {
            return;
        }

        if (mediaInfo == null) {
            return;
        }

        if (!PlayerPrefs.isAllowMiracast(getContext())) {
            if (!mediaInfo.isLocalContent) {
                if (mediaRouter != null) {
                    mediaRouter.removeCallback(mediaRouteCallback);
                }
            }
        }
    }

    /**
     * The toast is posted so this can be called from the broadcast and router callbacks; playback
     * is paused before the service is stopped.
     */
    void onMirroringDetected() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(getResources().getString(R.string.external_display_detected));
            }
        });

        pausePlayback();

        PopupPlayerService service = new PopupPlayerService();
        service.stop(getContext());
    }

    void onBlockedApp() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(getResources().getString(R.string.capture_app_detected));
            }
        });

        // The mirror timer is cancelled first so no further ticks post more blocks.
        stopMirrorCheck();

        pausePlayback();

        PopupPlayerService service = new PopupPlayerService();
        service.stop(getContext());
    }

    /**
     * Both getters truncate the accumulated seconds, so 12.8 is reported as 12.
     */
    int getNormalTime() {
        return (int) mediaInfo.normalTime;
    }

    int getRateTime() {
        return (int) mediaInfo.rateTime;
    }

    /**
     * Marks playback active and starts the one-second watch counter once; later calls only set the
     * flag.
     */
    void startPlayTimer() {
        playing = true;

        if (playTimer == null) {
            playTimer = new Timer();
            playTimer.schedule(new PlayTimeTask(), 1000, 1000);
        }
    }

    /**
     * Same rules as startStatusTimer: 0 disables, periods under 10 s become 10 s, and any running
     * LMS timer is replaced.
     */
    void startLmsTimer(long delay, long interval) {
        if (interval == 0) {
            return;
        }

        stopLmsTimer();

        lmsTimer = new Timer();

        if (interval < 10) {
            interval = 10;
        }

        lmsTimer.schedule(new LmsTimerTask(), delay * 1000, interval * 1000);
    }
    
    void stopLmsTimer() {
        if (lmsTimer != null) {
            lmsTimer.cancel();
            lmsTimer = null;
        }
    }

    void stopPlayTimer() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
    }

    @SuppressLint("SetTextI18n")
    @TargetApi(23)
    void setRateDelta(boolean increase) {
        if (increase) {
            playbackRate += 0.1f;
        } else {
            playbackRate -= 0.1f;
        }

        float simplifiedRate = Float.parseFloat(Logger.formatRate(playbackRate));
        if (minRate <= simplifiedRate && rateLimit >= simplifiedRate) {
            try {
                setPlaybackParams(simplifiedRate);
                rateText.setText("X " + String.format("%s", simplifiedRate));
            } catch (Exception e) {
                e.printStackTrace();
                showToast(getContext().getString(R.string.rate_change_failed));
            }
        } else {
            if (increase) {
                playbackRate -= 0.1f;
            } else {
                playbackRate += 0.1f;
            }
        }
    }

    void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding also ends the progress loop, so labels stop updating while controls are hidden.
     */
    void hideControls() {
        messageHandler.removeMessages(MSG_HIDE_CONTROLS);
        messageHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
        messageHandler.removeMessages(MSG_PROGRESS_UPDATE);
    }

    void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Safe to call from timer threads for the toast, which is posted; pausePlayback and the
     * service stop run on the caller's thread. A null or empty message shows the default
     * not-allowed text.
     */
    void showErrorAndExit(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.hasText(message)) {
                    showToast(message);
                } else {
                    showToast(getResources().getString(R.string.play_not_allowed));
                }
            }
        });

        pausePlayback();

        PopupPlayerService service = new PopupPlayerService();
        service.stop(getContext());
    }

    void showNumberToast(final int num) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(num + " " + getResources().getString(R.string.number_toast_suffix));
            }
        });
    }

    /**
     * Left half of the screen controls brightness, right half music volume. A gesture starts only
     * when the touch began more than GESTURE_MIN_DISTANCE from the top and bottom and moved
     * vertically beyond it, and its type is then fixed until the next ACTION_DOWN.
     */
    private void handleVolumeBrightnessGesture(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float distanceY = y - touchStartY;

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = x;
                touchStartY = y;

                volumeGesture = false;
                brightnessGesture = false;

                break;

            case MotionEvent.ACTION_MOVE:
                if (!brightnessGesture && !volumeGesture) {
                    if (touchStartX < (screenWidth * .5f)) {
                        if (touchStartY > GESTURE_MIN_DISTANCE &&
                                touchStartY < (screenHeight - GESTURE_MIN_DISTANCE) &&
                                Math.abs(distanceY) > GESTURE_MIN_DISTANCE) {
                            brightnessGesture = true;

                            // A negative window brightness means the window follows the system
                            // value, so the 0–255 system setting is read; otherwise the 0–1 window
                            // value is scaled to 0–255.
                            float screenBrightness = windowParams.screenBrightness;
                            if (screenBrightness < 0) {
                                try {
                                    startBrightness = Settings.System.getInt(getContext().getContentResolver(),
                                            Settings.System.SCREEN_BRIGHTNESS);
                                } catch (Settings.SettingNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                startBrightness = screenBrightness * 255;
                            }
                        }
                    } else {
                        if (touchStartY > GESTURE_MIN_DISTANCE &&
                                touchStartY < (screenHeight - GESTURE_MIN_DISTANCE) &&
                                Math.abs(distanceY) > GESTURE_MIN_DISTANCE) {
                            volumeGesture = true;
                            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        }
                    }
                }

                if (volumeGesture) {
                    volumePanel.setVisibility(View.VISIBLE);

                    float percent = -distanceY;
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Dragging up raises volume. With screen height 1000, maximum 15 and start 5,
                    // a 200 px upward drag adds int(200 × 15 × 1.2 / 1000) = 3, giving 8, clamped
                    // to 0 to maximum.
                    int newVolume = (int) (percent * maxVolume * 1.2 / screenHeight) + startVolume;
                    if (newVolume > maxVolume) {
                        newVolume = maxVolume;
                    } else if (newVolume < 0) {
                        newVolume = 0;
                    }

                    // The panel level uses a steeper 1.5 factor: 5 × 100 / 15 = 33 in integer math
                    // plus 200 × 150 / 1000 = 30 gives 63, so the panel is 63% of the screen
                    // height.
                    int index = (int) (startVolume * 100 / maxVolume + percent * 1.5 * 100.0 / screenHeight);
                    if (index > 100) {
                        index = 100;
                    } else if (index < 0) {
                        index = 0;
                    }

                    ViewGroup.LayoutParams layoutParams = volumePanel.getLayoutParams();
                    layoutParams.width = screenWidth / 2;
                    layoutParams.height = (int) (screenHeight * (index / 100f));

                    volumePanel.setLayoutParams(layoutParams);
                    volumePanel.requestLayout();

                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);

                } else if (brightnessGesture) {
                    brightnessPanel.setVisibility(View.VISIBLE);

                    float percent = -distanceY;
                    // With screen height 1000, start 128 and a 300 px upward drag, the change is
                    // int(300 × 255 × 1.2 / 1000) = 91, so brightness becomes 219 / 255 ≈ 0.86;
                    // results are clamped between 0.01 and 1.
                    int newBrightness = (int) (percent * 255 * 1.2 / screenHeight);

                    if (((startBrightness + newBrightness) / 255.f) >= 1.0f) {
                        windowParams.screenBrightness = 1.f;
                    } else if (((startBrightness + newBrightness) / 255.f) <= 0.0f) {
                        windowParams.screenBrightness = 0.01f;
                    } else {
                        windowParams.screenBrightness = (startBrightness + newBrightness) / 255.f;
                    }

                    int index = (int) (startBrightness * 100 / 255f + percent * 1.5 * 100.0 / screenHeight);
                    if (index > 100) {
                        index = 100;
                    } else if (index < 0) {
                        index = 0;
                    }

                    ViewGroup.LayoutParams layoutParams = brightnessPanel.getLayoutParams();
                    layoutParams.width = screenWidth / 2;
                    layoutParams.height = (int) (screenHeight * (index / 100f));

                    brightnessPanel.setLayoutParams(layoutParams);
                    brightnessPanel.requestLayout();

                    // The new brightness takes effect only once the updated parameters are applied
                    // to this window.
                    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    if (windowManager != null) {
                        windowManager.updateViewLayout(this, windowParams);
                    }
                }

                break;
        }
    }
    
    void resumeWithPlay() {
        playing = true;
        suspended = false;

        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void applyWindowLayout() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);

            screenWidth = size.x;
            screenHeight = size.y;

            if (screenWidth > screenHeight) {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_subtitle_size_landscape));
            } else {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_subtitle_size_portrait));
            }

            if (PlayerPrefs.isWindowPlayer(getContext())) {
                windowParams = touchHandler.getLayoutParams();

                windowParams.format = PixelFormat.RGBA_8888;
                windowParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

                setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_FULLSCREEN
                        | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                windowParams = touchHandler.getLayoutParams();
            }

            windowManager.addView(this, windowParams);

            setKeepScreenOn(true);

            if (suspended) {
                showLoading();
            }

            if (mediaInfo != null) {
                registerHdmiReceiver();
                registerMediaRouter();

                // A secure surface keeps streamed video out of screenshots and recordings unless
                // capture is allowed.
                if (!PlayerPrefs.isAllowCapture(getContext())) {
                    if (!mediaInfo.isLocalContent) {
                        surfaceView.setSecure(true);
                    }
                }

                // Loading starts only after the view is attached and the external-display watchers
                // are in place.
                setContents(mediaInfo);
            }
        }
    }

    /**
     * Re-applies immersive full screen; called after configuration changes, which can reveal the
     * system bars.
     */
    public void hideSystemUi() {
        setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_FULLSCREEN
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Builds a progressive source whose data source handles local and HTTP URIs with a
     * "zoneplayer" user agent. mediaUri is set before the null check so the IDLE error toast can
     * show it.
     */
    @SuppressLint("SetTextI18n")
    void prepare(String contentUri, long position) {
        mediaUri = Uri.parse(contentUri);

        DefaultDataSource.Factory dataFactory = new DefaultDataSource.Factory(
                getContext().getApplicationContext(),
                new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(getContext().getApplicationContext(), "zoneplayer")));
        
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataFactory).createMediaSource(MediaItem.fromUri(mediaUri));

        if (player == null) {
            return;
        }

        player.setMediaSource(videoSource);

        rateText.setText("X " + Logger.formatRate(playbackRate));
        
        // Only a non-default rate is applied, since 1.0 is the player's normal speed.
        if (playbackRate != 1.0f) {
            try {
                setPlaybackParams(playbackRate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A resume position seeks first. If the session was suspended, the player stays paused
        // with the play icon shown; otherwise, and for a start at 0, playback begins once ready.
        if (position > 0) {
            player.seekTo(position);

            if (!suspended) {
                player.setPlayWhenReady(true);
            } else {
                hideLoading();

                playButton.setImageResource(R.drawable.anim_pause_to_play);
                ((Animatable)playButton.getDrawable()).start();
            }
        } else {
            player.setPlayWhenReady(true);
        }

        suspended = false;
    }

    void seekTo(long position) {
        // Only one seek runs at a time. The flag is cleared only by MSG_RESUME_SEEK, which is sent
        // when the player reaches READY. Seeks requested before that are
        // dropped.
        if (seeking) {
            return;
        }

        showLoading();

        if (player != null) {
            // Targets inside the last 10 s are moved back 10 s: with a 600000 ms duration, 595000
            // becomes 585000.
            if (position > player.getDuration() - 10000) {
                position -= 10000;
            }

            seeking = true;
            player.seekTo(position);
        }
    }

    /**
     * Returns the position in milliseconds for the progress loop's timing, or 0 with no player,
     * while suspended or while a seek is pending, in which case the views are not updated.
     */
    private int updateProgress() {
        int position = 0;

        if (player != null && !suspended) {
            if (seeking) {
                return 0;
            }

            position = (int) player.getPosition();
            int duration = (int) player.getDuration();

            seekBar.setCurrentValue(position);

            if (position >= 0) {
                currentTimeView.setText(Logger.formatTime(position));
            }

            if (duration >= 0) {
                durationView.setText(Logger.formatTime(duration));
            }
        }

        return position;
    }

    /**
     * Stops subtitle polling and the LMS, status and play timers before sending the "end" record,
     * so no periodic report follows it.
     */
    private void finishPlayback() {
        stopSubtitleUpdates();
        stopLmsTimer();
        stopStatusTimer();
        stopPlayTimer();

        if (player != null) {
            long duration = player.getDuration();
            long position = player.getPosition();

            sendLearningLog("end", duration, position);
        }

        PopupView.show(getContext(), 0, 0,
                getResources().getString(R.string.play_complete),
                getResources().getString(R.string.replay),
                getResources().getString(R.string.close),
                this,
                new PopupListener() {
                    @Override
                    public void onButtonClick(int btnCount, int viewId, int btnId) {
                        // Button 0 replays from the start by resetting the session and reloading
                        // the same PlayData; button 1 and a cancel both close the popup.
                        if (btnId == 0) {
                            resetState();

                            if (mediaInfo != null) {
                                mediaInfo.lastPosition = "0";
                                setContents(mediaInfo);
                            }
                        } else if (btnId == 1) {
                            PopupPlayerService service = new PopupPlayerService();
                            service.stop(getContext());
                        }
                    }

                    @Override
                    public void onCancel() {
                        PopupPlayerService service = new PopupPlayerService();
                        service.stop(getContext());
                    }
                });
    }

    /**
     * Serialises the bookmarks, not subtitles, as a JSON array of title and time pairs,
     * URL-encoded as EUC-KR; an encoding failure gives an empty string.
     */
    private String encodeSubtitles() {
        JSONArray jsonBookmarks = new JSONArray();
        for (PlaylistItem item : mediaInfo.bookmarks) {
            JSONObject json = new JSONObject();

            try {
                json.put("title", item.name);
                json.put("time", item.url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonBookmarks.put(json);
        }

        try {
            return URLEncoder.encode(jsonBookmarks.toString(), "EUC-KR");
        } catch (UnsupportedEncodingException ignored) {
            return "";
        }
    }

    @Override
    public void onTouchEnd(MotionEvent event, int movement, int distanceX, int distanceY) {
        if (!controlsVisible) {
            showControls();
        } else {
            hideControls();
        }
    }

    /**
     * Fits the surface inside the view while keeping the video's aspect ratio. In a 1920×1080 view
     * (1.78) a 640×480 video (1.33) is limited by height, giving a 1440×1080 surface; sizes round
     * up.
     */
    void resizeVideo() {
        double windowWidth = getWidth();
        double windowHeight = getHeight();
        
        double windowDar = windowWidth / windowHeight;
        double videoDar = (double) videoWidth / videoHeight;
        
        if (windowDar < videoDar) {
            windowHeight = windowWidth / videoDar;
        } else {
            windowWidth = windowHeight * videoDar;
        }
        
        ViewGroup.LayoutParams layout = surfaceView.getLayoutParams();
        layout.width = (int) Math.ceil(windowWidth);
        layout.height = (int) Math.ceil(windowHeight);
        
        surfaceView.setLayoutParams(layout);
    }

    /**
     * Nothing is removed when no subtitles were loaded, since no poll loop was started then.
     */
    void stopSubtitleUpdates() {
        if (subtitlesAvailable) {
            messageHandler.removeMessages(MSG_SUBTITLE_UPDATE);
        }
    }
    
    /**
     * Runs on a new thread. It updates the download record first, then sends the record with the
     * given mode. Unlike the timer task, a single send also checks the reply for "1", and any
     * unconfirmed record is stored in LmsDatabase for later.
     */
    void sendLearningLog(final String mode, final long duration, final long position) {
        if (mediaInfo == null || getContext() == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                updateDownloadProgress(watchedMs, maxTime / 1000, duration / 1000, position / 1000);

                if (StringUtils.hasText(mediaInfo.lmsUrl)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("site-id", mediaInfo.siteId);
                    params.put("user-id", mediaInfo.userId);

                    try {
                        if (StringUtils.hasText(mediaInfo.extInfo)) {
                            params.put("ext-info", URLEncoder.encode(mediaInfo.extInfo, "EUC-KR"));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    params.put("duration-time", String.valueOf(duration / 1000));
                    params.put("play-cur-time", String.valueOf(position / 1000));
                    params.put("progress-time", String.valueOf(maxTime / 1000));
                    params.put("normal-time", String.valueOf(getNormalTime()));
                    params.put("rate-time", String.valueOf(getRateTime()));
                    params.put("device-info", Logger.getDeviceInfo(getContext()));
                    params.put("mode", mode);

                    if (PlayerPrefs.isDebug(getContext())) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String msg = "SingleLMSSend: lecture-id: " + mediaInfo.lectureId + " / current: " + position;
                                Logger.showToast(getContext(), msg, Toast.LENGTH_LONG);
                            }
                        });
                    }

                    int maxRetry = 0;
                    try {
                        // Here lmsTime only chooses between the retry loop and a single send;
                        // unparsable text counts as 0, meaning one send.
                        maxRetry = Integer.parseInt(mediaInfo.lmsTime);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    boolean sent = false;
                    if (maxRetry > 30) {
                        // up to 5 attempts until the server answers "1"
                        for (int i = 0; i < 5; i++) {
                            HttpClient conn = HttpClient.getInstance();
                            HttpResponseData data = conn.request(mediaInfo.lmsUrl, null, params, mediaInfo.requestKey);

                            if (data != null && data.getBody() != null) {
                                String response = new String(data.getBody());
                                if (StringUtils.containsText(response, "1")) {
                                    sent = true;
                                    break;
                                } else {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else { //just send
                        HttpClient connection = HttpClient.getInstance();
                        HttpResponseData data = connection.request(mediaInfo.lmsUrl, null, params, mediaInfo.requestKey);

                        if (data != null && data.getBody() != null) {
                            sent = StringUtils.containsText(new String(data.getBody()), "1");
                        }
                    }

                    // keep the record locally when the server did not confirm it
                    if (!sent) {
                        final LmsData lmsData = new LmsData();
                        // -1 as the id, with the send time, marks a record that has not yet
                        // reached the server.
                        lmsData.setLmsId(-1);
                        lmsData.setUserId(mediaInfo.userId);
                        lmsData.setCourseId(mediaInfo.courseId);
                        lmsData.setLectureId(mediaInfo.lectureId);
                        lmsData.setLmsUrl(mediaInfo.lmsUrl);
                        lmsData.setLmsTime(mediaInfo.lmsTime);
                        lmsData.setExtInfo(mediaInfo.extInfo);
                        lmsData.setDurationTime((int) (duration / 1000));
                        lmsData.setCurrentTime((int) (position / 1000));
                        lmsData.setProgressTime((int) (maxTime / 1000));
                        lmsData.setNormalTime(getNormalTime());
                        lmsData.setRateTime(getRateTime());
                        lmsData.setBookmarkList(encodeSubtitles());
                        lmsData.setDeviceInfo(Logger.getDeviceInfo(getContext()));
                        lmsData.setMode(mode);
                        lmsData.setSendTime(System.currentTimeMillis());

                        final int lmsId = LmsDatabase.getInstance(getContext()).insert(lmsData);

                        if (PlayerPrefs.isDebug(getContext())) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.showToast(getContext(), "LMSDBHelper.insert: " + lmsId);
                                }
                            });
                        }
                    }

                    // Counters are reset only when an LMS URL exists, so without one they keep
                    // accumulating.
                    watchedMs = 0;
                    maxTime = 0;

                    if (mediaInfo != null) {
                        mediaInfo.normalTime = 0F;
                        mediaInfo.rateTime = 0F;
                    }
                }
            }
        }).start();
    }

    /**
     * Callers pass watchedMs, maxTime in seconds, duration in seconds and position in seconds, in
     * that order, so "watched" receives the furthest second and "total" the duration. Only local
     * content with a download key is updated, and the position is stored only while a cap is
     * active.
     */
    void updateDownloadProgress(long duration, long watched, long total, long position) {
        if (drmContent && StringUtils.hasText(mediaInfo.downloadKey)) {
            // This is the furthest position in seconds divided by the total duration in seconds,
            // as a percentage. For example, 150 of 300 gives 50. The division is done in float
            // before the int cast.
            int progress = (int) (((float) watched / total) * 100);
            if (hasMaxTime) {
                downloadManager.updateProgress(mediaInfo.downloadKey, Long.toString(watched), Long.toString(total), Long.toString(position), progress);
            } else {
                downloadManager.updateProgress(mediaInfo.downloadKey, Long.toString(watched), Long.toString(total), null, progress);
            }
        }
    }

    /**
     * Adds the same step to both counters, so they stay equal unless code elsewhere changes one of
     * them; the LMS senders read and reset them.
     */
    class ProgressTask extends TimerTask {
        @Override
        public void run() {
            if (playing && !stopped && !suspended) {
                mediaInfo.normalTime += PROGRESS_STEP_SECONDS;
                mediaInfo.rateTime += PROGRESS_STEP_SECONDS;
            }
        }
    }

    /**
     * Saves the rate when both rate preferences allow it, detaches the view and its
     * external-display watchers, and restores the microphone state.
     */
    public void release() {
        if (PlayerPrefs.isPlayRateUse(getContext()) && PlayerPrefs.isSavePlayRate(getContext())) {
            PlayerPrefs.setPlayRate(getContext(), playbackRate);
        }

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.removeView(this);
        }

        setKeepScreenOn(false);

        unregisterHdmiReceiver();
        unregisterMediaRouter();

        audioManager.setMicrophoneMute(micMutedBefore);

        // reportClose runs before the player is released because it reads the final position and
        // duration from it.
        reportClose();
        messageHandler.removeMessages(MSG_PROGRESS_UPDATE);
        resetState();

        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Sends the "close" record while the player still exists, then stops every timer and the
     * subtitle loop so no task runs after teardown.
     */
    void reportClose() {
        if (player != null) {
            long duration = player.getDuration();
            long position = player.getPosition();

            sendLearningLog("close", duration, position);
        }

        stopLmsTimer();
        stopStatusTimer();
        stopPlayTimer();
        stopProgressTimer();
        stopMirrorCheck();
        stopSubtitleUpdates();
    }
}
