/*
 * Runs a draggable video popup that is added directly to the WindowManager and plays through
 * MediaPlayer on a SurfaceView. attachToWindow adds the view and starts ContentLoadTask. That task
 * picks a downloaded or remote source, loads subtitles, reads the saved play, watched and progress
 * times, and calls prepareAsync. The prepared listener then posts a start or resume message to
 * PlayerHandler, which starts playback and the timers; these timers share counters with the
 * PlayData object, add up watched time, raise the furthest position, post LMS logs and poll a DRM
 * check URL. Watchers for mirroring apps, HDMI and presentation displays end the popup, and
 * release must run to remove the window, send a close log, cancel the timers and free the player.
 */
package kr.ixtevio.lib.zoneplayer.popup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRouter;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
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

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.IOException;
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
import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;
import kr.ixtevio.lib.zoneplayer.data.RecordInfo;
import kr.ixtevio.lib.zoneplayer.data.PlaylistItem;
import kr.ixtevio.lib.zoneplayer.data.ZonePlayerConstants;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;
import kr.ixtevio.lib.zoneplayer.gui.download.LmsDatabase;
import kr.ixtevio.lib.zoneplayer.gui.video.ExoPlayer2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.MediaPlayer2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.MediaPlayerActivity;
import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;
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

public class PopupPlayerView3  extends RelativeLayout implements ZonePlayerConstants, PlayerMessageKeys,
        PopupDragController.TouchEndListener {
    /**
     * Message codes handled by PlayerHandler. MSG_UPDATE_PROGRESS and MSG_SUBTITLE_SYNC repost
     * themselves, so they form loops that end only when their pending messages are removed.
     */
    private static final int MSG_RESET_CONTROLS = 1;
    private static final int MSG_SHOW_CONTROLS = 2;
    private static final int MSG_HIDE_CONTROLS = 3;
    private static final int MSG_UPDATE_PROGRESS = 4;
    private static final int MSG_VIDEO_SIZE = 5;
    private static final int MSG_START_PLAYBACK = 6;
    private static final int MSG_PROGRESS_WARNING = 7;
    private static final int MSG_UNUSED_8 = 8;
    private static final int MSG_SEEK_COMPLETE = 9;
    private static final int MSG_RESUME_PLAYBACK = 10;
    private static final int MSG_COMPLETE = 12;
    private static final int MSG_SUBTITLE_SYNC = 13;


    /**
     * Period of PlayTimeTask in milliseconds. PLAYBACK_STEP is the same span in seconds, so each
     * tick adds 0.4 and the counters grow by about one for each second of playing.
     */
    static final int STATUS_INTERVAL_MS = 400;
    static final float PLAYBACK_STEP = 0.4f;

    /**
     * Action set on the intent that reopens a full-screen player when the return button is
     * pressed.
     */
    public static final String ACTION_RETURN_FROM_POPUP = "action_return_from_popup";


    /**
     * Display size in pixels from the default display, refreshed on attach and on configuration
     * change. Width greater than height selects the landscape subtitle text size.
     */
    int screenWidth;
    int screenHeight;

    ViewGroup controlsLayer;
    ViewGroup bottomLayer;

    PopupDragController touchController;

    SurfaceView videoSurfaceView;
    SurfaceHolder videoSurfaceHolder;

    View controlsTopView;
    View controlsBottomView;
    View loadingView;
    View shortcutView;
    View rewindButton;
    View forwardButton;
    ImageView playPauseButton;
    View overlayView;

    StrokeTextView subtitleView;
    StrokeTextView currentTimeText;
    RangeSeekBar<Integer> seekBar;
    StrokeTextView durationText;
    TextView speedText;
    Toast toast;

    /**
     * Set by ContentLoadTask to the DRM icon in DRM mode and to the streaming icon otherwise.
     */
    ImageView drmIcon;
    ImageView returnButton;
    ImageView closeButton;

    private AudioManager audioManager;

    boolean suspended;
    /**
     * True from seekTo until MSG_SEEK_COMPLETE. While it is set, further seekTo calls are dropped
     * and updateProgress returns 0 without touching the seek bar.
     */
    boolean seeking;
    boolean controlsVisible;
    boolean drmMode;

    /**
     * Set by the subtitle listener after a successful load or the first track list, and cleared
     * when no track survives prepareSubtitles. It gates the subtitle sync loop.
     */
    boolean subtitlesReady;

    /**
     * Set by playWithResume when a positive saved play time exists. resumeTimeMs holds that time
     * in milliseconds for MSG_RESUME_PLAYBACK.
     */
    boolean hasResumePosition;
    long resumeTimeMs;

    Context context;
    PlayData content;
    int videoWidth;
    int videoHeight;
    /**
     * Seconds of watched time, started from PlayData.playedTime and raised once a second by
     * PlayProgressTask while playing. sendLogRecord resets it to 0 after a send attempt.
     */
    long normalTimeSeconds;
    /**
     * Rewind and forward step in seconds, read from PlayerPrefs in initViews.
     */
    int skipSeconds;
    /**
     * Furthest position in milliseconds, meaningful only while hasMaxTime is set. PlayProgressTask
     * raises it, seeks and skips are clamped to it, and the LMS receives it divided by 1000.
     */
    long maxTimeMs;
    boolean hasMaxTime;
    /**
     * Set by MSG_START_PLAYBACK or MSG_RESUME_PLAYBACK. Until then updateProgress and
     * sendLogRecord do nothing.
     */
    boolean prepared;
    boolean playing;
    /**
     * Sent as the status parameter of each DRM check. It is incremented after every send and reset
     * to 0 by resetPlaybackState.
     */
    int statusCounter;
    boolean logPaused;

    MediaPlayer mediaPlayer;

    /**
     * Each java.util.Timer runs its tasks on its own background thread, and every cancel method
     * cancels and nulls its timer so that a start method can create a fresh one. playTimer carries
     * the DRM checks, statusTimer the 400 ms time counting and progressTimer the one-second
     * progress count.
     */
    Timer mirrorTimer;
    Timer progressTimer;
    Timer statusTimer;
    Timer lmsTimer;
    Timer playTimer;

    /**
     * Source of the download records used to swap in a local copy and to store playback progress
     * for it.
     */
    DownloadDatabase downloadManager;

    // for legacy
    HdmiReceiver hdmiReceiver;
    // for API level 17+
    MediaRouter mediaRouter;
    MediaRouter.SimpleCallback routeCallback;

    /**
     * Rate bounds for setRateDelta are minRate and maxPlaybackRate. playbackRate is the rate in
     * use, and it is also capped at maxPlaybackRate when loaded from preferences.
     */
    final float minRate = 0.5f;
    final float maxRate = 2.0f;
    float playbackRate = 1.0f;
    float maxPlaybackRate = 2.0f;

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs this
     * view. Runnables posted to mainHandler and uiHandler therefore run there, which lets timer
     * threads and background tasks change views.
     */
    Handler mainHandler = new Handler();

    /**
     * PlayerHandler holds this view through WeakHandler and runs the start, resume, controls,
     * progress and subtitle sync messages.
     */
    final Handler playerHandler = new PlayerHandler(this);

    SubtitleListener subtitleListener = new SubtitleListener();
    SmiSubtitleController subtitleManager = new SmiSubtitleController();
    /**
     * Field initializers run after super(context) returns, so getContext already gives the view's
     * context here.
     */
    SubtitleDownloader subtitleFileCache = new SubtitleDownloader(getContext());

    Handler uiHandler = new Handler();




    /**
     * Saves playTime and playedTime in seconds and saves progressTime as the furthest position in
     * seconds, or as an empty string when no max time is set. These are the units ContentLoadTask
     * parses, so a position of 83500 ms becomes playTime "83". The values are read before the
     * service is stopped.
     */
    final View.OnClickListener returnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Return to full player
            content.playTime = Long.toString(mediaPlayer.getCurrentPosition() / 1000);
            content.playedTime = Long.toString(normalTimeSeconds);

            if(hasMaxTime) {
                content.progressTime = Long.toString(maxTimeMs / 1000);
            } else {
                content.progressTime = "";
            }

            //Stop popup and send extra to Media Player Activity
            new PopupPlayerService().stop(getContext());

            // The content is handed to the chosen activity through its static setter, not through
            // intent extras. useLegacyPlayer takes priority over the player mode preference; mode
            // 0 picks MediaPlayer2Activity and any other mode picks ExoPlayer2Activity.
            Intent fullPlayerIntent = null;
            if(content.useLegacyPlayer) {
                MediaPlayerActivity.setPlayData(content);
                fullPlayerIntent = new Intent(context, MediaPlayerActivity.class);
            } else {
                if (PlayerPrefs.getPlayerMode(context) == 0 ) {
                    MediaPlayer2Activity.setContent(content);
                    fullPlayerIntent = new Intent(context, MediaPlayer2Activity.class);
                } else {
                    ExoPlayer2Activity.setPlayData(content);
                    fullPlayerIntent = new Intent(context, ExoPlayer2Activity.class);
                }
            }
            fullPlayerIntent.setAction(ACTION_RETURN_FROM_POPUP);
            // FLAG_ACTIVITY_NEW_TASK is needed because this view's context need not be an
            // activity, and starting an activity from a non-activity context without it throws.
            fullPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(fullPlayerIntent);
        }
    };

    final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Stop playback
            new PopupPlayerService().stop(getContext());
        }
    };

    /**
     * Seek bar values are positions in milliseconds. With a max time set, a value past maxTimeMs
     * seeks to maxTimeMs and shows a toast, and the time text is left to the next progress update.
     */
    final RangeSeekBar.OnRangeListener seekBarListener = new RangeSeekBar.OnRangeListener() {
        @Override
        public void onRangeChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
        }

        @Override
        public void onValueChanged(RangeSeekBar bar, Object value) {
            int position = (Integer) value;
            if (hasMaxTime) {
                if (position > maxTimeMs) {
                    seekTo((int) maxTimeMs);
                    showToast(getResources().getString((R.StringRes.seek_max_time_exceeded)));
                } else {
                    seekTo(position);
                    updateProgress();

                    // update the time text at once, since the media player refreshes its position slowly
                    currentTimeText.setText(Logger.formatTime((long)position));
                }
            } else {
                seekTo(position);
                updateProgress();

                // update the time text at once, since the media player refreshes its position slowly
                currentTimeText.setText(Logger.formatTime((long)position));
            }
        }
    };

    /**
     * Creates the player if none exists when the surface appears, attaches it as the display and
     * registers all five listeners. Surface changes and destruction are ignored, so the player
     * keeps its state until release.
     */
    final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Nothing to do here
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Nothing to do here
        }
    };

    /**
     * Steps back by skipSeconds, clamped at 0. For example, at 7000 ms with a 10 second step the
     * target is -3000, so it seeks to 0.
     */
    final View.OnClickListener rewindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            long destination = currentPosition - skipSeconds * 1000;
            seekTo(destination < 0 ? 0 : destination);
        }
    };

    /**
     * Steps forward by skipSeconds. With a max time set, a target past maxTimeMs seeks to
     * maxTimeMs and shows a toast: at 50000 ms with a 10 s step and maxTimeMs 55000, the target
     * 60000 becomes 55000. seekTo may still pull a target near the end back by 10 s.
     */
    final View.OnClickListener forwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            long destination = currentPosition + skipSeconds * 1000;

            if(hasMaxTime){
                if(destination > maxTimeMs){
                    seekTo((int) maxTimeMs);
                    showToast(getResources().getString((R.StringRes.seek_max_time_exceeded)));
                } else {
                    seekTo(destination);
                }
            } else {
                seekTo(destination);
            }

        }
    };

    /**
     * Toggles on the player's own isPlaying state, then shows the controls so the changed icon is
     * visible.
     */
    final View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
            } else {
                resumePlayback();
            }
            showControls();
        }
    };

    /**
     * Start or resume is deferred through PlayerHandler, by 1000 ms when a resume position is set
     * and by 500 ms otherwise. prepared stays false until that message runs.
     */
    final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            playPauseButton.setImageResource(R.DrawableRes.btn_pause);
            if (hasResumePosition) {
                playerHandler.sendEmptyMessageDelayed(MSG_RESUME_PLAYBACK, 1000);
            } else {
                playerHandler.sendEmptyMessageDelayed(MSG_START_PLAYBACK, 500);
            }
        }
    };

    /**
     * Hands the end of a seek to PlayerHandler, which clears the seeking flag and hides the
     * loading view.
     */
    final MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            playerHandler.sendEmptyMessage(MSG_SEEK_COMPLETE);
        }
    };

    /**
     * Any player error ends the popup and shows a long network toast. Returning true marks the
     * error as handled, so MediaPlayer does not also call the completion listener.
     */
    final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            new PopupPlayerService().stop(getContext());
            Logger.showToast(getContext(), "네트워크 환경이 원할하지 않습니다. 네트워크 연결 상태를 확인해주세요.", Toast.LENGTH_LONG);
            return true;
        }
    };

    /**
     * Stores the reported video size and posts MSG_VIDEO_SIZE to PlayerHandler.
     */
    final MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            playerHandler.sendEmptyMessage(MSG_VIDEO_SIZE);
        }
    };

    /**
     * End of media reaches PlayerHandler after 500 ms as MSG_COMPLETE, which runs showEndDialog.
     */
    final MediaPlayer.OnCompletionListener completionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playerHandler.sendEmptyMessageDelayed(MSG_COMPLETE, 500);
                }
            };

    public PopupPlayerView3(Context context) {
        super(context);
        initViews();
    }

    /**
     * context and content must be set before initViews, which reads the saved popup position from
     * content.
     */
    public PopupPlayerView3(Context context, PlayData content) {
        super(context);
        this.context = context;
        this.content = content;
        initViews();
    }

    /**
     * Inflates the popup layout into this view and creates the drag controller at the saved popup
     * position. It also binds the buttons to their listeners and creates the MediaPlayer if the
     * surface callback has not. On Android 10 and later other apps may not capture this app's
     * audio; the microphone is muted here and unmuted in release.
     */
    void initViews() {
        inflate(getContext(), R.Layout.popup_player, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setClickable(true);

        touchController = new PopupDragController(this, content.popupX, content.popupY, this);
        controlsTopView = findViewById(R.Id.popup_top_controls);
        controlsBottomView = findViewById(R.Id.popup_bottom_controls);
        returnButton = (ImageView) findViewById(R.Id.popup_return);
        closeButton = (ImageView) findViewById(R.Id.popup_close);
        drmIcon = (ImageView) findViewById(R.Id.popup_drm_icon);
        loadingView = findViewById(R.Id.popup_loading);
        rewindButton = findViewById(R.Id.popup_rewind);
        forwardButton = findViewById(R.Id.popup_forward);
        playPauseButton = (ImageView) findViewById(R.Id.popup_play_pause);
        shortcutView = findViewById(R.Id.popup_rate_layout);
        speedText = (TextView) findViewById(R.Id.popup_rate_text);
        View speedUpButton = findViewById(R.Id.popup_rate_up);
        View speedDownButton = findViewById(R.Id.popup_rate_down);
        subtitleView = (StrokeTextView) findViewById(R.Id.popup_subtitle);

        returnButton.setOnClickListener(returnClickListener);
        closeButton.setOnClickListener(closeClickListener);

        rewindButton.setOnClickListener(rewindClickListener);
        playPauseButton.setOnClickListener(playPauseClickListener);
        forwardButton.setOnClickListener(forwardClickListener);

        speedUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseRate();
            }
        });

        speedDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseRate();
            }
        });

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        videoSurfaceView = (SurfaceView) findViewById(R.Id.popup_surface);
        videoSurfaceHolder = videoSurfaceView.getHolder();
        videoSurfaceHolder.addCallback(surfaceCallback);

        overlayView = findViewById(R.Id.popup_overlay);

        currentTimeText = (StrokeTextView) findViewById(R.Id.popup_current_time);
        seekBar = (RangeSeekBar) findViewById(R.Id.popup_seek_bar);
        seekBar.setOnRangeSeekBarListener(seekBarListener);
        durationText = (StrokeTextView) findViewById(R.Id.popup_duration);

        controlsLayer = (ViewGroup) findViewById(R.Id.popup_controls_layer);
        bottomLayer = (ViewGroup) findViewById(R.Id.popup_bottom_layer);

        downloadManager = DownloadDatabase.getInstance(getContext());
        skipSeconds = PlayerPrefs.getFastSeekTime(getContext());

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_NONE);
        }
        audioManager.setMicrophoneMute(true);
    }

    /**
     * Keeps the popup on screen after a rotation or size change. The drag controller clamps its
     * position and updates the window, then the screen is measured again to pick the subtitle text
     * size, as attachToWindow does.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        touchController.clampPosition();
        touchController.updateWindow();

        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            if (screenWidth > screenHeight) {    // landscape
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.DimenRes.subtitle_text_size_landscape));
            } else {    // portrait
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.DimenRes.subtitle_text_size_portrait));
            }
        }
    }

    /**
     * Every touch is consumed and handed to the drag controller, and a second finger going down or
     * up starts or ends a pinch. The AND with getActionMasked drops the pointer index bits, so
     * ACTION_POINTER_DOWN matches for any finger.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchController.onTouchDown(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                touchController.onTouchMove(ev);
                break;

            case MotionEvent.ACTION_UP:
                touchController.onTouchUp(ev);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                touchController.onPinchStart(ev);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                touchController.onPinchEnd(ev);
                break;
        }
        return true;
    }

    /**
     * Called by the drag controller when a touch ends. With the controls hidden it shows them;
     * with them visible it hides them at once.
     */
    @Override
    public void onTouchEnd(MotionEvent ev, int moveX, int moveY, int positionX) {
        if (!controlsVisible) {
            showControls();
        } else {
            scheduleHideControls();
        }
    }

    /**
     * Returns the counting flags to their start state and clears the saved pause progress in
     * PlayerPrefs. It is used on release and before a replay.
     */
    void resetPlaybackState() {
        playing = false;
        logPaused = false;
        suspended = false;
        statusCounter = 0;
        PlayerPrefs.setPauseProgress(getContext(), 0L);
    }

    boolean isStreamable(String path) {
        return StringUtils.hasText(path)
                && (StringUtils.startsWithText(path, "content") || StringUtils.startsWithText(path, "http://localhost") || StringUtils.startsWithText(path, "file://"));
    }

    void clearMaxTime() {
        hasMaxTime = false;
    }

    /**
     * Loads and starts the content off the main thread on the shared thread pool, so it can run
     * alongside other AsyncTasks.
     */
    void setContents(PlayData content) {
        new ContentLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, content);
    }

    /**
     * Resolves the source, subtitles and saved times for one PlayData in the background, then
     * calls playWithResume. Callers pass this.content, so changes made to the request, such as the
     * rewritten videoUrl, also change the view's content.
     */
    @SuppressLint("StaticFieldLeak")
    private class ContentLoadTask extends AsyncTask<PlayData, Void, Void> {

        PlayData request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            subtitleView.setText("");
        }

        @SuppressLint("WrongThread")
        @Override
        protected Void doInBackground(PlayData... args) {

            request = args[0];

            // A downloaded copy found in DownloadDatabase replaces videoUrl before drmMode is
            // decided, so a downloaded lecture plays from local storage in DRM mode.
            ContentInfo status = resolveMediaSource(request);
            if (status != null) {
                applyMediaSource(status);
            }

            drmMode = isStreamable(request.videoUrl);

            // Subtitles are prepared here on the background thread because prepareSubtitles may
            // download files.
            if (PlayerPrefs.isUseSubtitles(getContext())) {
                prepareSubtitles();
            }
            // The icon is set through mainHandler because views may only be changed on their own
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    drmIcon.setImageResource(drmMode ?
                            R.DrawableRes.ic_drm :
                            R.DrawableRes.ic_streaming

                    );
                }
            });

            // time actually watched
            try {
                // An unparsable value leaves normalTimeSeconds unchanged.
                normalTimeSeconds = Long.parseLong(request.playedTime);
            } catch (NumberFormatException err) {
                err.printStackTrace();
            }

            // time that includes moved parts
            try {
                // progressTime is in seconds, and setMaxTime multiplies by 1000, so "120" gives
                // maxTimeMs 120000. A blank or non-number value keeps the old maxTimeMs, and any
                // value that is not positive clears the max time.
                maxTimeMs = Long.parseLong(request.progressTime);
            } catch (NumberFormatException err) {
                err.printStackTrace();
            }
            if (maxTimeMs > 0) {
                setMaxTime(maxTimeMs);
            } else {
                clearMaxTime();
            }

            // A saved rate is used only when the rate feature is on, and it is capped at
            // maxPlaybackRate, so a saved 2.5 plays at 2.0. Otherwise playback starts at 1.0.
            if(PlayerPrefs.isPlayRateUse(getContext())){
                float savedPlayRate = PlayerPrefs.getPlayRate(getContext());
                playbackRate =  savedPlayRate > maxPlaybackRate ? maxPlaybackRate : PlayerPrefs.getPlayRate(getContext());
            } else {
                playbackRate = 1.0f;
            }

            // position to resume play from
            playWithResume(request.videoUrl, request.playTime);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Takes seconds and stores milliseconds. hasMaxTime turns on the clamping in seeks and the
     * tracking in PlayProgressTask.
     */
    void setMaxTime(long maxSeconds) {
        hasMaxTime = true;
        maxTimeMs = maxSeconds * 1000;
    }

    /**
     * Sets the source with a fixed player header and starts asynchronous preparation, and the
     * prepared listener continues from there. An IOException is only printed.
     */
    @SuppressLint("SetTextI18n")
    void setPlayReady(String uri) {
        Uri contentUri = Uri.parse(uri);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("player", "zoneplayer");

        try {
            mediaPlayer.setDataSource(getContext(), contentUri, headers);
            mediaPlayer.prepareAsync();
        } catch (IOException err) {
            err.printStackTrace();
        }
    }

    /**
     * Moves the rate by 0.1 and applies it only if the value, formatted by Logger.formatRate and
     * parsed back, lies between minRate and maxPlaybackRate; otherwise the step is undone. For
     * example, 2.0 plus 0.1 gives 2.1, which is out of range, so playbackRate returns to 2.0. If
     * the player rejects the params, a toast says the speed is not supported and playbackRate
     * keeps the new value.
     */
    @SuppressLint("SetTextI18n")
    @TargetApi(23)
    void setRateDelta(boolean increase) {
        if (increase) {
            playbackRate += 0.1f;
        } else {
            playbackRate -= 0.1f;
        }

        //PlaybackParams requires api level 23
        float PointFixedPlaybackRate = Float.parseFloat(Logger.formatRate(playbackRate));
        if( minRate <= PointFixedPlaybackRate && maxPlaybackRate >= PointFixedPlaybackRate) {
            try {
                PlaybackParams params = mediaPlayer.getPlaybackParams();
                params.setSpeed(PointFixedPlaybackRate);
                mediaPlayer.setPlaybackParams(params);
                speedText.setText("X " + String.format("%s", PointFixedPlaybackRate));

            } catch (Exception err) {
                err.printStackTrace();
                showToast(getContext().getString(R.StringRes.playback_speed_not_supported));

            }
        } else{
            //recover playback rate if it is out of range
            if (increase) {
                playbackRate -= 0.1f;
            } else {
                playbackRate += 0.1f;
            }
        }
    }

    /**
     * Receives callbacks from the subtitle controller. It routes a source to file or URI loading,
     * marks subtitles ready after a successful load or the first track list, and writes each cue
     * into the subtitle view.
     */
    class SubtitleListener implements SubtitleController {
        @Override
        public void attachSource(Listener listener, String subtitlePath, String filePath, String scheme) {
            if (StringUtils.hasText(filePath)) {
                listener.loadFile(subtitlePath, filePath, scheme);
            } else {
                listener.loadFileFromUri(subtitlePath, scheme);
            }
        }

        @Override
        public void setListenerWithTracks(Listener listener, ArrayList<RecordInfo> tracks) {
            if (listener != null) {
                listener.loadTracks(tracks);
            }
        }

        @Override
        public void notifyLoadResult(int loadResult) {
            // Only result 0 counts as loaded.
            if (loadResult == 0) {
                subtitlesReady = true;
            }
        }

        @Override
        public void showTrackList(int trackIndex, final ArrayList<RecordInfo> tracks) {
            // Only track index 0 marks readiness. The saved subtitleIndex is selected on the main
            // thread when it is above 0, and refreshSubtitleVisibility then starts the sync loop.
            if (trackIndex == 0) {
                subtitlesReady = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> items = new ArrayList<>();
                        for (int idx = 0; idx < tracks.size(); idx++) {
                            items.add(tracks.get(idx).name);

                        }
                        if (content.subtitleIndex > 0) {
                            subtitleManager.seekToTrack(content.subtitleIndex);
                        }
                    }
                });
                refreshSubtitleVisibility();
            }
        }

        /**
         * Cue text is parsed as HTML so its markup is shown as styling rather than as raw tags.
         */
        @Override
        public void showSubtitle(Cue cue) {
            subtitleView.setText(Html.fromHtml(cue.getText()));
        }

        /**
         * The remaining callbacks do nothing, and getPosition always reports 0.
         */
        @Override
        public void startTiming(long trackIndex, Listener listener) {
        }

        @Override
        public void removeListener(Listener listener) {
        }

        @Override
        public long getPosition(boolean requester, boolean keepListenerReady) throws IllegalStateException {
            return 0;
        }
    }

    /**
     * Every 400 ms adds PLAYBACK_STEP to both content counters while playing and neither paused
     * nor suspended. LmsSendTask and sendLogRecord read these counters as whole numbers and reset
     * them to 0.
     */
    class PlayTimeTask extends TimerTask
    {
        @Override
        public void run()
        {
            if (playing && !logPaused && !suspended) {
                content.normalTime += PLAYBACK_STEP;
                content.rateTime += PLAYBACK_STEP;
            }
        }
    }

    /**
     * An interval of 0 starts nothing, and shorter intervals are raised to 10 seconds. For
     * example, drmTime "5" gives a first check after 5 s and then one every 10 s. Any earlier DRM
     * timer is cancelled first.
     */
    void startDrmTimer(long initDelaySeconds, long intervalSeconds) {
        if (intervalSeconds == 0) return;
        cancelPlayTimer();
        playTimer = new Timer();
        playTimer.schedule(new DrmCheckTask(), initDelaySeconds * 1000, (intervalSeconds < 10 ? 10 : intervalSeconds) * 1000);
    }

    /**
     * Starts the 3 second mirroring check once, and only when capture is not allowed and the
     * content does not skip protection.
     */
    void startMirrorCheck() {
        if (content == null) return;

        if (!PlayerPrefs.isAllowCapture(getContext()) && !content.skipProtection && mirrorTimer == null) {
            mirrorTimer = new Timer();
            mirrorTimer.schedule(new MirrorCheckTask(), 3000, 3000);
        }
    }

    /**
     * The timer is cancelled first, so the null check always passes and each call restarts the 400
     * ms counting timer.
     */
    void startStatusTimer() {
        cancelStatusTimer();

        if (statusTimer == null) {
            statusTimer = new Timer();
            statusTimer.schedule(new PlayTimeTask(), 0, STATUS_INTERVAL_MS);
        }
    }

    // drm 재생 성공/실패 여부 발송
    class DrmCheckTask extends TimerTask {
        /**
         * Posts the site, user, encoded extra info, device info, a rising status count and the
         * mode to drmUrl. An empty body counts as an auth failure and stops the popup, a body that
         * is not JSON is ignored, and a JSON reply goes to handleDrmResponse.
         */
        @Override
        public void run() {
            if (content == null || logPaused) return;
            if (getContext() == null) return;

            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("site-id", content.siteId);
            params.put("user-id", content.userId);
            try {
                if (StringUtils.hasText(content.extInfo)) {
                    // ext-info is URL-encoded in EUC-KR before it is added.
                    params.put("ext-info", URLEncoder.encode(content.extInfo, "EUC-KR"));
                }
            } catch (UnsupportedEncodingException err) {
                err.printStackTrace();
            }
            params.put("device-info", Logger.getDeviceInfo(getContext()));
            // statusCounter is read and then incremented, so the first check sends 0.
            params.put("status", String.valueOf(statusCounter++));
            params.put("mode", drmMode ? "DRM" : "STREAMING");

            String responseString;
            JSONObject responseObj;

            HttpClient httpClient = HttpClient.getInstance();
            HttpResponseData response = httpClient
                    .request(content.drmUrl, null, params, content.requestOption);

            // In debug mode the parameters are shown on the main thread and written to the log.
            if (PlayerPrefs.isDebug(getContext())) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.showMessage(getContext(), params.toString());
                    }
                });
                Logger.log("DRMTimerTask: " + params.toString());
            }

            if (response != null && response.getBody() != null) {
                responseString = new String (response.getBody());

                if (!StringUtils.hasText(responseString)) {
                    showAuthMessage(null);
                    return;
                }
                try {
                    responseObj = new JSONObject(responseString);
                } catch (JSONException err) {
                    err.printStackTrace();
                    return;
                }
                handleDrmResponse(responseObj);
            }
        }
    }

    // lms 로그 발송
    class LmsSendTask extends TimerTask {
        /**
         * Posts the duration, current position, furthest position and the accumulated times to
         * lmsUrl at each tick. The timer starts only after lmsTime parsed to a nonzero number, so
         * the parseInt below does not see text. Unlike sendLogRecord, this task does not store a
         * failed send.
         */
        @Override
        public void run() {
            if (mediaPlayer == null || suspended || logPaused || getContext() == null) {
                return;
            }

            long duration = mediaPlayer.getDuration();
            long current = mediaPlayer.getCurrentPosition();

            if (content != null) {
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("site-id", content.siteId);
                params.put("user-id", content.userId);
                try {
                    if (StringUtils.hasText(content.extInfo)) {
                        params.put("ext-info", URLEncoder.encode(content.extInfo, "EUC-KR"));
                    }
                } catch (UnsupportedEncodingException err) {
                    err.printStackTrace();
                }
                params.put("duration-time", String.valueOf(duration / 1000));
                params.put("play-cur-time", String.valueOf(current / 1000));
                params.put("progress-time", String.valueOf(maxTimeMs / 1000));
                params.put("normal-time", String.valueOf(getNormalTime()));
                params.put("rate-time", String.valueOf(getRateTime()));
                params.put("device-info", Logger.getDeviceInfo(getContext()));
                params.put("mode", "play");

                if (PlayerPrefs.isDebug(getContext())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.showToast(getContext(), "LMSTimerTask: lecture-id: " + content.lectureId + " / current: " + current, Toast.LENGTH_LONG);
                        }
                    });
                }

                // Above 30 s, a reply without "1" waits one second before the next try, while a
                // null reply is retried without waiting. At 30 s or less the log is sent once and
                // the reply is ignored.
                if (Integer.parseInt(content.lmsTime.trim()) > 30) {
                    // up to 5 attempts until the server answers "1"
                    for (int idx = 0; idx < 5; idx++) {
                        HttpClient httpClient = HttpClient.getInstance();
                        HttpResponseData response = httpClient
                                .request(content.lmsUrl, null, params, content.requestOption);
                        if (response != null && response.getBody() != null) {
                            String responseString = new String (response.getBody());
                            if (StringUtils.containsText(responseString, "1")) {
                                break;
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException err) {
                                err.printStackTrace();
                            }
                        }
                    }
                } else {
                    HttpClient httpClient = HttpClient.getInstance();
                    httpClient.request(content.lmsUrl, null, params, content.requestOption);
                }
            }
            // The counters are zeroed whatever the reply, so each log carries only the time
            // counted since the previous tick.
            if(content != null) {
                // reset the accumulated normal and rate play times after each send
                content.normalTime = 0;
                content.rateTime = 0;
            }
        }
    }

    // 미러링 앱 실행 여부 확인
    class MirrorCheckTask extends TimerTask {
        final String[] mirroringPackages = new String[] {
            "com.rsupport",
            "com.ahranta.android.scrd.m",
            "com.samsung.smartviewad",
            "com.samsung.smartview"
        };

        /**
         * Runs every 3 s on the timer thread. For each listed package found running, it posts a
         * pause and onPlaybackStopped, which cancels this timer and stops the popup service.
         */
        @Override
        public void run() {
            for (String packageName  : mirroringPackages) {
                if (Logger.isPackageRunning(getContext(), packageName)) {

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pausePlayback();
                            onPlaybackStopped();
                        }
                    });
                }
            }
        }
    }

    // 재생 시간 별도 증가
    class PlayProgressTask extends TimerTask {
        /**
         * Once a second, adds one to normalTimeSeconds while playing. With a max time set, it also
         * raises maxTimeMs to the current position once playback passes it, so seeks can later
         * reach anything already watched.
         */
        @Override
        public void run() {
            if (playing && !logPaused) {
                normalTimeSeconds++;
            }

            if (hasMaxTime && !logPaused) {
                long progress = mediaPlayer.getCurrentPosition();
                if (progress > maxTimeMs) {
                    maxTimeMs = progress;
                }
            }
        }
    }

    /**
     * Follows the same rules as startDrmTimer. Callers pass 0 as the first delay, so the first log
     * goes out at once, and intervals under 10 s become 10 s.
     */
    void startLmsTimer(long initDelaySeconds, long intervalSeconds) {
        if (intervalSeconds == 0) return;
        cancelLmsTimer();
        lmsTimer = new Timer();
        lmsTimer.schedule(new LmsSendTask(), initDelaySeconds * 1000, (intervalSeconds < 10 ? 10 : intervalSeconds) * 1000);
    }

    /**
     * Marks playback as playing and starts the one-second progress task once; while that timer
     * exists, later calls only set playing.
     */
    void startProgressTimer() {
        playing = true;
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.schedule(new PlayProgressTask(), 1000, 1000);
        }
    }

    // sends the LMS log once and stores it locally when sending fails
    void sendLogRecord(final String mode, final long duration, final long current) {
        // Does nothing before preparation or without content. duration and current are read by the
        // caller on its own thread and passed in, while normalTimeSeconds and maxTimeMs are read
        // later on the new thread.
        if (!prepared) return;
        if (content == null) return;
        if (getContext() == null) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download record is updated first, whether or not an LMS URL is set.
                updateDownloadProgress(duration / 1000, current / 1000, normalTimeSeconds, maxTimeMs / 1000);

                if(StringUtils.hasText(content.lmsUrl)) {
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("site-id", content.siteId);
                    params.put("user-id", content.userId);
                    try {
                        if (StringUtils.hasText(content.extInfo)) {
                            params.put("ext-info", URLEncoder.encode(content.extInfo, "EUC-KR"));
                        }
                    } catch (UnsupportedEncodingException err) {
                        err.printStackTrace();
                    }
                    params.put("duration-time", String.valueOf(duration / 1000));
                    params.put("play-cur-time", String.valueOf(current / 1000));
                    params.put("progress-time", String.valueOf(maxTimeMs / 1000));
                    params.put("normal-time", String.valueOf(getNormalTime()));
                    params.put("rate-time", String.valueOf(getRateTime()));
                    params.put("device-info", Logger.getDeviceInfo(getContext()));
                    params.put("mode", mode);


                    if (PlayerPrefs.isDebug(getContext())) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.showToast(getContext(), "SingleLMSSend: lecture-id: " + content.lectureId + " / current: " + current, Toast.LENGTH_LONG);
                            }
                        });
                    }

                    // An unparsable lmsTime counts as 0, which selects the single-send path.
                    int licenseTime = 0;
                    try {
                        licenseTime = Integer.parseInt(content.lmsTime);
                    } catch (NumberFormatException err) {
                        err.printStackTrace();
                    }
                    boolean sent = false;

                    // sent becomes true only when a reply contains "1". With lmsTime above 30 this
                    // is tried up to 5 times, with a one-second pause after each unconfirmed
                    // reply.
                    if (licenseTime > 30) {
                        // up to 5 attempts until the server answers "1"
                        for (int idx = 0; idx < 5; idx++) {
                            HttpClient httpClient = HttpClient.getInstance();
                            HttpResponseData response = httpClient
                                    .request(content.lmsUrl, null, params, content.requestOption);
                            if (response != null && response.getBody() != null) {
                                String responseString = new String (response.getBody());
                                if (StringUtils.containsText(responseString, "1")) {
                                    sent = true;
                                    break;
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException err) {
                                    err.printStackTrace();
                                }
                            }
                        }
                    } else {
                        HttpClient httpClient = HttpClient.getInstance();
                        HttpResponseData response = httpClient
                                .request(content.lmsUrl, null, params, content.requestOption);
                        if (response != null && response.getBody() != null) {
                            String responseString = new String (response.getBody());
                            if (StringUtils.containsText(responseString, "1")) {
                                sent = true;
                            }
                        }
                    }

                    // An unconfirmed send is saved to LmsDatabase with id -1 and the send time.
                    // The record carries the same values plus the encoded bookmark list, so the
                    // log is kept on the device.
                    if (!sent) {
                        LmsData data = new LmsData();
                        data.setLmsId(-1);
                        data.setUserId(content.userId);
                        data.setCourseId(content.courseId);
                        data.setLectureId(content.lectureId);
                        data.setLmsUrl(content.lmsUrl);
                        data.setLmsTime(content.lmsTime);
                        data.setExtInfo(content.extInfo);
                        data.setDurationTime((int) (duration / 1000));

                        data.setCurrentTime((int) (current / 1000));
                        data.setProgressTime((int) (maxTimeMs / 1000));

                        data.setNormalTime(getNormalTime());
                        data.setRateTime(getRateTime());

                        data.setBookmarkList(buildSubtitleJson());
                        data.setDeviceInfo(Logger.getDeviceInfo(getContext()));
                        data.setMode(mode);
                        data.setSendTime(System.currentTimeMillis());

                        final int trackId = LmsDatabase.getInstance(getContext()).insert(data);
                        if (PlayerPrefs.isDebug(getContext())) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.showMessage(getContext(), "LMSDBHelper.insert: " + trackId);
                                }
                            });
                        }
                    }

                    // After a send attempt, whether confirmed or stored, the watched seconds,
                    // furthest position and content counters restart from 0. This reset happens
                    // only when an LMS URL is set.
                    normalTimeSeconds = 0;
                    maxTimeMs = 0;
                    if( content != null) {
                        content.normalTime = 0;
                        content.rateTime = 0;
                    }

                }
            }
        }).start();
    }

    /**
     * Sends a close log with the player's current duration and position, then cancels every timer
     * and the subtitle sync. It reads the player, so it must run before the player is released, as
     * release does.
     */
    void stopAndLog() {
        if (mediaPlayer != null) {
            sendLogRecord("close", mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
        }
        cancelLmsTimer();
        cancelPlayTimer();
        cancelProgressTimer();
        cancelStatusTimer();
        cancelMirrorCheck();
        stopSubtitleSync();
    }

    /**
     * Measures the screen to pick the subtitle size, adds this view to the WindowManager with the
     * drag controller's layout params, keeps the screen on and shows the loading view. With
     * content present, it registers the HDMI and presentation-display watchers and marks the
     * surface secure when capture is not allowed. All of this happens before setContents starts
     * loading.
     */
    @RequiresApi(api = 17)
    public void attachToWindow() {
        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {

            //GET DISPLAY SIZE
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            if (screenWidth > screenHeight) {    // landscape
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.DimenRes.subtitle_text_size_landscape));
            } else {    // portrait
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.DimenRes.subtitle_text_size_portrait));
            }
            windowManager.addView((PopupPlayerView3) this, touchController.getLayoutParams());
            setKeepScreenOn(true);
            showLoading();

            PlayData content = this.content;
            if (content != null) {
                registerHdmiReceiver();
                registerRouteCallback();

                if (!PlayerPrefs.isAllowCapture(getContext()) && !content.skipProtection) {
                    // A secure surface is kept out of screenshots and off non-secure displays.
                    videoSurfaceView.setSecure(true);
                }
                setContents(content);
            }
        }
    }

    /**
     * Undoes attachToWindow. It saves the rate when both rate preferences are on, removes the
     * window, drops the watchers, logs and stops the timers, resets state, clears pending handler
     * messages and releases the player. Finally it unmutes the microphone muted in initViews.
     */
    public void release() {

        if (PlayerPrefs.isPlayRateUse(getContext()) && PlayerPrefs.isSavePlayRate(getContext())) {
            PlayerPrefs.setPlayRate(getContext(), playbackRate);
        }
        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.removeView((PopupPlayerView3) this);
        }
        setKeepScreenOn(false);
        unregisterHdmiReceiver();
        unregisterRouteCallback();
        stopAndLog();
        resetPlaybackState();
        // Removing all messages ends the progress and subtitle sync loops and any start or resume
        // still pending.
        playerHandler.removeCallbacksAndMessages(null);

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        audioManager.setMicrophoneMute(false);
    }

    /**
     * Reacts to either HDMI broadcast action. Only a plugged state of true pauses and ends the
     * popup through onHdmiConnected.
     */
    class HdmiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                if (StringUtils.equalsTrimmed(action, "android.intent.action.HDMI_PLUGGED") ||
                        StringUtils.equalsTrimmed(action, "com.sonyericsson.intent.action.HDMI_EVENT")) {
                    final boolean plugged = intent.getBooleanExtra("state", false);
                    if (plugged) {
                        pausePlayback();
                        onHdmiConnected();
                    }
                }
            }
        }
    }

    /**
     * Registers once, and only when Miracast is not allowed and the content does not skip
     * protection. The route selected at registration is checked first, so a presentation display
     * already in use stops the popup right away; later display changes on live video routes do the
     * same.
     */
    @TargetApi(17)
    void registerRouteCallback() {
        if (mediaRouter != null && routeCallback != null) return;
        if (content == null) return;

        if (!PlayerPrefs.isAllowMiracast(getContext()) && !content.skipProtection) {
            mediaRouter = (MediaRouter) getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
            if (mediaRouter != null) {
                MediaRouter.RouteInfo selected = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
                if (selected.getPresentationDisplay() != null) {
                    pausePlayback();
                    onHdmiConnected();
                }
            }
            routeCallback = new MediaRouter.SimpleCallback() {
                @Override
                public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
                    Display display = info.getPresentationDisplay();
                    if (display != null) {
                        pausePlayback();
                        onHdmiConnected();
                    }
                }
            };
            mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, routeCallback);
        }
    }

    /**
     * Removes the callback under the same preference and content checks used when registering.
     */
    @TargetApi(17)
    void unregisterRouteCallback() {
        if (mediaRouter == null || routeCallback == null) return;
        if (content == null) return;

        if (!PlayerPrefs.isAllowMiracast(getContext()) && !content.skipProtection) {
            if (mediaRouter != null) {
                mediaRouter.removeCallback(routeCallback);
            }
        }
    }

    /**
     * Registers the HDMI receiver once, under the same Miracast and protection checks. From
     * Android 8 the registerReceiver overload that takes a flag is used.
     */
    void registerHdmiReceiver() {

        if (hdmiReceiver != null) return;
        if (content == null) return;

        if (!PlayerPrefs.isAllowMiracast(getContext()) && !content.skipProtection) {
            IntentFilter hdmiIntentFilter = new IntentFilter();
            hdmiIntentFilter.addAction("android.intent.action.HDMI_PLUGGED");
            hdmiIntentFilter.addAction("com.sonyericsson.intent.action.HDMI_EVENT");
            hdmiReceiver = new HdmiReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getContext().registerReceiver(hdmiReceiver, hdmiIntentFilter, Context.RECEIVER_EXPORTED);
            } else {
                getContext().registerReceiver(hdmiReceiver, hdmiIntentFilter);
            }
        }
    }

    /**
     * Unregisters only when a receiver is held, then nulls it so it can be registered again.
     */
    void unregisterHdmiReceiver() {
        if (content == null) return;

        if (!PlayerPrefs.isAllowMiracast(getContext()) && !content.skipProtection) {
            if (hdmiReceiver != null) {
                getContext().unregisterReceiver(hdmiReceiver);
                hdmiReceiver = null;
            }
        }
    }

    /**
     * Acts only while the player is playing. It clears playing so the time counters stop, pauses,
     * then animates the play icon on the main thread, because callers include timer threads and
     * receivers.
     */
    void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playing = false;
            mediaPlayer.pause();

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playPauseButton.setImageResource(R.DrawableRes.anim_pause_to_play);

                    Drawable drawable = playPauseButton.getDrawable();
                    if (drawable instanceof Animatable) {
                        ((Animatable) drawable).start();
                    }
                }
            });
        }
    }

    /**
     * Starts without checking the player state and clears suspended. The start and resume messages
     * use it after preparation.
     */
    void startPlayback() {
        playing = true;
        suspended = false;
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Counterpart of pausePlayback that acts only while the player is not playing. It sets
     * playing, starts the player and animates the pause icon on the main thread.
     */
    void resumePlayback() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            playing = true;
            mediaPlayer.start();

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playPauseButton.setImageResource(R.DrawableRes.anim_play_to_pause);

                    Drawable drawable = playPauseButton.getDrawable();
                    if (drawable instanceof Animatable) {
                        ((Animatable) drawable).start();
                    }
                }
            });
        }
    }

    /**
     * Parses the saved play time in seconds. A positive value such as "95" gives resumeTimeMs
     * 95000 and turns on resume; a blank, a non-number or 0 starts from the beginning.
     */
    void playWithResume(String contentUri, String lastTimeSeconds) {
        long maxSeconds = 0;
        try {
            maxSeconds = Long.parseLong(lastTimeSeconds);
        } catch (NumberFormatException e) {}
        if (maxSeconds > 0) {
            hasResumePosition = true;
            resumeTimeMs = maxSeconds * 1000;
        } else {
            hasResumePosition = false;
            resumeTimeMs = 0;
        }
        setPlayReady(contentUri);
    }

    /**
     * Ignored while an earlier seek is pending. A target within the last 10 s is pulled back by 10
     * s, so with a duration of 600000 ms a target of 595000 becomes 585000. The loading view stays
     * until MSG_SEEK_COMPLETE.
     */
    void seekTo(long position) {
        if (seeking) return;
        showLoading();
        if (mediaPlayer != null) {
            if (position > mediaPlayer.getDuration() - 10 * 1000) {
                position -= 10 * 1000;
            }
            seeking = true;
            mediaPlayer.seekTo((int) position);
        }
    }

    /**
     * Hides the controls at once rather than after a delay, and stops the progress loop by
     * removing its pending message.
     */
    void scheduleHideControls() {
        playerHandler.removeMessages(MSG_HIDE_CONTROLS);
        playerHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
        playerHandler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    /**
     * Shows the controls and starts the progress loop.
     */
    void showControls() {
        playerHandler.removeMessages(MSG_SHOW_CONTROLS);
        playerHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
        playerHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * Returns 0 without changes before preparation or during a seek. A negative position or
     * duration leaves its text unchanged.
     */
    private int updateProgress() {
        if (mediaPlayer == null || !prepared || seeking) return 0;

        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();

        seekBar.setCurrentValue(position);
        if (position >= 0) {
            currentTimeText.setText(Logger.formatTime(position));
        }
        if (duration >= 0) {
            durationText.setText(Logger.formatTime(duration));
        }

        return position;
    }

    /**
     * In DRM mode tracks keep their local path. Otherwise each URL is downloaded to a cache file,
     * and a track is kept only when download returns 0. Kept tracks get timestamps in order, so
     * three tracks with the second failing get 0 and 1; they then replace content.subtitles and go
     * to the subtitle manager, and with none kept subtitlesReady is cleared.
     */
    public void prepareSubtitles() {
        ArrayList<RecordInfo> downloaded = new ArrayList<>();
        if (drmMode) {
            int timestamp = 0;
            for (RecordInfo track : content.subtitles) {
                if (StringUtils.hasText(track.path)) {
                    track.timestamp = timestamp++;
                    downloaded.add(track);
                }
            }
        } else {
            int timestamp = 0;
            for (RecordInfo track : content.subtitles) {
                if (StringUtils.hasText(track.url)) {
                    File destination = subtitleFileCache.createCacheFile(getContext(), track.url);
                    if (subtitleFileCache.download(track.url, destination) == 0) {
                        track.timestamp = timestamp++;
                        track.path = destination.getAbsolutePath();
                        downloaded.add(track);
                    }
                }
            }
        }
        content.subtitles.clear();
        content.subtitles.addAll(downloaded);
        if (content.subtitles != null && content.subtitles.size() > 0) {
            subtitleManager.attachWithTracks(subtitleListener, content.subtitles);
        } else {
            subtitlesReady = false;
        }
    }

    /**
     * Removes the sync loop's pending message, but only while subtitles are ready.
     */
    void stopSubtitleSync() {
        if (subtitlesReady) {
            playerHandler.removeMessages(MSG_SUBTITLE_SYNC);
        }
    }

    /**
     * Acts only when subtitles are ready. It shows or hides the subtitle view by preference and
     * restarts the 500 ms sync loop, removing any pending sync message first so that only one loop
     * runs.
     */
    void refreshSubtitleVisibility() {
        if (subtitlesReady) {
            if (PlayerPrefs.isUseSubtitles(getContext())) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        subtitleView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        subtitleView.setVisibility(View.GONE);
                    }
                });
            }

            playerHandler.removeMessages(MSG_SUBTITLE_SYNC);
            playerHandler.sendEmptyMessageDelayed(MSG_SUBTITLE_SYNC, 0);
        }
    }

    /**
     * Shows a toast with the percent and a suffix. It is posted through uiHandler, so it can be
     * called from any thread.
     */
    void startLoadingWithPercent(final int percent) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(percent + " " + getResources().getString(R.StringRes.loading_percent_suffix));
            }
        });
    }

    /**
     * Runs when a mirroring app is found. It shows a toast, stops the mirror timer, pauses and
     * stops the popup service.
     */
    void onPlaybackStopped() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(getResources().getString(R.StringRes.mirroring_detected));
            }
        });
        cancelMirrorCheck();
        pausePlayback();
        new PopupPlayerService().stop(getContext());
    }

    /**
     * Both rate buttons move the rate by 0.1 and show the controls, which also restarts the
     * progress loop.
     */
    public void decreaseRate(){
        setRateDelta(false);
        showControls();
    }

    public void increaseRate(){
        setRateDelta(true);
        showControls();
    }

    void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    void hideLoading()
    {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    void cancelStatusTimer() {
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
    }

    void cancelLmsTimer() {
        if (lmsTimer != null) {
            lmsTimer.cancel();
            lmsTimer = null;
        }
    }

    void cancelPlayTimer() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
    }

    void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    void cancelMirrorCheck() {
        if (mirrorTimer != null) {
            mirrorTimer.cancel();
            mirrorTimer = null;
        }
    }

    void onHdmiConnected() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(getResources().getString(R.StringRes.external_display_detected));
            }
        });
        pausePlayback();
        new PopupPlayerService().stop(getContext());
    }

    /**
     * Cancels any toast still showing, so repeated messages replace each other instead of
     * queueing.
     */
    void showToast(String message) {
        if (getContext() == null) return;
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shows the server's message, or a default DRM failure text when the message is empty, then
     * pauses and stops the popup service. The toast is posted, so it runs after the stop call has
     * been made.
     */
    void showAuthMessage(String errorMessage) {

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.hasText(errorMessage)) {
                    showToast(errorMessage);
                } else {
                    showToast(getResources().getString(R.StringRes.drm_auth_failed));
                }
            }
        });
        pausePlayback();
        new PopupPlayerService().stop(getContext());
    }

    /**
     * Returns null when there is no content or the URL already points to a local source. Otherwise
     * it looks up a download record by site, course and lecture, which needs all three ids.
     */
    ContentInfo resolveMediaSource(PlayData content) {
        if (content == null) return null;

        if (StringUtils.hasText(content.videoUrl)) {
            if (StringUtils.startsWithText(content.videoUrl, "http://localhost") || StringUtils.startsWithText(content.videoUrl, "file://")) {
                return null;
            }
        }

        ContentInfo status = null;
        if (StringUtils.hasText(content.siteId) && StringUtils.hasText(content.courseId) && StringUtils.hasText(content.lectureId)) {
            status = downloadManager.getContentInfo(content.siteId, content.courseId, content.lectureId);
        }

        return status;
    }


    void applyMediaSource(final ContentInfo status) {
        String cloneSource = null;

        if (status.flag > 0) {
            cloneSource = "http://localhost:" + ZonePlayerApplication.drmVersion + status.checksum;
        } else {
            cloneSource = "file://" + status.checksum;
        }

        content.videoUrl = cloneSource;
        content.downloadKey = String.valueOf(status.status);
    }

    /**
     * Only a code of "0" counts as a refusal; it pauses and shows the server message. A missing
     * code gives null, which does not match, so playback continues.
     */
    void handleDrmResponse(JSONObject response) {
        if (response != null) {
            try {
                final String code = response.has("code") ? response.getString("code") : null;
                final String errorMessage = response.has("message") ? response.getString("message") : null;
                if (StringUtils.equalsTrimmed(code, "0")) {
                    pausePlayback();
                    showAuthMessage(errorMessage);

                }
            } catch (JSONException ignored) {
                Logger.log("drm auth response json fail: " + response.toString());
            }
        }
    }

    /**
     * Writes the position and times into the download record, only in DRM mode and with a download
     * key. Progress is position over total as a percent, so 300 of 1200 seconds gives 25. The
     * fourth argument, which sendLogRecord fills with maxTimeMs in seconds, is stored only when a
     * max time is set; otherwise null is passed.
     */
    void updateDownloadProgress(final long total, final long position, final long normalTime, final long rateTime) {
        if (!drmMode) return;
        if (!StringUtils.hasText(content.downloadKey)) return;
        int progress = (int) (((float) position / (float) total) * 100.0f);

        if (hasMaxTime) {
            downloadManager.updateProgress(
                    content.downloadKey,
                    Long.toString(position),
                    Long.toString(normalTime),
                    Long.toString(rateTime),
                    progress
        );
        } else {
            downloadManager.updateProgress(
                    content.downloadKey,
                    Long.toString(position),
                    Long.toString(normalTime),
                    null,
                    progress
            );
        }
    }

    /**
     * Runs the view's timed UI steps. getReferent returns the view held weakly, so pending
     * messages do not keep the view alive.
     */
    static class PlayerHandler extends WeakHandler<PopupPlayerView3> {

        PlayerHandler(PopupPlayerView3 owner) {
            super(owner);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            PopupPlayerView3 referent = getReferent();

            switch (msg.what) {

                case MSG_RESET_CONTROLS:
                    referent.scheduleHideControls();
                    break;

                // Reschedules itself for the next whole second of position. At 12345 ms the next
                // update comes after 655 ms, which keeps the time text in step with the seconds.
                case MSG_UPDATE_PROGRESS: {
                    int position = referent.updateProgress();
                    sendMessageDelayed(obtainMessage(MSG_UPDATE_PROGRESS), 1000 - (position % 1000));
                }
                break;

                case MSG_COMPLETE:
                    // Marks the end of playback, records "end" through showEndDialog and offers
                    // replay or close.
                    referent.playing = false;
                    referent.playPauseButton.setImageResource(R.DrawableRes.anim_pause_to_play);

                    Drawable drawable = referent.playPauseButton.getDrawable();
                    if (drawable instanceof Animatable) {
                        ((Animatable) drawable).start();
                    }
                    referent.showEndDialog();
                    break;

                case MSG_SEEK_COMPLETE: {
                    referent.seeking = false;
                    referent.hideLoading();
                    break;
                }

                // Show and hide act only when controlsVisible changes, and the speed shortcut is
                // toggled only when the rate feature is on.
                case MSG_SHOW_CONTROLS: {
                    if (!referent.controlsVisible) {
                        referent.controlsVisible = true;
                        if (referent.mediaPlayer != null && referent.mediaPlayer.isPlaying()) {
                            referent.playPauseButton.setImageResource(R.DrawableRes.btn_pause);
                        } else {
                            referent.playPauseButton.setImageResource(R.DrawableRes.btn_play);
                        }
                        referent.controlsTopView.setVisibility(View.VISIBLE);
                        referent.controlsBottomView.setVisibility(View.VISIBLE);
                        if(PlayerPrefs.isPlayRateUse(referent.getContext())) {
                            referent.shortcutView.setVisibility(View.VISIBLE);
                        }
                        referent.overlayView.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                case MSG_HIDE_CONTROLS: {
                    if (referent.controlsVisible) {
                        referent.controlsTopView.setVisibility(View.GONE);
                        referent.controlsBottomView.setVisibility(View.GONE);
                        if(PlayerPrefs.isPlayRateUse(referent.getContext())) {
                            referent.shortcutView.setVisibility(View.GONE);
                        }
                        referent.overlayView.setVisibility(View.GONE);
                        referent.controlsVisible = false;
                    }
                    break;
                }

                // Marks the player prepared and starts it. It then starts the progress and status
                // timers, sets the seek bar range in milliseconds, and starts the mirror check,
                // the LMS timer with an immediate first log and the DRM timer, whose first check
                // waits one interval. A saved rate other than 1.0 is applied last.
                case MSG_START_PLAYBACK: {
                    referent.prepared = true;
                    referent.startPlayback();
                    referent.hideLoading();

                    if (referent.content != null) {
                        referent.startProgressTimer();
                        referent.startStatusTimer();

                        if( referent.mediaPlayer != null) {
                            int duration = referent.mediaPlayer.getDuration();
                            referent.seekBar.setRangeValues(0, duration);
                        }
                    }

                    referent.startMirrorCheck();

                    // LMS logging needs an LMS URL and an lmsTime that is neither blank nor "0". A
                    // non-number gives interval 0, which startLmsTimer ignores.
                    if (StringUtils.hasText(referent.content.lmsUrl) &&
                            StringUtils.hasText(referent.content.lmsTime) && !StringUtils.equalsTrimmed(referent.content.lmsTime, "0")) {
                        int interval = 0;
                        try {
                            interval = Integer.parseInt(referent.content.lmsTime.trim());
                        } catch (NumberFormatException ignored) {}
                        referent.startLmsTimer(0, interval);
                    }

                    if (StringUtils.hasText(referent.content.drmUrl) &&
                            StringUtils.hasText(referent.content.drmTime) && !StringUtils.equalsTrimmed(referent.content.drmTime, "0")) {
                        int interval = 0;
                        try {
                            interval = Integer.parseInt(referent.content.drmTime.trim());
                        } catch (NumberFormatException ignored) {}
                        // drmTime serves as both the first delay and the period, in seconds.
                        referent.startDrmTimer(interval, interval);
                    }

                    referent.speedText.setText("X " + Logger.formatRate(referent.playbackRate));
                    if (referent.playbackRate != 1.0f) {
                        try {
                            referent.setPlaybackParams(referent.playbackRate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                }

                // Same as MSG_START_PLAYBACK, except that it seeks straight to resumeTimeMs on the
                // player. This bypasses seekTo's pending flag and end adjustment, and the loading
                // view is hidden at once.
                case MSG_RESUME_PLAYBACK: {
                    referent.prepared = true;
                    referent.startPlayback();
                    if (referent.mediaPlayer != null) {
                        referent.mediaPlayer.seekTo((int) referent.resumeTimeMs);
                    }
                    referent.hideLoading();

                    if (referent.content != null) {
                        referent.startProgressTimer();
                        referent.startStatusTimer();

                        if( referent.mediaPlayer != null) {
                            int duration = referent.mediaPlayer.getDuration();
                            referent.seekBar.setRangeValues(0, duration);
                        }
                    }

                    referent.startMirrorCheck();

                    if (StringUtils.hasText(referent.content.lmsUrl) &&
                            StringUtils.hasText(referent.content.lmsTime) && !StringUtils.equalsTrimmed(referent.content.lmsTime, "0")) {
                        int interval = 0;
                        try {
                            interval = Integer.parseInt(referent.content.lmsTime.trim());
                        } catch (NumberFormatException ignored) {}
                        referent.startLmsTimer(0, interval);
                    }

                    if (StringUtils.hasText(referent.content.drmUrl) &&
                            StringUtils.hasText(referent.content.drmTime) && !StringUtils.equalsTrimmed(referent.content.drmTime, "0")) {
                        int interval = 0;
                        try {
                            interval = Integer.parseInt(referent.content.drmTime.trim());
                        } catch (NumberFormatException ignored) {}
                        referent.startDrmTimer(interval, interval);
                    }

                    referent.speedText.setText("X " + Logger.formatRate(referent.playbackRate));
                    if (referent.playbackRate != 1.0f) {
                        try {
                            referent.setPlaybackParams(referent.playbackRate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                // Shows the 100 percent loading toast only while not playing.
                case MSG_PROGRESS_WARNING:
                    if (!referent.playing) {
                        referent.startLoadingWithPercent(100);
                    }
                    break;

                // Passes the selected track and the current position to the subtitle manager, then
                // repeats after 500 ms until the message is removed.
                case MSG_SUBTITLE_SYNC: {
                    if (referent.mediaPlayer != null) {
                        referent.subtitleManager.onTrackChanged(referent.content.subtitleIndex, referent.mediaPlayer.getCurrentPosition());
                    }

                    referent.playerHandler.sendEmptyMessageDelayed(MSG_SUBTITLE_SYNC, 500);
                    break;
                }
            }
        }
    }

    /**
     * Applies a rate through PlaybackParams, which needs API 23. Errors are printed, and the
     * player keeps its previous rate.
     */
    @TargetApi(23)
    private void setPlaybackParams(float playbackRate) {
        try {
            float tweakedPlaybackRate = playbackRate;
            // speeds above 1 are applied slightly lowered
            if (playbackRate > 1.0f) {
                tweakedPlaybackRate -= 0.0000001f;
            }
            PlaybackParams params = mediaPlayer.getPlaybackParams();
            params.setSpeed(tweakedPlaybackRate);
            mediaPlayer.setPlaybackParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a JSON array of the content's bookmarks, each with a title taken from name and a time
     * taken from url. The array is URL-encoded in EUC-KR for the stored LMS record, and an
     * unsupported encoding gives an empty string.
     */
    private String buildSubtitleJson() {
        final JSONArray bookmarkList = new JSONArray();
        for(PlaylistItem record : content.bookmarks) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("title", record.name);
                jsonObject.put("time", record.url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bookmarkList.put(jsonObject);

        }

        String plain = bookmarkList.toString();
        try {
            return URLEncoder.encode(plain, "EUC-KR");
        } catch (UnsupportedEncodingException err) {
            return "";
        }
    }

    /**
     * The cast drops any fraction of the accumulated counter.
     */
    int getNormalTime() {
        return (int)content.normalTime;
    }

    int getRateTime() {
        return (int)content.rateTime;
    }

    /**
     * Stops the subtitle sync and the LMS, DRM and progress timers, sends an end log and shows a
     * two-button dialog. Replay, at index 0, resets state and loads the content again through
     * setContents; close, at index 1, or cancel stops the popup service. The status timer keeps
     * running, but with playing false it adds nothing.
     */
    private void showEndDialog() {
        stopSubtitleSync();
        cancelLmsTimer();
        cancelPlayTimer();
        cancelProgressTimer();
        if (mediaPlayer != null) {
            sendLogRecord("end", mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
        }

        PopupView.show(getContext(), 0, 0,
                getResources().getString(R.StringRes.popup_end_title),
                getResources().getString(R.StringRes.popup_end_replay),
                getResources().getString(R.StringRes.popup_end_close),

                this, new PopupListener(){

                    @Override
                    public void onCancel() {
                        new PopupPlayerService().stop(getContext());
                    }

                    @Override
                    public void onButtonClick(int btnID, int e, int explosionBtnIndex){
                        if(explosionBtnIndex == 0){
                            resetPlaybackState();
                            if(content != null) {
                                // playTime "0" makes playWithResume start from the beginning
                                // instead of resuming.
                                content.playTime = "0";
                                setContents(content);
                            }
                        } else if(explosionBtnIndex == 1){
                            new PopupPlayerService().stop(getContext());
                        }
                    }
                });
    }
}
