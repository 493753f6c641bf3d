/*
 * Runs a floating video player that adds itself to the window manager, plays one media URI through
 * ExoPlayer and draws playback controls, subtitles and brightness or volume gestures over it. A
 * caller builds it with a ZonePlayerData, calls startPopup to attach the window and stopPopup to
 * detach it and release the player. startPopup hands the data to SetContentsTask, which collects
 * subtitles in the background and then prepares playback. Player callbacks become
 * MediaPlayerHandler messages, and PREPARED starts the study-time, play-rate, capture-detection,
 * LMS and DRM timers. The play flags, mStudyTime, mMaxTime and the data object's time counters are
 * read and written from the UI thread, timer threads and report threads.
 */
package kr.ixtevio.lib.zoneplayer.popup;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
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
import android.support.v4.media.session.MediaSessionCompat;
import android.text.Html;
import android.view.KeyEvent;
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

import androidx.media.session.MediaButtonReceiver;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.data.BookmarkData;
import kr.ixtevio.lib.zoneplayer.data.IntentDataDefine;
import kr.ixtevio.lib.zoneplayer.data.LMSDTO;
import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;
import kr.ixtevio.lib.zoneplayer.data.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentsDatabase2;
import kr.ixtevio.lib.zoneplayer.gui.download.LMSDBHelper;
import kr.ixtevio.lib.zoneplayer.gui.video.ExoPlayer2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.MediaPlayer2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.MediaPlayerActivity;
import kr.ixtevio.lib.zoneplayer.subtitles.MediaTimeProvider;
import kr.ixtevio.lib.zoneplayer.subtitles.MultiSmiTrack;
import kr.ixtevio.lib.zoneplayer.subtitles.SmiData;
import kr.ixtevio.lib.zoneplayer.subtitles.SubtitlesFileManager;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.HttpUtil;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.SimpleHttpResponse;
import kr.ixtevio.lib.zoneplayer.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.util.WeakHandler;
import kr.ixtevio.lib.zoneplayer.widget.RangeSeekBar;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the content view added to the window and as the listener of its own
 * PopupWindowResizeMoveMgr, which calls back into onEvent with touch and size information.
 */
public class ExoPopupPlayerView extends RelativeLayout implements BaseInterface, IntentDataDefine, PopupWindowResizeMoveMgr.ResizeMoveMgrListener {
    public static final String ACTION_RETURN_FROM_POPUP = "action_return_from_popup";
    /**
     * What-codes for MediaPlayerHandler. Every value is distinct, so removeMessages for one code
     * never cancels a pending message of another kind.
     */
    private static final int END_REACHED = 12;
    private static final int BUFFERING_END = 9;
    private static final int SCHEDULE_SUBTITLE = 13;
    private static final int HIDE_OVERLAY = 3;
    private static final int SHOW_OVERLAY = 2;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 4;
    private static final int PREPARED = 6;
    private static final int PREPARED_ERROR = 7;
    private static final int SURFACE_SIZE = 5;
    private static final int SYSTEM_UI = 40;
    /**
     * Gesture margin in pixels. Half of it (40 px) is both the vertical travel a drag needs before
     * it becomes a brightness or volume gesture and the band at the top and bottom of the screen
     * where such a gesture may not begin.
     */
    private static final int THRESHOLD = 80;

    /**
     * The playback speed stays between RATE_MIN and mCurrentRateMax and moves in steps of 0.1
     * through setRateDelta. The saved rate loaded in SetContentsTask is capped at mCurrentRateMax.
     */
    final float RATE_MIN = 0.5f;
    final float RATE_MAX = 2.0f;
    float mCurrentPlayRate = 1.0f;
    float mCurrentRateMax = RATE_MAX;
    /**
     * RateTimerTask fires every 400 ms and adds 0.4 to both time counters, so each counter grows
     * by about 1 per second of playback whatever the current speed.
     */
    static final int PERIOD_RATE_TIME = 400;
    static final float UNIT_RATE_TIME = 0.4f;

    Context mContext;

    /**
     * Window parameters used when the view is added. The brightness gesture writes
     * screenBrightness here and pushes it back with updateViewLayout, so these parameters are only
     * meaningful after startPopup has assigned them.
     */
    private WindowManager.LayoutParams layoutParams;
    PopupWindowResizeMoveMgr mResizeMoveMgr;
    private MediaSessionCompat mMediaSessionCompat;

    // necessary
    ContentsDatabase2 cb;
    ZonePlayerData data;

    // header
    View mHeader;
    View view_layout;
    ImageView mFinish;
    ImageView ivMode;
    ImageView mBack;

    // footer
    StrokeTextView currentTime;
    StrokeTextView durationTime;
    TextView mRate;

    // control
    View mFastRewind;
    View mFastForward;
    ImageView mPlayPause;
    View mPlayerControlRight;

    // seekBar
    View layout_seek_bar;
    /**
     * Values are in milliseconds. PREPARED sets the range to 0..duration, and setOverlayProgress
     * moves the thumb to the player position.
     */
    RangeSeekBar<Integer> rangeSeekBar;

    // brightness / volume gesture
    private float touchX;
    private float touchY;
    int screenWidth;
    int screenHeight;
    /**
     * Brightness on the 0–255 scale captured when a brightness drag is recognised. Later moves add
     * their offset to this starting value, not to the live brightness.
     */
    private float gestureDownBrightness;
    private int gestureDownVolume;
    ViewGroup progress_brightness;
    ViewGroup progress_volume;
    private AudioManager audioManager;
    /**
     * At most one of these becomes true per gesture. Both are reset on ACTION_DOWN and keep the
     * chosen gesture until the next press.
     */
    private boolean changeVolume, changeBrightness;

    // surfaceView
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;

    // loading
    View mLoading;

    // toast
    Toast mToast;

    Handler handler;

    // stroke subtitles
    StrokeTextView subtitlesView;

    // playback params
    int mSkipTime;
    boolean mUseMaxTime;
    boolean mExistSubtitles;
    boolean mLocalPlay;
    /**
     * Overlay visibility. SHOW_OVERLAY and HIDE_OVERLAY act only when this differs from the
     * requested state, so repeated requests change nothing.
     */
    boolean mShowing;
    boolean mPlaying;
    boolean mPaused;
    /**
     * Set by seekTo and cleared by BUFFERING_END. While it is true, further seeks are dropped,
     * progress updates are skipped and a READY callback does not count as a new preparation.
     */
    boolean mBuffering;
    boolean mFinished;
    /**
     * Start position in milliseconds derived from the seconds string in data.playCurTime.
     */
    long mPlaySeekPosition;

    // exoplayer2
    long mStudyTime;
    /**
     * Furthest position reached. SetContentsTask parses it as seconds and setMaxTime turns it into
     * milliseconds, TimesTimerTask raises it to the current position, and reports divide it by
     * 1000 again.
     */
    long mMaxTime;
    Uri mediaUri;
    MediaSource mediaSource;
    SimpleExoPlayer player;
    int mVideoHeight;
    int mVideoWidth;

    // media router callback
    MediaRouter mMediaRouter;
    MediaRouter.SimpleCallback mMediaRouterCallback;

    // receiver
    HDMIPluggedReceiver hdmiReceiver;

    // AsyncTask handler
    Handler mAsyncTaskHandler = new Handler();
    /**
     * Receives the what-codes above. Most playback state changes from player callbacks arrive here
     * as messages and are handled in order.
     */
    final Handler mMediaPlayerHandler = new MediaPlayerHandler(this);

    // subtitles
    PlayerMediaTimeProvider mMediaTimeProvider = new PlayerMediaTimeProvider();
    MultiSmiTrack mSmiTrack = new MultiSmiTrack();
    SubtitlesFileManager mSubtitlesFileMgr = new SubtitlesFileManager(getContext());

    Timer timerLMS;
    Timer timerDRM;
    Timer timerTimes;
    Timer timerDetectCapture;
    Timer mTimerRateTime;
    /**
     * Sequence number sent as the DRM status parameter. It starts at 0, grows by one per DRM
     * request and is reset by initVariables.
     */
    int drm_status;

    /**
     * Leaves mContext and data null. With this constructor startPopup attaches the window but
     * loads no content and starts no HDMI or media-router watchers.
     */
    public ExoPopupPlayerView(Context context) {
        super(context);
        init();
    }

    /**
     * mContext and data must be set before init runs, because init sizes the resize manager from
     * data.videoWidth and data.videoHeight.
     */
    public ExoPopupPlayerView(Context context, ZonePlayerData data) {
        super(context);
        mContext = context;
        this.data = data;
        init();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // In popup mode the manager re-clamps the window position and size to the new screen. In
        // window-player mode the window already matches the parent, so only the stored screen size
        // and subtitle size are refreshed.
        if (!ConfigurationManager.getWindowPlayer(getContext())) {
            mResizeMoveMgr.checkMovingRange();
            mResizeMoveMgr.resizePopupPlayView();
        }

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
            // Width greater than height selects the larger subtitle dimension, otherwise the popup
            // one. Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension is applied as raw
            // pixels.
            if (size.x > size.y) {
                subtitlesView.setTextSize(0, getResources().getDimension(R.dimen.subtitles_text));
            } else {
                subtitlesView.setTextSize(0, getResources().getDimension(R.dimen.popup_subtitles_text));
            }
        }

        // The immersive system UI flags are applied again after every configuration change.
        forceFullScreen();
    }

    /**
     * Creates an active media session with MediaButtonReceiver as its button receiver, so hardware
     * and headset media keys reach mMediaSessionCallback2. stopPopup releases the session and sets
     * the field to null.
     */
    private void initMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(getContext(), MediaButtonReceiver.class);
        mMediaSessionCompat = new MediaSessionCompat(getContext(), "Tag", mediaButtonReceiver, null);
        mMediaSessionCompat.setCallback(mMediaSessionCallback2);
        mMediaSessionCompat.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSessionCompat.setActive(true);
    }

    /**
     * Handles media keys on key-down only. Play/pause toggles according to the player's
     * playWhenReady, play and pause map directly, and stop, next, previous, rewind and
     * fast-forward are consumed with no effect. Any other key returns false.
     */
    private final MediaSessionCompat.Callback mMediaSessionCallback2 = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            String intentAction = mediaButtonEvent.getAction();
            if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event != null) {
                    // The key-up of the same press falls through to the default handling, so one
                    // press toggles playback once rather than twice.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        int keyCode = event.getKeyCode();
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                boolean isPlaying = player.getPlayWhenReady();
                                if (isPlaying) {
                                    pausePlay();
                                } else {
                                    resumePlay();
                                }
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                return true;

                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                return true;

                            case KeyEvent.KEYCODE_MEDIA_REWIND:
                                return true;

                            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                                return true;

                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                resumePlay();
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                pausePlay();
                                return true;
                            default:
                                return false;
                        }
                    }
                }
            }
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
    };

    /**
     * In window-player mode a press or move drives the brightness or volume gesture, and a release
     * goes to the manager and hides both gesture bars. In popup mode every pointer event goes to
     * the manager for moving and resizing the window. Returning true keeps the rest of each
     * gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ConfigurationManager.getWindowPlayer(getContext())) {
            switch (event.getAction() & event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    touchDragEvent(event);
                    break;
                case MotionEvent.ACTION_UP:
                    mResizeMoveMgr.touchUp(event);
                    progress_brightness.setVisibility(GONE);
                    progress_volume.setVisibility(GONE);
                    break;
                default:
                    break;
            }
        } else {
            switch (event.getAction() & event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    mResizeMoveMgr.touchPointerDown(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mResizeMoveMgr.touchPointerUp(event);
                    break;
                case MotionEvent.ACTION_DOWN:
                    mResizeMoveMgr.touchDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mResizeMoveMgr.touchMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    mResizeMoveMgr.touchUp(event);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Invoked through the ResizeMoveMgrListener interface. Each call flips the overlay between
     * shown and hidden and ignores the position and size arguments.
     */
    @Override
    public void onEvent(final MotionEvent event, int positionX, int positionY, int oldSizeIndex) {
        if (!mShowing) {
            showOverlay();
        } else {
            hideOverlay();
        }
    }

    /**
     * Vertical drags on the left half of the screen change the window brightness, and drags on the
     * right half change the music stream volume. The side is decided by the x of the press, not
     * the current x.
     */
    void touchDragEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // delta is measured from the press point, not from the previous move. Each move therefore
        // recomputes the level from the value captured when the gesture began, and an upward drag
        // gives a negative delta.
        float delta = y - touchY;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = x;
                touchY = y;

                changeVolume = false;
                changeBrightness = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The gesture kind is decided once, on the first move that has travelled more than
                // 40 px vertically from a press that began more than 40 px from the top and bottom
                // edges. Smaller drags are ignored.
                if (!changeBrightness && !changeVolume) {
                    if (touchX < (screenWidth * 1.0f * 0.5f)) {
                        if (touchY > THRESHOLD / 2 && touchY < this.screenHeight - (THRESHOLD / 2) && Math.abs(delta) > THRESHOLD / 2) {
                            changeBrightness = true;
                            // A negative screenBrightness means the window follows the system
                            // setting, so the starting level is read from Settings.System on its
                            // 0–255 scale. Otherwise the window's 0–1 value is scaled to 0–255.
                            if (layoutParams.screenBrightness < 0) {
                                try {
                                    gestureDownBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                } catch (Settings.SettingNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                gestureDownBrightness = layoutParams.screenBrightness * 255;
                            }
                        }
                    } else {
                        if (touchY > THRESHOLD / 2 && touchY < this.screenHeight - (THRESHOLD / 2) && Math.abs(delta) > THRESHOLD / 2) {
                            changeVolume = true;
                            gestureDownVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        }
                    }
                }

                if (changeVolume) {
                    this.progress_volume.setVisibility(VISIBLE);
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Example: max 15, starting volume 5, screen height 1000 and a drag up of 200
                    // px give 15*200*1.2/1000 = 3.6, truncated to 3, so the index is 8. The result
                    // is clamped to 0..max.
                    int index = (int) (max * (-delta) * 1.2 / this.screenHeight) + gestureDownVolume;
                    if (index > max)
                        index = max;
                    else if (index < 0)
                        index = 0;

                    // The bar uses its own 1.5 factor. With the same numbers, 5*100/15 = 33 by
                    // integer division, plus 200*1.5*100/1000 = 30, gives 63%, clamped to 0..100.
                    // The bar then spans half the screen width and 630 px of height.
                    int percent = (int) (gestureDownVolume * 100 / max + (-delta) * 1.5 * 100 / this.screenHeight);
                    if (percent > 100)
                        percent = 100;
                    else if (percent < 0)
                        percent = 0;

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.progress_volume.getLayoutParams();
                    lp.width = this.screenWidth / 2;
                    lp.height = (int) ((percent / 100.0f) * this.screenHeight);
                    this.progress_volume.setLayoutParams(lp);
                    this.progress_volume.requestLayout();

                    // Flags 0 changes the volume without showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
                } else if (changeBrightness) {
                    this.progress_brightness.setVisibility(VISIBLE);
                    // Change on the 0–255 scale. A drag up of 200 px on a 1000 px screen gives
                    // (int)(200*255*1.2/1000) = 61. From 128 the window brightness becomes
                    // 189/255, about 0.74. Sums at or above 255 give 1.0, and sums at or below 0
                    // give 0.01.
                    float index = (int) ((-delta) * 255 * 1.2 / this.screenHeight);

                    if ((gestureDownBrightness + index) / 255 >= 1)
                        layoutParams.screenBrightness = 1.0f;
                    else if ((gestureDownBrightness + index) / 255 <= 0)
                        layoutParams.screenBrightness = 0.01f;
                    else
                        layoutParams.screenBrightness = (gestureDownBrightness + index) / 255;

                    // Same bar formula as for volume, on the 0–255 scale. A start of 128 gives 50,
                    // and a 200 px drag adds 30, so the bar shows 80%.
                    int percent = (int) (gestureDownBrightness * 100 / 255 + (-delta) * 1.5 * 100 / this.screenHeight);
                    if (percent > 100)
                        percent = 100;
                    else if (percent < 0)
                        percent = 0;

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.progress_brightness.getLayoutParams();
                    lp.width = this.screenWidth / 2;
                    lp.height = (int) ((percent / 100.0f) * this.screenHeight);
                    this.progress_brightness.setLayoutParams(lp);
                    this.progress_brightness.requestLayout();

                    // The brightness takes effect only when the changed layoutParams are pushed to
                    // the window manager, which requires the view to have been added by
                    // startPopup.
                    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    if (windowManager != null)
                        windowManager.updateViewLayout(this, layoutParams);
                }
                break;
        }
    }

    /**
     * Builds the view tree, listeners and player but neither attaches the window nor loads media;
     * startPopup does both. Runs from both constructors, so with the one-argument constructor the
     * resize manager is created for a 0 by 0 video.
     */
    void init() {
        inflate(getContext(), R.layout.popup_exo_player, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setClickable(true);

        // The manager receives this view both as the window to move and as its listener.
        mResizeMoveMgr = new PopupWindowResizeMoveMgr(this, data == null ? 0 : data.videoWidth, data == null ? 0 : data.videoHeight, this);

        initMediaSession();

        mHeader = findViewById(R.id.player_header);
        view_layout = findViewById(R.id.view_layout);
        mBack = findViewById(R.id.player_back);
        mFinish = findViewById(R.id.player_finish);
        ivMode = findViewById(R.id.iv_mode);

        mLoading = findViewById(R.id.player_loading);
        mFastRewind = findViewById(R.id.player_fast_rewind);
        mPlayPause = findViewById(R.id.player_play);
        mFastForward = findViewById(R.id.player_fast_forward);
        mPlayerControlRight = findViewById(R.id.player_controller_right);
        mRate = findViewById(R.id.player_rate);
        View RateUp = findViewById(R.id.rate_up);
        View RateDown = findViewById(R.id.rate_down);
        subtitlesView = findViewById(R.id.subtitles_view);

        mBack.setOnClickListener(mBackListener);
        mFinish.setOnClickListener(mFinishListener);
        mFastRewind.setOnClickListener(mFastRewindListener);
        mPlayPause.setOnClickListener(mPlayPauseListener);
        mFastForward.setOnClickListener(mFastForwardListener);
        RateUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRateUp();
            }
        });
        RateDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRateDown();
            }
        });

        surfaceView = findViewById(R.id.surface_player);
        surfaceHolder = surfaceView.getHolder();
        // The player receives its surface only through surfaceCreated, once the view is attached
        // to a window.
        surfaceHolder.addCallback(mSurfaceCallback);

        layout_seek_bar = findViewById(R.id.layout_seek_bar);
        currentTime = findViewById(R.id.player_time);
        rangeSeekBar = findViewById(R.id.player_seek_bar);
        rangeSeekBar.setOnRangeSeekBarListener(seekBarChangeListener);
        durationTime = findViewById(R.id.player_length);
        progress_brightness = findViewById(R.id.progress_brightness);
        progress_volume = findViewById(R.id.progress_volume);

        cb = ContentsDatabase2.getInstance(getContext());
        // Skip length in seconds. The rewind and forward listeners multiply it by 1000.
        mSkipTime = ConfigurationManager.getFastSeekTime(getContext());

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // From API 29, ALLOW_CAPTURE_BY_NONE stops other apps from capturing this app's audio
        // playback.
        if(Build.VERSION.SDK_INT >= 29) {
            audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_NONE);
        }
        handler = new Handler();
        // The player is created here, and then the microphone is muted for as long as the popup
        // lives. stopPopup turns the mute off again.
        initPlayer();

        // microphone mute
        audioManager.setMicrophoneMute(true);
    }

    // exo player v2
    void initPlayer() {
        // Creates a fresh player with default track selection and attaches the state and
        // video-size listeners. surfaceCreated also calls it when stopPopup has already released
        // the player and set the field to null.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
        player.addListener(mPlayerEventListener);
        player.addVideoListener(mVideoListener);
    }

    /**
     * Reads the display size, chooses window parameters and adds this view to the window manager.
     * Only when data is present does it start the external-display watchers, mark the surface
     * secure and load content. Nothing happens at all if the window manager service is
     * unavailable.
     */
    public void startPopup() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
            if (size.x > size.y) {
                subtitlesView.setTextSize(0, getResources().getDimension(R.dimen.subtitles_text));
            } else {
                subtitlesView.setTextSize(0, getResources().getDimension(R.dimen.popup_subtitles_text));
            }

            // Window-player mode shows a full-screen, immersive window above the lock screen,
            // forced to sensor landscape. Popup mode uses the manager's parameters as they are.
            if (ConfigurationManager.getWindowPlayer(getContext())) {
                layoutParams = mResizeMoveMgr.getLayoutParam();
                layoutParams.format = PixelFormat.RGBA_8888;
                layoutParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            } else {
                layoutParams = mResizeMoveMgr.getLayoutParam();
            }

            windowManager.addView(this, layoutParams);
            this.setKeepScreenOn(true);

            if (mPaused) {
                startLoadingAnimation();
            }

            if (this.data != null) {
                startHDMIReceiver();
                startMediaRouterCallback();

                // Unless capture is allowed in settings or by the content's captureOn flag,
                // setSecure(true) keeps the video surface out of screenshots and non-secure
                // displays.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!ConfigurationManager.getAllowCapture(getContext())) {
                        if (!data.captureOn) {
                            surfaceView.setSecure(true);
                        }
                    }
                }
                setContents(this.data);
            }
        }
    }

    /**
     * Counterpart of startPopup. It saves the play rate if configured, detaches the window, stops
     * the watchers and timers, then releases the player and the media session. A second call after
     * detaching would reach removeView on a view that is no longer attached.
     */
    public void stopPopup() {
        if (ConfigurationManager.getPlayRateUse(getContext()) && ConfigurationManager.getSavePlayRate(getContext())) {
            ConfigurationManager.setPlayRate(getContext(), mCurrentPlayRate);
        }

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null)
            windowManager.removeView(this);
        this.setKeepScreenOn(false);
        stopHDMIReceiver();
        stopMediaRouterCallback();
        // This must run while the player still exists, because the final "close" report reads the
        // duration and position from it. The player is released a few steps later.
        stopAllTimerScheduler();
        initVariables();
        mMediaPlayerHandler.removeMessages(SHOW_PROGRESS);
        audioManager.setMicrophoneMute(false);

        if (player != null) {
            player.release();
            player = null;
        }

        if (mMediaSessionCompat != null) {
            mMediaSessionCompat.release();
            mMediaSessionCompat = null;
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode on KitKat and later. Earlier
     * versions keep the bars.
     */
    public void forceFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * startTime is in whole seconds. An empty, malformed or non-positive value starts playback at
     * 0, and "90" starts it at 90000 ms.
     */
    void preparePlayBack(String media, String startTime) {
        long seek = 0;
        try {
            seek = Long.parseLong(startTime);
        } catch (NumberFormatException e) {

        }
        if (seek > 0) {
            mPlaySeekPosition = seek * 1000;
        } else {
            mPlaySeekPosition = 0;
        }

        setPlayReady(media, mPlaySeekPosition);
    }

    /**
     * maxTime is in seconds. A value of 120 sets mMaxTime to 120000 ms and turns on the seek
     * limit.
     */
    void setMaxTime(long maxTime) {
        mUseMaxTime = true;
        mMaxTime = maxTime * 1000;
    }

    void notUseMaxTime() {
        mUseMaxTime = false;
    }

    /**
     * Builds a progressive, extractor-based media source with the "zoneplayer" user agent. The URI
     * must therefore point to a single media file that ExoPlayer's extractors can parse.
     */
    void setPlayReady(String media, long seek) {
        String userAgent = "zoneplayer";
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), userAgent), bandwidthMeter);
        mediaUri = Uri.parse(media);
        mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);

        // After stopPopup the player is null. The source is still built, but preparation is
        // skipped.
        if(player == null) return;

        player.prepare(mediaSource);
        mRate.setText("X " + Lib.formatRateString(mCurrentPlayRate));
        // Applies any non-default speed carried over from settings or from an earlier rate change.
        // The label shows the rate either way.
        if (mCurrentPlayRate != 1.0f) {
            try {
                setPlaybackParams(mCurrentPlayRate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When resuming at a saved position, playback starts at once unless mPaused is set. If it
        // is set, the loading indicator is hidden and the button shows play. A start at 0 always
        // plays at once.
        if (seek > 0) {
            player.seekTo(seek);
            if (!mPaused) {
                player.setPlayWhenReady(true);
            } else {
                stopLoadingAnimation();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mPlayPause.setImageResource(R.drawable.avd_morph_pause_play);
                    ((Animatable) mPlayPause.getDrawable()).start();
                } else {
                    mPlayPause.setImageResource(R.drawable.vector_play);
                }
            }
        } else {
            player.setPlayWhenReady(true);
        }
        // Cleared in every branch, so a later preparation starts playing unless something sets the
        // flag again.
        mPaused = false;
    }

    /**
     * Fits the video aspect ratio into this view's size. Example: a 1920x1080 view and a 640x480
     * video (ratio 1.33) give db 1.78, which is not below da, so the width becomes 1080*1.333 =
     * 1440 and the surface is 1440x1080. PREPARED calls this only in window-player mode.
     */
    void changeSurfaceView() {
        double dWidth = getWidth(), dHeight = getHeight();
        double da = (double) mVideoWidth / (double) mVideoHeight;
        double db = dWidth / dHeight;

        if (db < da) {
            dHeight = dWidth / da;
        } else {
            dWidth = dHeight * da;
        }

        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = (int) Math.ceil(dWidth);
        lp.height = (int) Math.ceil(dHeight);
        surfaceView.setLayoutParams(lp);
    }

    void startLoadingAnimation() {
        if (mLoading != null)
            mLoading.setVisibility(VISIBLE);
    }

    void stopLoadingAnimation() {
        if (mLoading != null)
            mLoading.setVisibility(GONE);
    }

    /**
     * Marks the session as playing and not paused before asking the player to play. TimesTimerTask
     * and RateTimerTask count only while these flags say so.
     */
    void startPlayBack() {
        mPlaying = true;
        mPaused = false;
        if (player != null)
            player.setPlayWhenReady(true);
    }

    /**
     * Ignored while a seek is in flight. Within this class mBuffering is cleared only by
     * BUFFERING_END, which is sent whenever the player reports it is ready. A target
     * inside the last 10 s is moved back 10 s: duration 600000 and request 595000 give 585000.
     */
    void seekTo(long position) {
        if (mBuffering)
            return;

        startLoadingAnimation();
        if (player != null) {
            if (position > player.getDuration() - 10000) {
                position -= 10000;
            }

            // Set before the seek, so the READY callback that follows it produces BUFFERING_END
            // instead of a second PREPARED.
            mBuffering = true;
            player.seekTo((int) position);
        }
    }

    /**
     * Acts only when the player is not already set to play, so repeated calls do nothing. The icon
     * change is posted to mAsyncTaskHandler, so it runs on that handler's thread even when the
     * caller is a timer thread such as the DRM check.
     */
    void resumePlay() {
        if (player != null) {
            if (!player.getPlayWhenReady()) {
                mPlaying = true;
                player.setPlayWhenReady(true);
                mAsyncTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mPlayPause.setImageResource(R.drawable.avd_morph_play_pause);
                            ((Animatable) mPlayPause.getDrawable()).start();
                        } else {
                            mPlayPause.setImageResource(R.drawable.vector_pause);
                        }
                    }
                });
            }
        }
    }

    /**
     * Mirror of resumePlay. It acts only while the player is set to play and posts the play icon
     * to the handler thread.
     */
    void pausePlay() {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                mPlaying = false;
                player.setPlayWhenReady(false);
                mAsyncTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mPlayPause.setImageResource(R.drawable.avd_morph_pause_play);
                            ((Animatable) mPlayPause.getDrawable()).start();
                        } else {
                            mPlayPause.setImageResource(R.drawable.vector_play);
                        }
                    }
                });
            }
        }
    }

    // Callback
    final View.OnClickListener mBackListener = new View.OnClickListener() {

        // Returns to a full-screen activity. It stores the position in seconds, the study time and
        // the max progress in data, with an empty progress when there is no limit, then stops the
        // popup service. The target is MediaPlayerActivity when offRatePlay is set, otherwise
        // decoder mode 0 picks MediaPlayer2Activity on M and later and MediaPlayerActivity before
        // that, and other modes pick ExoPlayer2Activity.
        @Override
        public void onClick(View v) {
            data.playCurTime = Long.toString(player.getCurrentPosition() / 1000);
            data.studyTime = Long.toString(mStudyTime);
            if (mUseMaxTime) {
                data.progressTime = Long.toString(mMaxTime / 1000);
            } else {
                data.progressTime = "";
            }

            new PopupPlayerService().stopService(getContext());
            Intent intent;
            if (data.offRatePlay) {
                MediaPlayerActivity.setContentsData(data);
                intent = new Intent(mContext, MediaPlayerActivity.class);
            } else {
                if (ConfigurationManager.getDecoderMode(mContext) == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        MediaPlayer2Activity.setContentsData(data);
                        intent = new Intent(mContext, MediaPlayer2Activity.class);
                    } else {
                        MediaPlayerActivity.setContentsData(data);
                        intent = new Intent(mContext, MediaPlayerActivity.class);
                    }
                } else {
                    ExoPlayer2Activity.setContentsData(data);
                    intent = new Intent(mContext, ExoPlayer2Activity.class);
                }
            }
            // The target activity receives the data through its static setContentsData and sees
            // this action on the intent. FLAG_ACTIVITY_NEW_TASK is required because the start
            // comes from a context that is not an activity.
            intent.setAction(ACTION_RETURN_FROM_POPUP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    };

    /**
     * The close button only stops the popup service. Unlike the back button, it does not copy any
     * position back into data.
     */
    final View.OnClickListener mFinishListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            new PopupPlayerService().stopService(getContext());
        }
    };

    /**
     * Seeks only when the thumb is released. With a limit, a drop beyond mMaxTime seeks to
     * mMaxTime and shows a toast, so the position cannot pass the furthest point reached. Example:
     * limit 120000, drop at 150000 seeks to 120000.
     */
    final RangeSeekBar.OnRangeSeekBarChangeListener seekBarChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {

        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar bar, Object value) {
            int progress = (int) value;
            if (mUseMaxTime) {
                if (progress > mMaxTime) {
                    seekTo((int) mMaxTime);
                    toast(getResources().getString(R.string.toast_cannot_over_max_time));
                } else {
                    seekTo(progress);
                    setOverlayProgress();
                    currentTime.setText(Lib.millisToString(progress));
                }
            } else {
                seekTo(progress);
                setOverlayProgress();
                currentTime.setText(Lib.millisToString(progress));
            }
        }
    };

    /**
     * Attaches the player to the surface when it is created and builds a new player first if
     * stopPopup released it. Size changes and destruction are ignored.
     */
    final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (player == null) {
                initPlayer();
            }
            player.setVideoSurfaceHolder(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    /**
     * Moves back mSkipTime seconds, clamped at 0. With a 10 s skip, 4000 ms seeks to 0 and 25000
     * ms seeks to 15000.
     */
    final View.OnClickListener mFastRewindListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            long position = player.getCurrentPosition();
            position -= mSkipTime * 1000;

            if (position < 0)
                position = 0;

            seekTo(position);
        }
    };

    /**
     * Moves ahead mSkipTime seconds. With a limit, any target beyond mMaxTime is replaced by
     * mMaxTime and a toast. A target inside the last 10 s is then pulled back by seekTo itself.
     */
    final View.OnClickListener mFastForwardListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            long position = player.getCurrentPosition();
            position += mSkipTime * 1000;

            if (mUseMaxTime) {
                if (position > mMaxTime) {
                    seekTo((int) mMaxTime);
                    toast(getResources().getString(R.string.toast_cannot_over_max_time));
                } else {
                    seekTo(position);
                }
            } else {
                seekTo(position);
            }
        }
    };

    /**
     * Toggles playback without the state checks of pausePlay and resumePlay, and shows the overlay
     * so the new icon is visible.
     */
    final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (player.getPlayWhenReady()) {
                mPlaying = false;
                player.setPlayWhenReady(false);
                mAsyncTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mPlayPause.setImageResource(R.drawable.avd_morph_pause_play);
                            ((Animatable) mPlayPause.getDrawable()).start();
                        } else {
                            mPlayPause.setImageResource(R.drawable.vector_play);
                        }
                    }
                });
            } else {
                mPlaying = true;
                player.setPlayWhenReady(true);
                mAsyncTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mPlayPause.setImageResource(R.drawable.avd_morph_play_pause);
                            ((Animatable) mPlayPause.getDrawable()).start();
                        } else {
                            mPlayPause.setImageResource(R.drawable.vector_pause);
                        }
                    }
                });
            }
            showOverlay();
        }
    };

    /**
     * Translates ExoPlayer state changes into handler messages. Error, track, discontinuity and
     * seek callbacks are left empty.
     */
    final Player.EventListener mPlayerEventListener = new Player.EventListener() {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // READY while set to play sends PREPARED unless a seek is pending, then BUFFERING_END.
            // PREPARED is also sent again when playback resumes after a pause. Each timer start it
            // triggers either keeps an existing timer or replaces it, and startLMSSend's zero
            // delay sends one report immediately.
            if (playbackState == Player.STATE_READY && playWhenReady) {
                if (!mBuffering) {
                    mMediaPlayerHandler.sendEmptyMessage(PREPARED);
                }
                mPlaying = true;
                mMediaPlayerHandler.sendEmptyMessage(BUFFERING_END);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mPlayPause.setImageResource(R.drawable.avd_morph_play_pause);
                    ((Animatable) mPlayPause.getDrawable()).start();
                } else {
                    mPlayPause.setImageResource(R.drawable.vector_pause);
                }
            } else if (playbackState == Player.STATE_READY) {
                mMediaPlayerHandler.sendEmptyMessage(BUFFERING_END);
            } else if (playbackState == Player.STATE_IDLE) {
                // IDLE is treated as a media error: the popup service stops and a toast shows the
                // URI. player.stop in parseDRMResponse also ends up here.
                new PopupPlayerService().stopService(getContext());
                if (mediaUri != null) {
                    Lib.toaster(getContext(), "media error: " + mediaUri.toString(), Toast.LENGTH_LONG);
                } else {
                    Lib.toaster(getContext(), "media error");
                }
            } else if (playbackState == Player.STATE_ENDED) {
                // The end-of-media handling is delayed by 300 ms before END_REACHED runs.
                mMediaPlayerHandler.sendEmptyMessageDelayed(END_REACHED, 300L);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onSeekProcessed() {

        }
    };

    /**
     * Records the decoded video size that changeSurfaceView uses for its aspect ratio.
     */
    final VideoListener mVideoListener = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            mVideoWidth = width;
            mVideoHeight = height;
            mMediaPlayerHandler.sendEmptyMessage(SURFACE_SIZE);
        }

        @Override
        public void onRenderedFirstFrame() {

        }
    };

    /**
     * Removing pending SHOW_OVERLAY first keeps one request in the queue. SHOW_PROGRESS starts the
     * once-a-second progress refresh, which hideOverlay cancels.
     */
    void showOverlay() {
        mMediaPlayerHandler.removeMessages(SHOW_OVERLAY);
        mMediaPlayerHandler.sendEmptyMessage(SHOW_OVERLAY);
        mMediaPlayerHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * Also removes SHOW_PROGRESS, so the self-rescheduling progress refresh stops while the
     * controls are hidden.
     */
    void hideOverlay() {
        mMediaPlayerHandler.removeMessages(HIDE_OVERLAY);
        mMediaPlayerHandler.sendEmptyMessage(HIDE_OVERLAY);
        mMediaPlayerHandler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * Returns the position in milliseconds. It returns 0 and leaves the views alone when there is
     * no player, when playback is paused or while a seek is pending.
     */
    private int setOverlayProgress() {
        if (player == null || mPaused) {
            return 0;
        }

        if (mBuffering) {
            return 0;
        }

        int time = (int) player.getCurrentPosition();
        int duration = (int) player.getDuration();
        rangeSeekBar.setCurrentValue((int) time);
        // Negative position or duration values are not written to the time labels.
        if (time >= 0) {
            currentTime.setText(Lib.millisToString(time));
        }
        if (duration >= 0) {
            durationTime.setText(Lib.millisToString(duration));
        }

        return time;
    }

    /**
     * ********************************************************
     * Timer Scheduler
     * *******************************************************
     * <p>
     * class: TimesTimerTask
     * class: LMSTimerTask2
     * class: DRMTimerTask
     * class: RateTimerTask
     * static class: MediaPlayerHandler extends WeakHandler<ExoPopupPlayerView>
     * class: class PlayerMediaTimeProvider
     * *******************************************************
     */
    void stopAllTimerScheduler() {
        // singleLMS
        if (player != null) {
            // Sends the final "close" report with the player's duration and position before the
            // periodic timers are cancelled. The report itself runs on its own thread.
            startSingleLMSSend("close", player.getDuration(), player.getCurrentPosition());
        }

        // schedule
        stopLMSSend();
        // Each stop tolerates a timer that was never started. Subtitle polling is cancelled only
        // when subtitles were found.
        stopDRMSend();
        stopStudyTimer();
        stopRateTimer();
        stopDetectCaptureTimer();
        cancelScheduleSubtitle();
    }

    /**
     * Resets the play flags and the DRM sequence and stores 0 as the paused position. stopPopup
     * and the replay choice of the end dialog both call it.
     */
    void initVariables() {
        mPlaying = false;
        mFinished = false;
        mPaused = false;
        drm_status = 0;

        // The paused position is stored as 0 in the shared configuration.
        ConfigurationManager.setPauseProgress(getContext(), 0);
    }

    /**
     * Uses the thread-pool executor, so the task does not wait behind other AsyncTasks on the
     * default serial executor.
     */
    void setContents(ZonePlayerData aData) {
        new SetContentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aData);
    }

    /**
     * On a background thread it waits 1 s, decides between local and streamed playback and
     * collects subtitles. Back on the UI thread it reads the study time, the max time and the play
     * rate, then prepares playback.
     */
    private class SetContentsTask extends AsyncTask<ZonePlayerData, Void, Void> {
        ZonePlayerData playerData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            subtitlesView.setText("");
        }

        @Override
        protected Void doInBackground(ZonePlayerData... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }

            playerData = params[0];
            // mLocalPlay must be set before setSubtitlesBundles2, which uses it to choose between
            // local paths and downloads.
            mLocalPlay = isLocalData(playerData.mrl);

            if (ConfigurationManager.getUseSubtitles(getContext())) {
                setSubtitlesBundles2();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            mLocalPlay = isLocalData(playerData.mrl);
            ivMode.setImageResource(mLocalPlay ? R.drawable.ic_insert_drive_file : R.drawable.ic_cell_wifi);

            try {
                mStudyTime = Long.parseLong(playerData.studyTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // progressTime is in seconds. An unparsable value leaves mMaxTime as it was, and
            // anything not above 0 turns the limit off. "120" becomes 120000 ms through
            // setMaxTime.
            try {
                mMaxTime = Long.parseLong(playerData.progressTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (mMaxTime > 0) {
                setMaxTime(mMaxTime);
            } else {
                notUseMaxTime();
            }

            // With rate control on, the saved rate is used but capped at mCurrentRateMax. With it
            // off, playback runs at 1.0.
            if (ConfigurationManager.getPlayRateUse(getContext())) {
                mCurrentPlayRate = ConfigurationManager.getPlayRate(getContext()) > mCurrentRateMax ? mCurrentRateMax : ConfigurationManager.getPlayRate(getContext());
            } else {
                mCurrentPlayRate = 1.0f;
            }

            // playCurTime is the start position in seconds. The end dialog sets it to "0" before a
            // replay.
            preparePlayBack(playerData.mrl, playerData.playCurTime);
        }
    }

    /**
     * Time provider handed to the subtitle track. Its initialise calls pass the subtitle data to
     * the listener, onPrepared marks subtitles present and starts polling, and onData shows the
     * cue. Time queries return 0 and notification requests do nothing, because SCHEDULE_SUBTITLE
     * pushes the player position to the track.
     */
    class PlayerMediaTimeProvider implements MediaTimeProvider {

        @Override
        public void scheduleUpdate(OnMediaTimeListener listener, String title, String subTitle, String initString) {
            // The subtitle form of initialize is used only when subTitle is not blank.
            if (StringUtil.isNotBlank(subTitle)) {
                listener.initialize(title, subTitle, initString);
            } else {
                listener.initialize(title, initString);
            }
        }

        @Override
        public void scheduleUpdate(OnMediaTimeListener listener, ArrayList<SubtitlesData> subtitlesDataArrayList) {
            if (listener != null) {
                listener.initialize(subtitlesDataArrayList);
            }
        }

        @Override
        public long getCurrentTimeUs(boolean precise, boolean monotonic) throws IllegalStateException {
            return 0;
        }

        @Override
        public void cancelNotifications(OnMediaTimeListener listener) {
        }

        @Override
        public void notifyAt(long timeUs, OnMediaTimeListener listener) {
        }

        @Override
        public void onPrepared(int errorCode) {
            if (errorCode == 0) {
                mExistSubtitles = true;
            }
        }

        /**
         * On success it marks subtitles present, reapplies a previously chosen track index above 0
         * on the handler thread, and starts the 500 ms polling loop.
         */
        @Override
        public void onPrepared(int errorCode, final ArrayList<SubtitlesData> parsedData) {
            if (errorCode == 0) {
                mExistSubtitles = true;
                mAsyncTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> subtitlesMenu = new ArrayList<>();
                        for (int i = 0; i < parsedData.size(); ++i) {
                            subtitlesMenu.add(parsedData.get(i).subtitlesTitle);
                        }

                        if (data.subtitlesIndex > 0) {
                            mSmiTrack.refreshSubtitles(data.subtitlesIndex);
                        }
                    }
                });
                scheduleSubtitleListener();
            }
        }

        /**
         * Cue text is treated as HTML and rendered with Html.fromHtml into the stroke text view.
         */
        @Override
        public void onData(SmiData data) {
            subtitlesView.setText(Html.fromHtml(data.getText()));
        }

    }

    /**
     * A static nested class, so its only link to the view is the owner held by WeakHandler. Each
     * message looks the owner up again with getOwner.
     */
    static class MediaPlayerHandler extends WeakHandler<ExoPopupPlayerView> {
        public MediaPlayerHandler(ExoPopupPlayerView owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ExoPopupPlayerView player = getOwner();

            switch (msg.what) {
                // Re-posts itself every 500 ms and passes the player position in milliseconds to
                // the track. It keeps re-posting after the player is gone until
                // cancelScheduleSubtitle removes it.
                case SCHEDULE_SUBTITLE: {
                    if (player.player != null) {
                        player.mSmiTrack.onTimedEvent(player.data.subtitlesIndex, player.player.getCurrentPosition());
                    }
                    player.mMediaPlayerHandler.sendEmptyMessageDelayed(SCHEDULE_SUBTITLE, 500);
                }
                break;

                // Marks playback stopped, shows the play icon and runs the end handling in
                // dialogEndReached.
                case END_REACHED: {
                    player.mPlaying = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        player.mPlayPause.setImageResource(R.drawable.avd_morph_pause_play);
                        ((Animatable) player.mPlayPause.getDrawable()).start();
                    } else {
                        player.mPlayPause.setImageResource(R.drawable.vector_play);
                    }

                    player.dialogEndReached();
                }
                break;

                case FADE_OUT:
                    player.hideOverlay();
                    break;

                // The icon is set without animation here. The right-hand rate controls appear only
                // when rate control is enabled.
                case SHOW_OVERLAY: {
                    if (!player.mShowing) {
                        player.mShowing = true;
                        if (player.player != null && player.player.getPlayWhenReady()) {
                            player.mPlayPause.setImageResource(R.drawable.vector_pause);
                        } else {
                            player.mPlayPause.setImageResource(R.drawable.vector_play);
                        }
                        player.mHeader.setVisibility(View.VISIBLE);
                        player.view_layout.setVisibility(View.VISIBLE);
                        if (ConfigurationManager.getPlayRateUse(player.getContext())) {
                            player.mPlayerControlRight.setVisibility(View.VISIBLE);
                        }
                        player.layout_seek_bar.setVisibility(View.VISIBLE);
                    }
                }
                break;

                case HIDE_OVERLAY: {
                    if (player.mShowing) {
                        player.mHeader.setVisibility(View.GONE);
                        player.view_layout.setVisibility(View.GONE);
                        if (ConfigurationManager.getPlayRateUse(player.getContext())) {
                            player.mPlayerControlRight.setVisibility(View.GONE);
                        }
                        player.layout_seek_bar.setVisibility(View.GONE);
                        player.mShowing = false;
                    }
                }
                break;

                // Reschedules so the next update lands just after the next whole second of media
                // time. At 12345 ms the delay is 1000 - 345 = 655 ms. When setOverlayProgress
                // returns 0 the delay is a full second.
                case SHOW_PROGRESS: {
                    int pos = player.setOverlayProgress();
                    msg = obtainMessage(SHOW_PROGRESS);
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                }
                break;

                // Starts playback state, the study, rate and capture timers and the seek bar
                // range. When configured, it also starts the LMS and DRM reports.
                case PREPARED: {
                    if (ConfigurationManager.getWindowPlayer(player.getContext())) {
                        player.changeSurfaceView();
                    }

                    player.startPlayBack();
                    player.stopLoadingAnimation();

                    if (player.data != null) {
                        player.startStudyTimer();
                        player.startRateTimer();

                        // timebar
                        if (player.player != null) {
                            int duration = (int) player.player.getDuration();
                            player.rangeSeekBar.setRangeValues(0, duration);
                        }
                    }

                    player.startDetectCaptureTimer();

                    // LMS reporting needs a URL and an interval that is not blank and not "0". An
                    // unparsable interval becomes 0, which startLMSSend ignores. The zero delay
                    // sends the first report at once.
                    if (StringUtil.isNotBlank(player.data.lmsURL)) {
                        if (StringUtil.isNotBlank(player.data.lmsTime)) {
                            if (!StringUtil.equals(player.data.lmsTime, "0")) {
                                int time = 0;
                                try {
                                    time = Integer.parseInt(player.data.lmsTime.trim());
                                } catch (NumberFormatException ne) {

                                }
                                player.startLMSSend(0, time);
                            }
                        }
                    }

                    // The DRM interval is used as both first delay and period, so the first check
                    // comes one interval after PREPARED.
                    if (StringUtil.isNotBlank(player.data.drmURL)) {
                        if (StringUtil.isNotBlank(player.data.drmTime)) {
                            if (!StringUtil.equals(player.data.drmTime, "0")) {
                                int time = 0;
                                try {
                                    time = Integer.parseInt(player.data.drmTime.trim());
                                } catch (NumberFormatException ne) {

                                }
                                player.startDRMSend(time, time);
                            }
                        }
                    }
                }
                break;

                // Shows the error toast only if playback never started.
                case PREPARED_ERROR: {
                    if (!player.mPlaying) {
                        player.dialogError(100);
                    }
                }
                break;

                // Clears the pending-seek flag and hides the loading indicator. It follows every
                // READY callback.
                case BUFFERING_END: {
                    player.mBuffering = false;
                    player.stopLoadingAnimation();
                }
                break;
            }
        }
    }

    /**
     * Does nothing until onPrepared has marked subtitles present. The view is shown or hidden
     * according to settings, but polling starts in both cases.
     */
    void scheduleSubtitleListener() {
        if (mExistSubtitles) {
            if (ConfigurationManager.getUseSubtitles(getContext())) {
                mAsyncTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        subtitlesView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                mAsyncTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        subtitlesView.setVisibility(View.GONE);
                    }
                });
            }

            // Removing before sending keeps a single polling loop even when this runs more than
            // once.
            mMediaPlayerHandler.removeMessages(SCHEDULE_SUBTITLE);
            mMediaPlayerHandler.sendEmptyMessageDelayed(SCHEDULE_SUBTITLE, 0);
        }
    }

    /**
     * Subtitle polling is stopped only if subtitles were found; otherwise no loop was started.
     */
    void cancelScheduleSubtitle() {
        if (mExistSubtitles) {
            mMediaPlayerHandler.removeMessages(SCHEDULE_SUBTITLE);
        }
    }

    /**
     * Rebuilds data.arrayListSubtitles in place with usable entries only, numbered 0, 1, 2 in
     * order. Local playback keeps entries that already have a path. Streaming downloads each URL
     * into a cache file and keeps an entry only when getSubtitlesFile returns 0, recording the
     * file's path. Example: entries A with a blank URL, B whose download fails and C give a list
     * holding only C, with ID 0.
     */
    public void setSubtitlesBundles2() {
        ArrayList<SubtitlesData> newList = new ArrayList<>();
        if (mLocalPlay) {
            int subtitlesID = 0;
            for (SubtitlesData data1 : data.arrayListSubtitles) {
                if (StringUtil.isNotBlank(data1.subtitlesPath)) {
                    data1.subtitlesID = subtitlesID;
                    newList.add(data1);
                    ++subtitlesID;
                }
            }
        } else {
            int subtitlesID = 0;
            for (SubtitlesData data1 : data.arrayListSubtitles) {
                if (StringUtil.isNotBlank(data1.subtitlesURL)) {
                    File subtitlesFile = mSubtitlesFileMgr.createCacheFile(getContext(), data1.subtitlesURL);
                    int result = mSubtitlesFileMgr.getSubtitlesFile(data1.subtitlesURL, subtitlesFile);
                    if (result == 0) {
                        data1.subtitlesID = subtitlesID;
                        data1.subtitlesPath = subtitlesFile.getAbsolutePath();
                        newList.add(data1);
                        ++subtitlesID;
                    }
                }
            }
        }

        data.arrayListSubtitles.clear();
        data.arrayListSubtitles.addAll(newList);
        // An empty result sets mExistSubtitles to false. Otherwise the track gets the provider and
        // the list, and only the provider's onPrepared sets mExistSubtitles to true.
        if (data.arrayListSubtitles == null || data.arrayListSubtitles.size() <= 0) {
            mExistSubtitles = false;
        } else {
            mSmiTrack.setTimeProvider(mMediaTimeProvider, data.arrayListSubtitles);
        }
    }


    boolean isLocalData(String mrl) {
        return !(!StringUtil.isNotBlank(mrl) || (!StringUtil.startsWith(mrl, "content") && !StringUtil.startsWith(mrl, "http://localhost") && !StringUtil.startsWith(mrl, "file://")));
    }

    /**
     * Runs once a second on the timer thread. It adds one second of study time while playing and,
     * with a limit, raises mMaxTime to the current position. At 130500 ms with mMaxTime 120000,
     * mMaxTime becomes 130500.
     */
    class TimesTimerTask extends TimerTask {

        @Override
        public void run() {
            if (mPlaying && !mFinished && !mPaused) {
                mStudyTime += 1;
            }

            if (mUseMaxTime && !mFinished && !mPaused) {
                long position = player.getCurrentPosition();
                if (position > mMaxTime) {
                    mMaxTime = position;
                }
            }
        }
    }

    /**
     * Keeps an already running timer, so repeated PREPARED messages do not count time twice. The
     * first tick comes after 1 s.
     */
    void startStudyTimer() {
        mPlaying = true;
        if (timerTimes == null) {
            timerTimes = new Timer();
            timerTimes.schedule(new TimesTimerTask(), 1000, 1000);
        }
    }

    void stopStudyTimer() {
        if (timerTimes != null) {
            timerTimes.cancel();
            timerTimes = null;
        }
    }

    /**
     * Periodic progress report that sends times in seconds and the normal and rate counters as GET
     * parameters to data.lmsURL. For intervals above 30 s it tries up to five times, 1 s apart,
     * until the body contains "1". Shorter intervals send once and ignore the reply. Skipped while
     * paused, finished or without a player.
     */
    class LMSTimerTask2 extends TimerTask {

        @Override
        public void run() {
            if (player == null || mPaused || mFinished || getContext() == null) {
                return;
            }
            final long duration = player.getDuration();
            final long current = player.getCurrentPosition();
            if (data != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("site-id", data.siteID);
                params.put("user-id", data.userID);
                try {
                    if (StringUtil.isNotBlank(data.extInfo)) {
                        // ext-info is percent-encoded with the EUC-KR charset before it is added
                        // to the parameters.
                        params.put("ext-info", URLEncoder.encode(data.extInfo, "EUC-KR"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.put("duration-time", String.valueOf(duration / 1000));
                params.put("play-cur-time", String.valueOf(current / 1000));
                params.put("progress-time", String.valueOf(mMaxTime / 1000));
                params.put("normal-time", String.valueOf(getNormalTime()));
                params.put("rate-time", String.valueOf(getRateTime()));
                params.put("device-info", Lib.getDeviceUUID(getContext()));
                params.put("mode", "play");

                if (ConfigurationManager.getDebug(getContext())) {
                    mAsyncTaskHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Lib.toaster(getContext(), "LMSTimerTask: lecture-id: " + data.lectureID + " / current: " + current, Toast.LENGTH_LONG);
                        }
                    });
                }

                // PREPARED starts this timer only when lmsTime trims to a nonzero integer, so this
                // parse sees the same value.
                if (Integer.parseInt(data.lmsTime.trim()) > 30) {
                    // at most 5 attempts
                    for (int i = 0; i < 5; ++i) {
                        SimpleHttpResponse r = HttpUtil.with().get(data.lmsURL, null, params, data.cookie);
                        if (r != null && r.getHttpResponseBody() != null) {
                            String strHtml = new String(r.getHttpResponseBody());
                            if (StringUtil.contains(strHtml, "1")) {
                                break;
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }
                        }
                    }
                } else {
                    HttpUtil.with().get(data.lmsURL, null, params, data.cookie);
                }
            }

            // Both counters are reset after each run, so each report covers only the time since
            // the previous one.
            if (data != null) {
                data.mNormalTime = 0f;
                data.mRateTime = 0f;
            }
        }
    }

    /**
     * delay and interval are in seconds. Interval 0 means off, a running timer is replaced, and
     * intervals under 10 s are raised to 10. Example: (0, 5) sends now and then every 10 s.
     */
    void startLMSSend(long delay, long interval) {
        if (interval == 0) {
            return;
        }
        if (timerLMS != null) {
            timerLMS.cancel();
            timerLMS = null;
        }
        timerLMS = new Timer();
        if (interval < 10) {
            interval = 10;
        }
        timerLMS.schedule(new LMSTimerTask2(), delay * 1000, interval * 1000);
    }

    void stopLMSSend() {
        if (timerLMS != null) {
            timerLMS.cancel();
            timerLMS = null;
        }
    }

    /**
     * One-shot "close" or "end" report on a new thread. Local content first has its progress saved
     * in the contents database. With an LMS URL the report is sent; a failed send is stored as an
     * LMSDTO row with lmsID -1, the bookmark list and the send time. After that the study time,
     * max time and rate counters are zeroed.
     */
    void startSingleLMSSend(final String mode, final long total, final long current) {
        if (data == null || getContext() == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // save local db
                saveLMSInfoToLocalDB(mStudyTime, mMaxTime / 1000, total / 1000, current / 1000);

                // Everything below, including the reset of the counters, runs only when an LMS URL
                // is set.
                if (StringUtil.isNotBlank(data.lmsURL)) {
                    boolean success = false;

                    HashMap<String, String> params = new HashMap<>();
                    params.put("site-id", data.siteID);
                    params.put("user-id", data.userID);
                    try {
                        if (StringUtil.isNotBlank(data.extInfo)) {
                            params.put("ext-info", URLEncoder.encode(data.extInfo, "EUC-KR"));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    params.put("duration-time", String.valueOf(total / 1000));
                    params.put("play-cur-time", String.valueOf(current / 1000));
                    params.put("progress-time", String.valueOf(mMaxTime / 1000));
                    params.put("normal-time", String.valueOf(getNormalTime()));
                    params.put("rate-time", String.valueOf(getRateTime()));
                    params.put("device-info", Lib.getDeviceUUID(getContext()));
                    params.put("mode", mode);

                    if (ConfigurationManager.getDebug(getContext())) {
                        mAsyncTaskHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Lib.toaster(getContext(), "SingleLMSSend: lecture-id: " + data.lectureID + " / current: " + current, Toast.LENGTH_LONG);
                            }
                        });
                    }

                    // Unlike the periodic task, this parse does not trim. A value with surrounding
                    // spaces falls back to 0 and a single attempt.
                    int time = 0;
                    try {
                        time = Integer.parseInt(data.lmsTime);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (time > 30) {
                        // at most 5 attempts
                        for (int i = 0; i < 5; ++i) {
                            SimpleHttpResponse r = HttpUtil.with().get(data.lmsURL, null, params, data.cookie);
                            if (r != null && r.getHttpResponseBody() != null) {
                                String strHtml = new String(r.getHttpResponseBody());
                                if (StringUtil.contains(strHtml, "1")) {
                                    success = true;
                                    break;
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException ie) {
                                    ie.printStackTrace();
                                }
                            }
                        }
                    } else {
                        SimpleHttpResponse r = HttpUtil.with().get(data.lmsURL, null, params, data.cookie);
                        if (r != null && r.getHttpResponseBody() != null) {
                            String strHtml = new String(r.getHttpResponseBody());
                            if (StringUtil.contains(strHtml, "1")) {
                                success = true;
                            }
                        }
                    }

                    // The same values sent in the request are stored, plus the bookmark list and
                    // send time. In debug mode the insert result is shown in a toast.
                    if (!success) {
                        // insert into local db
                        int count = 0;
                        LMSDTO LMSDTO = new LMSDTO();
                        LMSDTO.setLmsID(-1);
                        LMSDTO.setUserID(data.userID);
                        LMSDTO.setCourseID(data.courseID);
                        LMSDTO.setLectureID(data.lectureID);
                        LMSDTO.setLmsURL(data.lmsURL);
                        LMSDTO.setLmsTime(data.lmsTime);
                        LMSDTO.setExtInfo(data.extInfo);
                        LMSDTO.setDurationTime((int) (total / 1000));
                        LMSDTO.setCurrentTime((int) (current / 1000));
                        LMSDTO.setProgressTime((int) (mMaxTime / 1000));
                        LMSDTO.setNormalTime(getNormalTime());
                        LMSDTO.setRateTime(getRateTime());
                        LMSDTO.setBookmarkList(makeBookmarkList());
                        LMSDTO.setDeviceInfo(Lib.getDeviceUUID(getContext()));
                        LMSDTO.setMode(mode);
                        LMSDTO.setSendTime(System.currentTimeMillis());
                        count = LMSDBHelper.with(getContext()).insert(LMSDTO);

                        if (ConfigurationManager.getDebug(getContext())) {
                            final int ret = count;
                            mAsyncTaskHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Lib.toaster(getContext(), "LMSDBHelper.insert: " + ret);
                                }
                            });
                        }
                    }

                    // clear
                    mStudyTime = 0;
                    // Zeroed after the report, so a replay from the end dialog counts study time
                    // and progress afresh.
                    mMaxTime = 0;
                    if (data != null) {
                        data.mNormalTime = 0f;
                        data.mRateTime = 0f;
                    }
                }
            }
        }).start();
    }

    /**
     * Serialises the bookmarks as a JSON array of title and time objects and percent-encodes it
     * with EUC-KR. A failed encoding returns an empty string.
     */
    private String makeBookmarkList() {
        String result = "";
        JSONArray array = new JSONArray();

        // The loop variable shadows the field data. The collection expression is evaluated outside
        // the loop variable's scope, so it reads the field.
        for (BookmarkData data : data.arrayListBookmark) {
            JSONObject object = new JSONObject();
            try {
                object.put("title", data.title);
                object.put("time", data.startTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }

        try {
            result = URLEncoder.encode(array.toString(), "EUC-KR");
        } catch (UnsupportedEncodingException ue) {

        }

        return result;
    }

    /**
     * Runs only for local playback with a file ID. Without a max-time limit the current position
     * is passed as null.
     */
    void saveLMSInfoToLocalDB(long studyTime, long progressTime, long durationTime, long currentTime) {
        if (!mLocalPlay) {
            return;
        }

        if (StringUtil.isNotBlank(data.fileID)) {
            // Progress as a percentage of study time: 300 s of progress over 600 s studied gives
            // 50. With studyTime 0 the float division gives Infinity, which the int cast turns
            // into Integer.MAX_VALUE, or NaN and therefore 0 when progress is also 0.
            int rate = (int) ((float) progressTime / (float) studyTime * 100);
            if (mUseMaxTime) {
                cb.saveStudyProgress(
                        data.fileID,
                        Long.toString(progressTime),
                        Long.toString(durationTime),
                        Long.toString(currentTime),
                        rate);
            } else {
                cb.saveStudyProgress(
                        data.fileID,
                        Long.toString(progressTime),
                        Long.toString(durationTime),
                        null,
                        rate);
            }
        }
    }

    /**
     * Periodic license check that sends site, user, device and a rising status counter, with mode
     * "DRM" for local files and "STREAMING" otherwise. A JSON body goes to parseDRMResponse, and a
     * blank body stops playback with the default DRM message. No response or an unparsable body
     * waits for the next run. Unlike the LMS task, it also runs while paused.
     */
    class DRMTimerTask extends TimerTask {
        @Override
        public void run() {
            if (data == null) {
                return;
            }
            if (mFinished) {
                return;
            }
            if (getContext() == null) {
                return;
            }

            final HashMap<String, String> params = new HashMap<>();
            params.put("site-id", data.siteID);
            params.put("user-id", data.userID);
            try {
                if (StringUtil.isNotBlank(data.extInfo)) {
                    params.put("ext-info", URLEncoder.encode(data.extInfo, "EUC-KR"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("device-info", Lib.getDeviceUUID(getContext()));
            // Post-increment, so the first request sends status 0, the next 1, and so on.
            params.put("status", String.valueOf(drm_status++));
            params.put("mode", mLocalPlay ? "DRM" : "STREAMING");

            SimpleHttpResponse r = HttpUtil.with().get(data.drmURL, null, params, data.cookie);
            if (ConfigurationManager.getDebug(getContext())) {
                mAsyncTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Lib.toaster(getContext(), params.toString());
                    }
                });
                Lib.log("DRMTimerTask: " + params.toString());
            }
            // A missing response is not treated as a rejection, and the next scheduled run tries
            // again.
            if (r == null) {
                return;
            }

            if (r.getHttpResponseBody() != null) {
                String strHtml = new String(r.getHttpResponseBody());
                if (StringUtil.isNotBlank(strHtml)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(strHtml);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    parseDRMResponse(json);
                } else {
                    dialogDRMError(null);
                }
            }
        }
    }

    /**
     * Every 3 s it checks whether any listed package has a running process. Each match posts a
     * pause and the capture handling to the UI handler, and that handling stops the popup service.
     */
    class DetectCaptureTask extends TimerTask {
        final String[] detectProcess = {"com.rsupport", "com.ahranta.android.scrd.m", "com.samsung.smartviewad", "com.samsung.smartview"};

        @Override
        public void run() {
            for (String s : detectProcess) {
                if (Lib.isRunningProcess(getContext(), s)) {
                    mAsyncTaskHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pausePlay();
                            dialogCaptureDetect();
                        }
                    });
                }
            }
        }
    }

    /**
     * Only runs when neither the setting nor the content allows capture. An existing timer is
     * kept, and the first check comes after 3 s.
     */
    void startDetectCaptureTimer() {
        if (data == null) {
            return;
        }

        if (!ConfigurationManager.getAllowCapture(getContext())) {
            if (!data.captureOn) {
                if (timerDetectCapture == null) {
                    timerDetectCapture = new Timer();
                    timerDetectCapture.schedule(new DetectCaptureTask(), 3000, 3000);
                }
            }
        }
    }

    void stopDetectCaptureTimer() {
        if (timerDetectCapture != null) {
            timerDetectCapture.cancel();
            timerDetectCapture = null;
        }
    }

    /**
     * Same rules as startLMSSend: seconds, 0 means off, a running timer is replaced and the
     * minimum interval is 10 s.
     */
    void startDRMSend(long delay, long interval) {
        if (interval == 0) {
            return;
        }
        stopDRMSend();
        timerDRM = new Timer();
        if (interval < 10) {
            interval = 10;
        }
        timerDRM.schedule(new DRMTimerTask(), delay * 1000, interval * 1000);
    }

    void stopDRMSend() {
        if (timerDRM != null) {
            timerDRM.cancel();
            timerDRM = null;
        }
    }

    /**
     * Any code other than "1", including a missing code, stops the player and resets it if it was
     * set to play, then ends the popup with the server's message. A JSONException ends it with the
     * default message.
     */
    void parseDRMResponse(JSONObject json) {
        if (json == null) {
            return;
        }

        try {
            String code = null;
            String message = null;
            if (json.has("code")) {
                code = json.getString("code");
            }
            if (json.has("message")) {
                message = json.getString("message");
            }
            // A missing or blank message makes dialogDRMError fall back to its default string.
            if (!StringUtil.equals(code, "1")) {
                if (player != null) {
                    if (player.getPlayWhenReady()) {
                        player.stop(true);
                    }
                }
                dialogDRMError(message);
            }
        } catch (JSONException e) {
            dialogDRMError(null);
        }
    }

    /**
     * Registers for the two HDMI broadcast actions unless the setting or the content allows
     * external display. Does nothing if a receiver is already registered or there is no data.
     */
    void startHDMIReceiver() {
        if (hdmiReceiver != null) {
            return;
        }
        if (data == null) {
            return;
        }

        if (!ConfigurationManager.getAllowMiracast(getContext())) {
            if (!data.captureOn) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.HDMI_PLUGGED");
                filter.addAction("com.sonyericsson.intent.action.HDMI_EVENT");
                hdmiReceiver = new HDMIPluggedReceiver();
                getContext().registerReceiver(hdmiReceiver, filter);
            }
        }
    }

    /**
     * Unregisters only under the same setting and content conditions that allowed registration.
     */
    void stopHDMIReceiver() {
        if (data == null) {
            return;
        }

        if (!ConfigurationManager.getAllowMiracast(getContext())) {
            if (!data.captureOn) {
                if (hdmiReceiver != null) {
                    getContext().unregisterReceiver(hdmiReceiver);
                    hdmiReceiver = null;
                }
            }
        }
    }

    /**
     * On a plug event whose "state" extra is true, it pauses any playing media and stops the popup
     * through dialogMiracastDetect. Unplug events are ignored.
     */
    class HDMIPluggedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String s = intent.getAction();
                if (StringUtil.equals(s, "android.intent.action.HDMI_PLUGGED") || StringUtil.equals(s, "com.sonyericsson.intent.action.HDMI_EVENT")) {
                    // The "state" extra defaults to false, so an event without it counts as an
                    // unplug.
                    boolean plugged = intent.getBooleanExtra("state", false);
                    if (plugged) {
                        if (player != null) {
                            if (player.getPlayWhenReady()) {
                                pausePlay();
                            }
                        }
                        dialogMiracastDetect();
                    }
                }
            }
        }
    }

    /**
     * Requires API 17. It checks the selected live-video route once for a presentation display,
     * then listens for presentation display changes. A display found either way pauses playback
     * and stops the popup. Returns early if already registered or without data.
     */
    void startMediaRouterCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        if (mMediaRouter != null && mMediaRouterCallback != null) {
            return;
        }
        if (data == null) {
            return;
        }

        if (!ConfigurationManager.getAllowMiracast(getContext())) {
            if (!data.captureOn) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    mMediaRouter = (MediaRouter) getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
                    if (mMediaRouter != null) {
                        // A route that already has a presentation display when the popup starts is
                        // handled here, before any change is reported.
                        MediaRouter.RouteInfo routeInfo = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
                        if (routeInfo.getPresentationDisplay() != null) {
                            dialogMiracastDetect();
                        }
                    }
                    mMediaRouterCallback = new MediaRouter.SimpleCallback() {
                        @Override
                        public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
                            if (info.getPresentationDisplay() != null) {
                                dialogMiracastDetect();
                            }
                        }
                    };
                    mMediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mMediaRouterCallback);
                }
            }
        }
    }

    /**
     * Removes the callback only under the same conditions that added it. The fields keep their
     * values afterwards.
     */
    void stopMediaRouterCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        if (mMediaRouter == null || mMediaRouterCallback == null) {
            return;
        }
        if (data == null) {
            return;
        }

        if (!ConfigurationManager.getAllowMiracast(getContext())) {
            if (!data.captureOn) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (mMediaRouter != null) {
                        mMediaRouter.removeCallback(mMediaRouterCallback);
                    }
                }
            }
        }
    }

    /**
     * Cancels the previous toast, so only the latest message is visible.
     */
    void toast(String message) {
        if (getContext() == null) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Counters are floats in seconds and are truncated here: 12.8 reports as 12.
     */
    int getNormalTime() {
        return (int) data.mNormalTime;
    }

    int getRateTime() {
        return (int) data.mRateTime;
    }

    /**
     * Steps the rate by 0.1 and checks the value from formatRateString against
     * RATE_MIN..mCurrentRateMax. Out of range, the step is undone: 2.0 stepped up stays 2.0. If
     * applying throws, a toast reports the failure and mCurrentPlayRate keeps the new value.
     */
    void setRateDelta(boolean increase) {
        if (increase) {
            mCurrentPlayRate += 0.1f;
        } else {
            mCurrentPlayRate -= 0.1f;
        }

        // The stored float is converted through formatRateString, and the parsed result is both
        // applied and shown.
        float newSpeed = Float.parseFloat(Lib.formatRateString(mCurrentPlayRate));
        if (RATE_MIN <= newSpeed && mCurrentRateMax >= newSpeed) {
            try {
                setPlaybackParams(newSpeed);
                mRate.setText("X " + String.format("%s", newSpeed));
            } catch (Exception e) {
                e.printStackTrace();
                toast(getContext().getString(R.string.toast_speed_fail));
            }
        } else {
            if (increase) {
                mCurrentPlayRate -= 0.1f;
            } else {
                mCurrentPlayRate += 0.1f;
            }
        }
    }

    public void onRateUp() {
        setRateDelta(true);
        showOverlay();
    }

    public void onRateDown() {
        setRateDelta(false);
        showOverlay();
    }

    /**
     * Restarted on every PREPARED, and the first tick runs immediately.
     */
    void startRateTimer() {
        stopRateTimer();
        if (mTimerRateTime == null) {
            mTimerRateTime = new Timer();
            mTimerRateTime.schedule(new RateTimerTask(), 0, PERIOD_RATE_TIME);
        }
    }

    void stopRateTimer() {
        if (mTimerRateTime != null) {
            mTimerRateTime.cancel();
            mTimerRateTime = null;
        }
    }

    /**
     * Applies the speed through PlaybackParameters with its one-argument form. Exceptions are
     * printed and swallowed here, so callers do not see them.
     */
    void setPlaybackParams(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // speeds above 1.0 are lowered slightly
            if(speed > 1.0f){
                // On Android N and later, 2.0 becomes 1.9999999 and 1.0 itself is left unchanged.
                speed -= 1e-07f;
            }
        }

        try {
            PlaybackParameters params = new PlaybackParameters(speed);
            player.setPlaybackParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds 0.4 to both counters every 400 ms while playing, so 10 s of playback adds 10 to each at
     * any speed. Both are zeroed after every LMS report.
     */
    class RateTimerTask extends TimerTask {

        @Override
        public void run() {
            if (mPlaying && !mFinished && !mPaused) {
                data.mNormalTime += UNIT_RATE_TIME;
                data.mRateTime += UNIT_RATE_TIME;
            }
        }
    }

    /**
     * ********************************************************
     * Dialog
     * *******************************************************
     * <p>
     * dialogError
     * dialogEndReached
     * dialogDRMError
     * dialogMiracastDetect
     * dialogCaptureDetect
     */
    void dialogDRMError(final String message) {
        // Shows a toast rather than a dialog. The toast is posted to the handler so the call can
        // come from the DRM timer thread. Playback is then paused and the popup service stopped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (StringUtil.isNotBlank(message)) {
                    toast(message);
                } else {
                    toast(getResources().getString(R.string.dialog_message_drm_error));
                }
            }
        });
        pausePlay();
        new PopupPlayerService().stopService(getContext());
    }

    /**
     * Shows the external-display message as a toast, pauses and stops the popup service. Both the
     * HDMI receiver and the media-router callback use it.
     */
    void dialogMiracastDetect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                toast(getResources().getString(R.string.dialog_message_miracast_detect));
            }
        });
        pausePlay();
        new PopupPlayerService().stopService(getContext());
    }

    /**
     * Shows the capture message, pauses and stops the popup service.
     */
    void dialogCaptureDetect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                toast(getResources().getString(R.string.dialog_message_detect_capture));
            }
        });
        // The capture timer is stopped first, so later passes of the same timer do not repeat the
        // handling.
        stopDetectCaptureTimer();
        pausePlay();
        new PopupPlayerService().stopService(getContext());
    }

    /**
     * Stops subtitle polling and the periodic reports, sends the "end" report, then shows a
     * PopupDialog over this view. The rate and capture timers keep running.
     */
    private void dialogEndReached() {
        cancelScheduleSubtitle();
        stopLMSSend();
        stopDRMSend();
        stopStudyTimer();

        // singleLMS
        if (player != null) {
            startSingleLMSSend("end", player.getDuration(), player.getCurrentPosition());
        }

        PopupDialog.with(getContext(), 0, 0, getResources().getString(R.string.dialog_message_end_reached),
                getResources().getString(R.string.replay_first), getResources().getString(R.string.close),
                this, new PopupDialogListener() {
                    @Override
                    public void onDialog(int width, int height, int dialogType) {
                        // Choice 0 resets the flags and reloads the same data from position 0
                        // through setContents. Choice 1 or a cancel stops the popup service.
                        if (dialogType == 0) {
                            initVariables();
                            if (data != null) {
                                data.playCurTime = "0";
                                setContents(data);
                            }
                        } else if (dialogType == 1) {
                            new PopupPlayerService().stopService(getContext());
                        }
                    }

                    @Override
                    public void onCancel() {
                        new PopupPlayerService().stopService(getContext());
                    }
                });
    }

    /**
     * Shows the numeric code ahead of the message in a toast, for example "100 " followed by the
     * text. It does not pause playback or stop the popup.
     */
    void dialogError(final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                toast(code + " " + getResources().getString(R.string.dialog_message_error_finish));
            }
        });
    }
}
