/*
 * Shows a movable, resizable floating video window in the WindowManager and plays one
 * ZonePlayerData item with ExoPlayer, while reporting study progress to LMS and DRM endpoints and
 * pausing or stopping when a second screen or capture tool is found. The constructors run init,
 * which inflates the layout and builds the resize manager, media session and player; startPopup
 * then adds the view to the window and starts SetContentsTask, which resolves local files and
 * subtitles before preparePlayBack starts playback. Player callbacks post messages to
 * MediaPlayerHandler, whose PREPARED branch starts the study, rate, capture, LMS and DRM timers.
 * stopPopup undoes this in reverse: it sends a final "close" report, then releases the player and
 * session. The flags mPlaying, mPaused, mFinished and mBuffering and the counters mStudyTime,
 * mMaxTime, data.mNormalTime and data.mRateTime are read and written from the main thread, Timer
 * threads and background threads.
 */
package kr.ixtevio.lib.zoneplayer.popup;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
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
import android.support.v4.media.session.MediaSessionCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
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

import kr.ixtevio.lib.zoneplayer.IMGApplication;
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
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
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
 * Implements ResizeMoveMgrListener so that PopupWindowResizeMoveMgr, which gets every touch from
 * onTouchEvent, can report a tap back through onEvent.
 */
public class PopupExoPlayerView extends RelativeLayout implements BaseInterface, IntentDataDefine, PopupWindowResizeMoveMgr.ResizeMoveMgrListener {

    /**
     * 팝업에서 플레이어 화면으로 돌아갈 때 사용하는 액션
     */
    public static final String ACTION_RETURN_FROM_POPUP = "action_return_from_popup";
    /**
     * Seconds added to the rate time on each rate timer tick
     */
    static final float UNIT_RATE_TIME = 0.4f;
    /**
     * The tick period in milliseconds: 0.4 s times 1000 gives 400, so each RateTimerTask tick adds
     * exactly the time that passed since the last one.
     */
    static final int PERIOD_RATE_TIME = (int)(UNIT_RATE_TIME * 1000);
    /**
     * Set to null by stopPopup; surfaceCreated builds a new one through initPlayer when the
     * surface comes back.
     */
    SimpleExoPlayer player;
    MediaSource mediaSource;

    // 미디어 버튼 처리
    private final MediaSessionCompat.Callback mMediaSessionCallback2 = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

            if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                KeyEvent ke = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (ke != null && ke.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (ke.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            resumePlay();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            pausePlay();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // Decides the toggle from the player's playWhenReady rather than from
                            // mPlaying, so it matches what the player will actually do.
                            if (player.getPlayWhenReady()) {
                                pausePlay();
                            } else {
                                resumePlay();
                            }
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            return true;
                        default:
                            return false;
                    }
                }
            }
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
    };

    /**
     * When true, seek bar and fast-forward requests past mMaxTime are clamped to mMaxTime.
     */
    boolean mUseMaxTime;
    boolean mFinished;
    boolean mPaused;
    boolean mPlaying;
    boolean mBuffering;
    /**
     * Start position in milliseconds, derived from the seconds string in preparePlayBack.
     */
    long mPlaySeekPosition;
    /**
     * Whole seconds of playback, counted up once a second by TimesTimerTask and reset to 0 after
     * each single LMS report.
     */
    long mStudyTime;
    /**
     * Furthest allowed position in milliseconds once setMaxTime has run; TimesTimerTask raises it
     * to the current position while the limit is on.
     */
    long mMaxTime;
    int mVideoWidth;
    int mVideoHeight;
    /**
     * Skip step in seconds for the fast rewind and forward buttons, read from ConfigurationManager
     * in init.
     */
    int mSkipTime;
    int screenWidth;
    int screenHeight;
    /**
     * Lower bound checked by setRateDelta; the upper bound in use is mCurrentRateMax, which starts
     * at RATE_MAX.
     */
    final float RATE_MIN = 0.5f;
    final float RATE_MAX = 2.0f;
    /**
     * current player rate.
     */
    float mCurrentPlayRate = 1.0f;
    /**
     * Caps both the saved rate loaded in SetContentsTask and each step in setRateDelta.
     */
    float mCurrentRateMax = RATE_MAX;
    /**
     * Sent as the "status" parameter and increased after each DRM request, so the first request
     * sends 0, the next 1; initVariables sets it back to 0.
     */
    int drm_status;
    ZonePlayerData data;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    Uri mediaUri;

    HDMIPluggedReceiver hdmiReceiver;

    MediaRouter mMediaRouter;
    MediaRouter.SimpleCallback mMediaRouterCallback;

    /**
     * Window-resize-move Manager Class
     */
    PopupWindowResizeMoveMgr mResizeMoveMgr;
    Context mContext;
    /**
     * Each timer field is null while its timer is not running; the start methods either check for
     * null or stop the old timer first, so at most one of each kind runs.
     */
    Timer timerTimes;
    Timer timerLMS;
    Timer timerDetectCapture;
    Timer timerDRM;
    Timer mTimerRateTime;
    private AudioManager audioManager;
    /**
     * Bound to the looper of the thread that constructs this view; Timer and background threads
     * post through it to change views.
     */
    Handler mAsyncTaskHandler = new Handler();
    ContentsDatabase2 cb;

    private MediaSessionCompat mMediaSessionCompat;

    /** player view value */
    final Handler mMediaPlayerHandler = new MediaPlayerHandler(this);

    /**
     * Handles the message codes declared near the end of the class; player callbacks and overlay
     * calls post here so view changes happen on this handler's thread.
     */
    static class MediaPlayerHandler extends WeakHandler<PopupExoPlayerView> {

        MediaPlayerHandler(PopupExoPlayerView _fragment) {
            super(_fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PopupExoPlayerView fragment = (PopupExoPlayerView) getOwner();
            switch (msg.what) {
                // Delegates to hideOverlay, which posts HIDE_OVERLAY and stops the progress loop.
                case FADE_OUT:
                    fragment.hideOverlay();
                    break;
                // Guarded by mShowing so a repeated hide does nothing; the right-hand rate
                // controls are only hidden when the rate feature is enabled, since otherwise they
                // are not toggled at all.
                case HIDE_OVERLAY:
                    if (fragment.mShowing) {
                        fragment.mHeader.setVisibility(View.GONE);
                        fragment.view_layout.setVisibility(View.GONE);
                        if (ConfigurationManager.getPlayRateUse(fragment.getContext()))
                            fragment.mPlayerControlRight.setVisibility(View.GONE);
                        fragment.layout_seek_bar.setVisibility(View.GONE);

                        fragment.mShowing = false;
                    }
                    break;
                // Sets the play/pause icon from playWhenReady before showing, because the icon may
                // have been left in another state by an earlier animation.
                case SHOW_OVERLAY:
                    if (!fragment.mShowing) {
                        fragment.mShowing = true;

                        if (fragment.player != null && fragment.player.getPlayWhenReady())
                            fragment.mPlayPause.setImageResource(R.drawable.vector_pause);
                        else
                            fragment.mPlayPause.setImageResource(R.drawable.vector_play);

                        fragment.mHeader.setVisibility(View.VISIBLE);
                        fragment.view_layout.setVisibility(View.VISIBLE);
                        if (ConfigurationManager.getPlayRateUse(fragment.getContext()))
                            fragment.mPlayerControlRight.setVisibility(View.VISIBLE);
                        fragment.layout_seek_bar.setVisibility(View.VISIBLE);
                    }
                    break;
                case SURFACE_SIZE:
                    break;
                case SHOW_PROGRESS:
                    int pos = fragment.setOverlayProgress();
                    // Schedules the next refresh on the next whole second of media time, so the
                    // clock text changes on the second. At 12,340 ms the delay is 660 ms. When
                    // setOverlayProgress returns 0 (no player, paused or mid-seek) the delay is a
                    // full 1000 ms. The loop ends only when hideOverlay or stopPopup removes the
                    // pending SHOW_PROGRESS messages.
                    sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000 - (pos % 1000));
                    break;
                // Sent each time the player reaches READY with playWhenReady and no seek pending,
                // so it can arrive again after a pause and resume. On a repeat, startStudyTimer
                // and startDetectCaptureTimer do nothing because their timers exist, while
                // startRateTimer, startLMSSend and startDRMSend replace their timers.
                case PREPARED:
                    fragment.stopLoadingAnimation();
                    if (fragment.data != null) {
                        fragment.startStudyTimer();
                        fragment.startRateTimer();

                        // set slider
                        if (fragment.player != null) {
                            // The seek bar range runs from 0 to the duration in milliseconds, the
                            // same unit setOverlayProgress feeds it.
                            int duration = (int)fragment.player.getDuration();
                            fragment.rangeSeekBar.setRangeValues(0, duration);
                        }
                    }

                    // 캡쳐 솔루션 감지 타이머
                    fragment.startDetectCaptureTimer();

                    // Periodic LMS reports start only when a URL and a non-"0" period are set.
                    // lmsTime " 60 " trims to 60, giving a first report at once and then one every
                    // 60 s; an unparseable value leaves 0, and startLMSSend returns at once.
                    if (StringUtil.isNotBlank(fragment.data.lmsURL) && StringUtil.isNotBlank(fragment.data.lmsTime) && !StringUtil.equals(fragment.data.lmsTime, "0")) {
                        int second = 0;
                        try {
                            second = Integer.parseInt(fragment.data.lmsTime.trim());
                        } catch (NumberFormatException e) {}
                        fragment.startLMSSend(0, second);
                    }

                    // The DRM period also serves as the first delay, so the first check waits one
                    // full period; a drmTime of "5" gives a 5 s delay, then a 10 s period after
                    // clamping.
                    if (StringUtil.isNotBlank(fragment.data.drmURL) && StringUtil.isNotBlank(fragment.data.drmTime) && !StringUtil.equals(fragment.data.drmTime, "0")) {
                        int second = 0;
                        try {
                            second = Integer.parseInt(fragment.data.drmTime.trim());
                        } catch (NumberFormatException e) {}
                        fragment.startDRMSend(second, second);
                    }
                    break;
                // Shows the numbered error toast only if playback had not started.
                case PREPARED_ERROR:
                    if (!fragment.mPlaying)
                        fragment.dialogError(100);
                    break;
                // Polls every 500 ms, passing the current position in milliseconds and the chosen
                // subtitle index to the track; it stops only when SCHEDULE_SUBTITLE messages are
                // removed.
                case SCHEDULE_SUBTITLE:
                    if (fragment.player != null)
                        fragment.mSmiTrack.onTimedEvent(fragment.data.subtitlesIndex, fragment.player.getCurrentPosition());
                    fragment.mMediaPlayerHandler.sendEmptyMessageDelayed(SCHEDULE_SUBTITLE, 500);
                    break;
                // Clearing mBuffering lets seekTo accept a new seek and lets setOverlayProgress
                // update the seek bar again.
                case BUFFERING_END:
                    fragment.mBuffering = false;
                    fragment.stopLoadingAnimation();
                    break;
                // Arrives 500 ms after STATE_ENDED. On API 23+ the icon is an animated
                // pause-to-play morph; older versions get the static play icon.
                case END_REACHED:
                    fragment.mPlaying = false;

                    if (Build.VERSION.SDK_INT >= 23) {
                        fragment.mPlayPause.setImageResource(R.drawable.avd_morph_pause_play);
                        final Drawable drawable = fragment.mPlayPause.getDrawable();
                        if (drawable instanceof Animatable)
                            ((Animatable) drawable).start();
                    } else
                        fragment.mPlayPause.setImageResource(R.drawable.vector_play);

                    fragment.dialogEndReached();
                    break;
            }
        }
    }

    /**
     * Unlike the two-argument form, this leaves data and mContext at null when init runs.
     */
    public PopupExoPlayerView(Context context) {
        super(context);

        init();
    }

    /**
     * data must be set before init, which passes data.videoWidth and data.videoHeight to the
     * resize manager.
     */
    public PopupExoPlayerView(Context context, ZonePlayerData t_data) {
        super(context);

        mContext = context;
        data = t_data;

        init();
    }

    /**
     * Keeps the popup inside the new screen bounds before resizing it, then reads the display size
     * again and picks the subtitle text size for landscape or portrait, as startPopup does.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        mResizeMoveMgr.checkMovingRange();
        mResizeMoveMgr.resizePopupPlayView();

        // screen size
        WindowManager mg = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        if(mg != null) {
            Display display = mg.getDefaultDisplay(); // create variable display.

            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            // playview size
            if (size.x > size.y) { // landscape
                subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.subtitles_text));
            } else { // portrait
                subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_subtitles_text));
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getActionMasked keeps only the low action bits, so the AND yields the masked action: a
        // second finger down gives getAction 0x105 and masked 0x5, and 0x105 & 0x5 is 5,
        // ACTION_POINTER_DOWN.
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mResizeMoveMgr.touchDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mResizeMoveMgr.touchPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                mResizeMoveMgr.touchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                mResizeMoveMgr.touchUp(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mResizeMoveMgr.touchPointerUp(event);
                break;
        }

        // Returning true for every event, including ACTION_DOWN, is what makes the rest of the
        // gesture (MOVE, UP) reach this view and the resize manager.
        return true;
    }

    /**
     * Ignores the action and deltas it receives and just toggles the overlay.
     */
    @Override
    public void onEvent(MotionEvent event, int ACTION, int dX, int dY) {
        if (!mShowing)
            showOverlay();
        else
            hideOverlay();
    }

    /**
     * The layout must be inflated before the findViewById calls, and the views must be found
     * before initPlayer, because the player listeners update mPlayPause.
     */
    void init() {
        View.inflate(getContext(), R.layout.popup_exo_player, this);

        // Fills this view; the real window size and position come from the LayoutParams that
        // startPopup takes from mResizeMoveMgr.
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);

        // init param
        mResizeMoveMgr = new PopupWindowResizeMoveMgr(this, data.videoWidth, data.videoHeight, this);

        initMediaSession();

        mHeader = findViewById(R.id.player_header);
        view_layout = findViewById(R.id.view_layout);
        mBack = (ImageView)findViewById(R.id.player_back);
        mFinish = (ImageView)findViewById(R.id.player_finish);
        ivMode = (ImageView)findViewById(R.id.iv_mode);
        mLoading = findViewById(R.id.player_loading);
        mFastRewind = findViewById(R.id.player_fast_rewind);
        mPlayPause = (ImageView)findViewById(R.id.player_play);
        mFastForward = findViewById(R.id.player_fast_forward);
        mPlayerControlRight = findViewById(R.id.player_controller_right);
        mRate = (TextView)findViewById(R.id.player_rate);
        View mRate_Up = findViewById(R.id.rate_up);
        View mRate_Down = findViewById(R.id.rate_down);
        subtitlesView = (StrokeTextView)findViewById(R.id.subtitles_view);

        mBack.setOnClickListener(mBackListener);
        mFinish.setOnClickListener(mFinishListener);
        mFastRewind.setOnClickListener(mFastRewindListener);
        mPlayPause.setOnClickListener(mPlayPauseListener);
        mFastForward.setOnClickListener(mFastForwardListener);
        mRate_Up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRateUp();
            }
        });
        mRate_Down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRateDown();
            }
        });

        // player SurfaceView
        surfaceView = (SurfaceView)findViewById(R.id.surface_player);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(mSurfaceCallback);

        layout_seek_bar = findViewById(R.id.layout_seek_bar);
        currentTime = (StrokeTextView)findViewById(R.id.player_time);
        rangeSeekBar = (RangeSeekBar)findViewById(R.id.player_seek_bar);
        rangeSeekBar.setOnRangeSeekBarListener(seekBarChangeListener);
        durationTime = (StrokeTextView)findViewById(R.id.player_length);

        progress_brightness = (ViewGroup)findViewById(R.id.progress_brightness);
        progress_volume = (ViewGroup)findViewById(R.id.progress_volume);

        // init player view
        cb = ContentsDatabase2.getInstance(getContext());
        mSkipTime = ConfigurationManager.getFastSeekTime(getContext());

        audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        // On API 29+ this sets the app's capture policy so other apps cannot record its audio
        // playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_NONE);

        initPlayer();

        // Microphone mute is a system-wide setting; stopPopup sets it back to false.
        audioManager.setMicrophoneMute(true);
    }

    /**
     * Called from init and from surfaceCreated when stopPopup has released the player; it attaches
     * the state and video-size listeners to the new instance.
     */
    void initPlayer() {
        //Initialize the player
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();

        player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);

        player.addListener(mPlayerEventListener);
        player.addVideoListener(mVideoListener);
    }

    /**
     * Order matters: the display size picks the subtitle text size, adding the view to the
     * WindowManager lets its surface be created and attached to the player, and only then does
     * SetContentsTask start. The watchers and content loading run only when data is present.
     */
    public void startPopup() {
        WindowManager mg = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        if(mg != null) {
            Display display = mg.getDefaultDisplay(); // create variable display.

            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            // playview size
            if (size.x > size.y) { // landscape
                subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.subtitles_text));
            } else { // portrait
                subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_subtitles_text));
            }

            mg.addView(this, mResizeMoveMgr.getLayoutParam());
            setKeepScreenOn(true);

            startLoadingAnimation();

            if (data != null) {
                // miracast part
                startHDMIReceiver();
                startMediaRouterCallback();

                // 스크린샷 & 동영상 캡쳐 설정
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    if (!ConfigurationManager.getAllowCapture(getContext()) && !data.captureOn)
                        surfaceView.setSecure(true);

                setContents(data);
            }
        }

        audioManager.setMicrophoneMute(true);
    }

    /**
     * Saves the play rate only if both the rate feature and rate saving are enabled.
     * stopAllTimerScheduler must run before player.release because it reads the duration and
     * position for the "close" report, and those values are read when it is called, before its
     * thread starts.
     */
    public void stopPopup() {
        if (ConfigurationManager.getPlayRateUse(getContext()))
            if (ConfigurationManager.getSavePlayRate(getContext()))
                ConfigurationManager.setPlayRate(getContext(), mCurrentPlayRate);

        WindowManager mg = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        if(mg != null) {
            mg.removeView(this);
        }

        setKeepScreenOn(false);

        // miracast part
        stopHDMIReceiver();
        stopMediaRouterCallback();

        stopAllTimerScheduler();

        // Resets the state flags, then removes pending SHOW_PROGRESS messages so the refresh loop
        // stops.
        initVariables();
        mMediaPlayerHandler.removeMessages(SHOW_PROGRESS);

        if (player != null) {
            player.release();

            player = null;
        }

        audioManager.setMicrophoneMute(false);

        if (mMediaSessionCompat != null) {
            mMediaSessionCompat.release();
            mMediaSessionCompat = null;
        }
    }

    /**
     * Creates and activates a session that routes media button intents through MediaButtonReceiver
     * to mMediaSessionCallback2; stopPopup releases it.
     */
    private void initMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(getContext(), MediaButtonReceiver.class);
        mMediaSessionCompat = new MediaSessionCompat(getContext(), "Tag", mediaButtonReceiver, null);
        mMediaSessionCompat.setCallback(mMediaSessionCallback2);
        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSessionCompat.setActive(true);
    }

    /**
     * Turns a seconds string into milliseconds: "125" becomes 125000. Non-numeric, zero or
     * negative input starts playback at 0.
     */
    void preparePlayBack(String url, String playCurTime_sec) {
        long l = 0;
        try {
            l = Long.parseLong(playCurTime_sec);
        } catch (NumberFormatException e) {
        }
        if (l > 0)
            mPlaySeekPosition = l * 1000L;
        else
            mPlaySeekPosition = 0;

        setPlayReady(url, mPlaySeekPosition);
    }


    /**
     * Takes seconds: onPostExecute passes a progressTime of 300, which becomes 300000 ms.
     */
    void setMaxTime(long time) {
        mUseMaxTime = true;
        mMaxTime = time * 1000L;
    }

    void notUseMaxTime() {
        mUseMaxTime = false;
    }

    /**
     * Builds an extractor source for the URI with the "zoneplayer" user agent; mediaUri is kept
     * for the error toast in the IDLE branch. The rate is applied right after prepare when it is
     * not 1.0.
     */
    void setPlayReady(String mrl, long mPlaySeekPosition) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "zoneplayer"), bandwidthMeter);

        mediaUri = Uri.parse(mrl);

        mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);

        if (player == null) return;

        player.prepare(mediaSource);
        mRate.setText("X " + Lib.formatRateString(mCurrentPlayRate));
        if (mCurrentPlayRate != 1.0f) {
            try {
                setPlaybackParams(mCurrentPlayRate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With a start position, playback resumes only if the view was not paused; otherwise it
        // stops the spinner and shows the play icon. Either way mPaused is cleared afterwards.
        if (mPlaySeekPosition > 0) {
            player.seekTo(mPlaySeekPosition);

            if (!mPaused)
                player.setPlayWhenReady(true);
            else {
                stopLoadingAnimation();

                if (Build.VERSION.SDK_INT >= 23) {
                    mPlayPause.setImageResource(R.drawable.avd_morph_pause_play);
                    final Drawable drawable = mPlayPause.getDrawable();
                    if (drawable instanceof Animatable)
                        ((Animatable) drawable).start();
                } else
                    mPlayPause.setImageResource(R.drawable.vector_play);
            }
        } else {
            player.setPlayWhenReady(true);
        }
        mPaused = false;

    }

    void startLoadingAnimation() {
        // 로딩 바 에니메이션 보여주기
        if (mLoading != null)
            mLoading.setVisibility(VISIBLE);
    }

    void stopLoadingAnimation() {
        if (mLoading != null)
            mLoading.setVisibility(GONE);
    }

    /**
     * Start playing media file
     */
    void startPlayBack() {
        mPlaying = true;
        mPaused = false;

        if (player != null)
            player.setPlayWhenReady(true);
    }

    void seekTo(long val) {
        // A seek requested while an earlier one is still pending is dropped. mBuffering is cleared
        // only by BUFFERING_END, which is posted when the player reaches READY.
        if (mBuffering) return;

        startLoadingAnimation();
        if (player != null) {
            // With a 600,000 ms duration, a request for 595,000 ms is past 590,000 and becomes
            // 585,000 ms.
            if (val > (player.getDuration() - 10000)) // keep a margin before the end of the media
                val -= 10000;

            // Set before the seek so setOverlayProgress stops moving the seek bar and further
            // seeks are dropped until the player reports READY.
            mBuffering = true;
            player.seekTo((int)val);
        }
    }

    /**
     * Resume playing media file.
     */
    void resumePlay() {
        // Acts only when the player is paused, and changes mPlaying but not mPaused. The icon
        // change is posted to mAsyncTaskHandler because the media session and the timer-driven
        // detectors also call this.
        if (player != null && !player.getPlayWhenReady()) {
            mPlaying = true;

            player.setPlayWhenReady(true);

            mAsyncTaskHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= 23) {
                        mPlayPause.setImageResource(R.drawable.avd_morph_play_pause);
                        final Drawable drawable = mPlayPause.getDrawable();
                        if (drawable instanceof Animatable)
                            ((Animatable) drawable).start();
                    } else
                        mPlayPause.setImageResource(R.drawable.vector_pause);
                }
            });
        }
    }

    /**
     * Pause playing media file
     */
    void pausePlay() {
        // Acts only when playWhenReady is set; timer paths such as parseDRMResponse and the
        // detectors call this, so the icon change is posted.
        if (player != null && player.getPlayWhenReady()) {
            mPlaying = false;

            player.setPlayWhenReady(false);
            mAsyncTaskHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= 23) {
                        mPlayPause.setImageResource(R.drawable.avd_morph_pause_play);
                        final Drawable drawable = mPlayPause.getDrawable();
                        if (drawable instanceof Animatable)
                            ((Animatable) drawable).start();
                    } else
                        mPlayPause.setImageResource(R.drawable.vector_play);
                }
            });
        }
    }

    /**
     * Show player overlay
     */
    void showOverlay() {
        // Removes any queued SHOW_OVERLAY before sending one, and starts the SHOW_PROGRESS refresh
        // loop.
        mMediaPlayerHandler.removeMessages(SHOW_OVERLAY);
        mMediaPlayerHandler.sendEmptyMessage(SHOW_OVERLAY);
        mMediaPlayerHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * Hide player overlay
     */
    void hideOverlay() {
        // Removing SHOW_PROGRESS ends the once-a-second refresh loop started by showOverlay.
        mMediaPlayerHandler.removeMessages(HIDE_OVERLAY);
        mMediaPlayerHandler.sendEmptyMessage(HIDE_OVERLAY);
        mMediaPlayerHandler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * Update seekbar value and text view while playing media
     *
     * @return current position in milliseconds
     */
    private int setOverlayProgress() {
        // Returning 0 makes the SHOW_PROGRESS loop wait a full second and leaves the seek bar
        // where the user last set it.
        if (player == null || mPaused)
            return 0;
        if (mBuffering) return 0;

        int position = (int)player.getCurrentPosition();
        int duration = (int)player.getDuration();

        rangeSeekBar.setCurrentValue(position);

        // Negative position or duration values leave the text unchanged.
        if (position >= 0)
            currentTime.setText(Lib.millisToString(position));
        if (duration >= 0) {
            durationTime.setText(Lib.millisToString(duration));
        }

        return position;
    }

    /**
     * Sends the "close" report first, while the counters still hold their values, then stops every
     * timer and the subtitle polling.
     */
    void stopAllTimerScheduler() {
        if (player != null)
            startSingleLMSSend("close", player.getDuration(), player.getCurrentPosition());

        stopLMSSend();
        stopDRMSend();

        stopStudyTimer();

        stopRateTimer();

        stopDetectCaptureTimer();

        cancelScheduleSubtitle();
    }

    /**
     * Also writes 0 to the stored pause progress in ConfigurationManager.
     */
    void initVariables() {
        // state
        mPlaying = false;
        mFinished = false;
        mPaused = false;

        drm_status = 0;

        ConfigurationManager.setPauseProgress(getContext(), 0);

    }

    /**
     * Runs on the thread pool executor so the task does not queue behind other AsyncTasks on the
     * serial executor.
     */
    void setContents(ZonePlayerData t_data) {
        SetContentsTask task = new SetContentsTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, t_data);
    }

    /**
     * doInBackground does the database lookup and the subtitle downloads off the main thread;
     * onPostExecute repeats the lookup on the main thread, then parses the time fields and starts
     * playback. Since startPopup passes data itself, playerData and data are the same object.
     */
    private class SetContentsTask extends AsyncTask<ZonePlayerData, Void, Void> {

        ZonePlayerData playerData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clears any line left from the previous run, such as on replay.
            subtitlesView.setText("");
        }

        @Override
        protected Void doInBackground(ZonePlayerData... params) {

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            playerData = params[0];

            ZoneDownloadData localDownloadData = getDownloadData(playerData);
            if (localDownloadData != null)
                applyZoneDownloadData(localDownloadData);
            mLocalPlay = isLocalData(playerData.mrl);

            // Subtitles load only when enabled; setSubtitlesBundles2 reads mLocalPlay, so the line
            // above must come first.
            if (ConfigurationManager.getUseSubtitles(getContext()))
                setSubtitlesBundles2();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // After the first pass has rewritten mrl to a local address, getDownloadData returns
            // null here and mLocalPlay stays true; the lookup only takes effect here if the
            // background pass found nothing.
            ZoneDownloadData downloadData = getDownloadData(playerData);
            if (downloadData != null)
                applyZoneDownloadData(downloadData);

            mLocalPlay = isLocalData(playerData.mrl);
            mAsyncTaskHandler.post(new Runnable() {
                @Override
                public void run() {
                    ivMode.setImageResource(mLocalPlay ? R.drawable.ic_insert_drive_file : R.drawable.ic_cell_wifi);
                }
            });

            // Both fields are in seconds; a parse failure leaves the earlier value in place.
            try {
                mStudyTime = Long.parseLong(playerData.studyTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            try {
                mMaxTime = Long.parseLong(playerData.progressTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // A positive progress time turns on the seek limit; zero or less lets seeks go
            // anywhere.
            if (mMaxTime > 0)
                setMaxTime(mMaxTime);
            else
                notUseMaxTime();

            // rate
            if (ConfigurationManager.getPlayRateUse(getContext()))
                mCurrentPlayRate = ConfigurationManager.getPlayRate(getContext()) > mCurrentRateMax ?
                        mCurrentRateMax : ConfigurationManager.getPlayRate(getContext());
            else
                mCurrentPlayRate = 1.0f;

            // Uses the mrl as possibly rewritten by applyZoneDownloadData.
            preparePlayBack(playerData.mrl, playerData.playCurTime);
        }
    }

    /**
     * For local play, keeps the entries that have a path; for streaming, copies each URL into a
     * cache file and keeps only those where getSubtitlesFile returned 0. Kept entries get IDs 0,
     * 1, … in order, so three entries with a blank second one get IDs 0 and 1. The list in data is
     * then replaced in place.
     */
    public void setSubtitlesBundles2() {
        // Validation
        ArrayList<SubtitlesData> parsedData = new ArrayList<>();
        if (mLocalPlay) {
            int id = 0;
            for (SubtitlesData subtitlesData : data.arrayListSubtitles) {
                if (StringUtil.isNotBlank(subtitlesData.subtitlesPath)) {
                    subtitlesData.subtitlesID = id++;
                    parsedData.add(subtitlesData);
                }
            }
        } else {
            // copy to cache dir
            int id = 0;
            for (SubtitlesData subtitlesData : data.arrayListSubtitles) {
                if (StringUtil.isNotBlank(subtitlesData.subtitlesURL)) {
                    File toFile = mSubtitlesFileMgr.createCacheFile(getContext(), subtitlesData.subtitlesURL);
                    int ret = mSubtitlesFileMgr.getSubtitlesFile(subtitlesData.subtitlesURL, toFile);
                    if (ret == 0) {
                        subtitlesData.subtitlesID = id++;
                        subtitlesData.subtitlesPath = toFile.getAbsolutePath(); // for common
                        parsedData.add(subtitlesData);
                    }
                }
            }
        }

        // merge subtitlesData to managedDto and check invalidate data
        data.arrayListSubtitles.clear();
        data.arrayListSubtitles.addAll(parsedData);

        // set SmiTrack
        if (data.arrayListSubtitles != null && data.arrayListSubtitles.size() > 0)
            mSmiTrack.setTimeProvider(mMediaTimeProvider, data.arrayListSubtitles);
        else
            mExistSubtitles = false;
    }

    boolean isLocalData(String TAG) {
        return StringUtil.isNotBlank(TAG) &&
                (StringUtil.startsWith(TAG, "content") ||
                        StringUtil.startsWith(TAG, "http://localhost") ||
                        StringUtil.startsWith(TAG, "file://"));
    }

    /**
     * Sets mPlaying, then starts the one-second study counter after a 1 s delay, but only if it is
     * not already running.
     */
    void startStudyTimer() {
        mPlaying = true;

        // 학습시간 누적
        if (timerTimes == null) {
            timerTimes = new Timer();
            timerTimes.schedule(new TimesTimerTask(), 1000L, 1000L);
        }
    }


    void stopStudyTimer() {
        if (timerTimes != null) {
            timerTimes.cancel();
            timerTimes = null;
        }
    }

    /**
     * Both arguments are in seconds. A period of 0 does nothing, any running LMS timer is
     * replaced, and periods under 10 are raised to 10, so a period of 5 sends every 10 s.
     */
    void startLMSSend(long delay, long lms_period) {
        if (lms_period == 0)
            return;

        stopLMSSend();

        timerLMS = new Timer();
        if (lms_period < 10) lms_period = 10;
        timerLMS.schedule(new LMSTimerTask2(), delay * 1000L, lms_period * 1000L);
    }

    void stopLMSSend() {
        if (timerLMS != null) {
            timerLMS.cancel();
            timerLMS = null;
        }
    }

    /**
     * Polls every 3 s, starting after 3 s, only while capture is allowed neither globally nor by
     * this item; the null check keeps it to one timer.
     */
    void startDetectCaptureTimer() {
        if (data == null) return;

        // 캡쳐 솔루션 감지 타이머
        if (!ConfigurationManager.getAllowCapture(getContext()) && !data.captureOn && timerDetectCapture == null) {
            timerDetectCapture = new Timer();
            timerDetectCapture.schedule(new DetectCaptureTask(), 3000, 3000);
        }
    }

    void stopDetectCaptureTimer() {
        if (timerDetectCapture != null) {
            timerDetectCapture.cancel();
            timerDetectCapture = null;
        }
    }

    /**
     * Same rules as startLMSSend: seconds, 0 ignored, the old timer replaced, a 10 s minimum
     * period.
     */
    void startDRMSend(long delay, long drm_period) {
        if (drm_period == 0)
            return;

        stopDRMSend();

        timerDRM = new Timer();
        if (drm_period < 10) drm_period = 10;
        timerDRM.schedule(new DRMTimerTask(), delay * 1000L, drm_period * 1000L);
    }

    void stopDRMSend() {
        if (timerDRM != null) {
            timerDRM.cancel();
            timerDRM = null;
        }
    }

    /**
     * Called once subtitles are parsed. Visibility follows the subtitle setting, and polling
     * restarts at once after any pending poll is removed, so only one loop runs.
     */
    void scheduleSubtitleListener() {
        if (mExistSubtitles) {
            if (ConfigurationManager.getUseSubtitles(getContext()))
                mAsyncTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        subtitlesView.setVisibility(VISIBLE);
                    }
                });
            else
                mAsyncTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        subtitlesView.setVisibility(GONE);
                    }
                });

            mMediaPlayerHandler.removeMessages(SCHEDULE_SUBTITLE);
            mMediaPlayerHandler.sendEmptyMessageDelayed(SCHEDULE_SUBTITLE, 0);

        }
    }

    /**
     * Nothing is scheduled when there are no subtitles, so the removal is skipped then.
     */
    void cancelScheduleSubtitle() {
        if (mExistSubtitles)
            mMediaPlayerHandler.removeMessages(SCHEDULE_SUBTITLE);
    }

    /**
     * 학습활동 설정
     * @param mode
     */
    void startSingleLMSSend(final String mode, final long duration, final long current) {
        if (data == null || getContext() == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 로컬 데이터일 경우 LMS 데이터를 로컬 디비에 저장
                 saveLMSInfoToLocalDB(duration / 1000L, current / 1000L, mStudyTime, mMaxTime / 1000L);

                // Local progress is saved even when no LMS URL is set, because the check comes
                // after the save.
                if (!StringUtil.isNotBlank(data.lmsURL))
                    return;

                HashMap<String, String> params = new HashMap<>();

                params.put("site-id", data.siteID);
                params.put("user-id", data.userID);
                try {
                if (StringUtil.isNotBlank(data.extInfo))
                    params.put("ext-info", URLEncoder.encode(data.extInfo, "EUC-KR"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Times are sent in whole seconds: a 600,000 ms duration is sent as "600".
                params.put("duration-time", String.valueOf(duration / 1000L));
                params.put("play-cur-time", String.valueOf(current / 1000L));
                params.put("progress-time", String.valueOf(mMaxTime / 1000L));
                params.put("normal-time", String.valueOf(getNormalTime()));
                params.put("rate-time", String.valueOf(getRateTime()));
                params.put("device-info", Lib.getDeviceUUID(getContext()));
                params.put("mode", mode);
                if (ConfigurationManager.getDebug(getContext()))
                    mAsyncTaskHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Lib.toaster(getContext(), "SingleLMSSend: lecture-id: " + data.lectureID + " / current: " + current, Toast.LENGTH_LONG);
                        }
                    });

                boolean errorFlag = true;
                int lmsTime = 0;
                try {
                    lmsTime = Integer.parseInt(data.lmsTime);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // An unparseable lmsTime counts as 0 and gets a single attempt.
                if (lmsTime > 30) {
                    for (int i = 0; i < 5; i++) {
                        SimpleHttpResponse response = HttpUtil.with().get(data.lmsURL, null, params, data.cookie);
                        if (response != null) {
                            byte[] bodyData = response.getHttpResponseBody();
                            if (bodyData != null) {
                                String responseBody = new String(bodyData);
                                // Any body that contains the character "1" anywhere counts as
                                // success.
                                if (StringUtil.contains(responseBody, "1")) { // success
                                    errorFlag = false;
                                    break;
                                } else { // error
                                    errorFlag = true;
                                }
                            }
                        }
    
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
    
                        // Reached only after an attempt that did not succeed, so five failures
                        // leave errorFlag true.
                        errorFlag = true;
                    }
    
                } else {
                    SimpleHttpResponse response = HttpUtil.with().get(data.lmsURL, null, params, data.cookie);
                    if (response != null) {
                        byte[] bodyData = response.getHttpResponseBody();
                        if (bodyData != null) {
                            String responseBody = new String(bodyData);
                            if (StringUtil.contains(responseBody, "1")) // success
                                errorFlag = false;
                            else // error
                                errorFlag = true;
                        }
                    }
                }

                // if fail
                if (errorFlag)
                {
                    // The failed report is stored with lmsID -1 and the current time as its send
                    // time, together with the same values that were sent.
                    LMSDTO lmsdto = new LMSDTO();
                    lmsdto.setLmsID(-1);
                    lmsdto.setUserID(data.userID);
                    lmsdto.setCourseID(data.courseID);
                    lmsdto.setLectureID(data.lectureID);
                    lmsdto.setLmsURL(data.lmsURL);
                    lmsdto.setLmsTime(data.lmsTime);
                    lmsdto.setExtInfo(data.extInfo);
                    lmsdto.setDurationTime((int)(duration / 1000L));
                    lmsdto.setCurrentTime((int)(current / 1000L));
                    lmsdto.setProgressTime((int)(mMaxTime / 1000L));
                    lmsdto.setNormalTime(getNormalTime());
                    lmsdto.setRateTime(getRateTime());
                    lmsdto.setBookmarkList(makeBookmarkList());
                    lmsdto.setDeviceInfo(Lib.getDeviceUUID(getContext()));
                    lmsdto.setMode(mode);
                    lmsdto.setSendTime(System.currentTimeMillis());
                    final int ret = LMSDBHelper.with(getContext()).insert(lmsdto);

                    if (ConfigurationManager.getDebug(getContext()))
                        mAsyncTaskHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Lib.toaster(getContext(), "LMSDBHelper.insert: " + ret);
                            }
                        });
                }

                // These resets run on this background thread while the Timer threads may still be
                // adding to the same fields.
                mStudyTime = 0;
                mMaxTime = 0;

                if (data != null) {
                    data.mNormalTime = 0;
                    data.mRateTime = 0;
                }
            }
        }).start();
    }

    /**
     * Builds a JSON array of {title, time} for each bookmark and URL-encodes it with EUC-KR; an
     * empty list yields the encoded "[]", and an encoding failure yields "".
     */
    private String makeBookmarkList() {
        JSONArray jsonArray = new JSONArray();
        for (BookmarkData bookmarkData : data.arrayListBookmark) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("title", bookmarkData.title);
                obj.put("time", bookmarkData.startTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(obj);
        }
        try {
            return URLEncoder.encode(jsonArray.toString(), "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Writes progress only for local play with a fileID. The percent uses float division: 150 of
     * 600 seconds gives 25. With a duration of 0, a current of 0 gives NaN, which casts to 0, and
     * a positive current gives Infinity, which casts to Integer.MAX_VALUE.
     */
    void saveLMSInfoToLocalDB(long duration_sec, long current_sec, long studyTime, long progressTime) {
        if (mLocalPlay && StringUtil.isNotBlank(data.fileID)) {
            int percent = (int) (((float)current_sec / duration_sec) * 100F);
            if (mUseMaxTime)
                cb.saveStudyProgress(data.fileID, Long.toString(current_sec), Long.toString(studyTime), Long.toString(progressTime), percent);
            else
                cb.saveStudyProgress(data.fileID, Long.toString(current_sec), Long.toString(studyTime), null, percent);
        }
    }

    /**
     * Reacts only to a plug event whose "state" extra is true, by pausing and stopping; unplug
     * events are ignored.
     */
    class HDMIPluggedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Accepts the platform HDMI_PLUGGED action and one vendor-specific HDMI action.
                if (StringUtil.equals(action, "android.intent.action.HDMI_PLUGGED") || StringUtil.equals(action, "com.sonyericsson.intent.action.HDMI_EVENT")) {
                    boolean state = intent.getBooleanExtra("state", false);
                    if (state) {
                        pausePlay();

                        dialogMiracastDetect();
                    }
                }
            }
        }
    };

    /**
     * Registers at most once, and only when neither Miracast nor capture is allowed.
     */
    void startHDMIReceiver() {
        if (hdmiReceiver != null) return;

        if (data == null) return;

        // HDMI 연결 감지
        if (!ConfigurationManager.getAllowMiracast(getContext()) && !data.captureOn) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.HDMI_PLUGGED");
            intentFilter.addAction("com.sonyericsson.intent.action.HDMI_EVENT");
            hdmiReceiver = new HDMIPluggedReceiver();
            getContext().registerReceiver(hdmiReceiver, intentFilter);
        }
    }

    /**
     * Checks the same conditions as startHDMIReceiver, so it only unregisters a receiver that
     * could have been registered.
     */
    void stopHDMIReceiver() {
        if (data == null) return;

        // HDMI 연결 감지 해제
        if (!ConfigurationManager.getAllowMiracast(getContext()) && !data.captureOn) {
            if (hdmiReceiver != null) {
                getContext().unregisterReceiver(hdmiReceiver);
                hdmiReceiver = null;
            }
        }
    }

    /**
     * Needs API 17. It first checks whether the live-video route already has a presentation
     * display, then listens for changes; either case pauses and stops.
     */
    void startMediaRouterCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return; // Android ver. 4.2 (API level 17)

        if (mMediaRouter != null && mMediaRouterCallback != null) return;

        if (data == null) return;

        // 미라캐스트 Media Router 감지
        if (!ConfigurationManager.getAllowMiracast(getContext()) && !data.captureOn) {
            mMediaRouter = (MediaRouter)getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
            if (mMediaRouter != null) {
                MediaRouter.RouteInfo route = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
                if (route.getPresentationDisplay() != null) {
                    pausePlay();

                    dialogMiracastDetect();
                }
            }
            mMediaRouterCallback = new MediaRouter.SimpleCallback() {
                @Override
                public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
                    if (info.getPresentationDisplay() != null) {
                        pausePlay();

                        dialogMiracastDetect();
                    }
                }
            };
            mMediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mMediaRouterCallback);
        }
    }

    /**
     * Clears only the callback and keeps mMediaRouter, so the null check in
     * startMediaRouterCallback lets a later call register again.
     */
    void stopMediaRouterCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return;

        if (mMediaRouter == null || mMediaRouterCallback == null) return;

        if (data == null) return;

        // 미라캐스트 Media Router 감지 해제
        if (!ConfigurationManager.getAllowMiracast(getContext()) && !data.captureOn) {
            if (mMediaRouter != null) {
                mMediaRouter.removeCallback(mMediaRouterCallback);
                mMediaRouterCallback = null;
            }
        }
    }

    /**
     * A "code" of "0" pauses and stops with the server's message; a missing code stays null and
     * nothing happens.
     */
    void parseDRMResponse(JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                String resultCode = null;
                if (jsonObj.has("code"))
                    resultCode = jsonObj.getString("code");
                String message = null;
                if (jsonObj.has("message"))
                    message = jsonObj.getString("message");

                if (StringUtil.equals(resultCode, "0")) // error
                {
                    pausePlay();

                    dialogDRMError(message);
                }
            } catch (JSONException e) {
                Lib.log("drm auth response json fail: " + jsonObj.toString());
            }
        }
    }

    /**
     * Holds the last toast so that toast can cancel it and show one message at a time.
     */
    Toast mToast;

    void toast(String msg) {
        if (getContext() == null) return;

        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

        mToast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * The counters grow by 0.4 per tick and are truncated here, so 12.4 seconds is reported as 12.
     */
    int getNormalTime() {
        return (int)data.mNormalTime;
    }

    int getRateTime() {
        return (int)data.mRateTime;
    }

    /**
     * set playback rate
     *
     * @param type
     *          true : increase rate
     *          false : decrease rate
     */
    void setRateDelta(boolean type) {
        if (type) mCurrentPlayRate += 0.1f;
        else mCurrentPlayRate -= 0.1f;

        String rate_s = Lib.formatRateString(mCurrentPlayRate);
        float rate = Float.parseFloat(rate_s);

        if (RATE_MIN <= rate && mCurrentRateMax >= rate) {
            try {
                setPlaybackParams(rate);
                mRate.setText(String.format("X %s", rate));
            } catch (Exception e) {
                e.printStackTrace();
                toast(getContext().getString(R.string.toast_speed_fail));
            }
        } else {
            if (type) mCurrentPlayRate -= 0.1f;
            else mCurrentPlayRate += 0.1f;
        }
    }

    /**
     * Each rate change also shows the overlay, so the new value is visible.
     */
    public void onRateUp() {
        setRateDelta(true);

        showOverlay(); // 배속 재생
    }

    public void onRateDown() {
        setRateDelta(false);

        showOverlay(); // 배속 재생
    }

    /* rate operation */
    void setPlaybackParams(float rate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && rate > 1F) {
            // on API 24+ rates above 1.0 are offset slightly
            rate -= 0.0000001f;
        }

        // PlaybackParameters(rate) changes the speed; exceptions are swallowed here, including one
        // from a null player.
        try {
            PlaybackParameters mPlaybackParameters = new PlaybackParameters(rate);
            player.setPlaybackParameters(mPlaybackParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ZoneDownloadData getDownloadData(ZonePlayerData t_data) {
        if (t_data == null)
            return null;

        if (StringUtil.isNotBlank(t_data.mrl)) {
            if (StringUtil.startsWith(t_data.mrl, "http://localhost"))
                return null;
            if (StringUtil.startsWith(t_data.mrl, "file://"))
                return null;
        }

        if (StringUtil.isNotBlank(t_data.siteID) && StringUtil.isNotBlank(t_data.courseID) && StringUtil.isNotBlank(t_data.lectureID))
            return cb.getFileInfoDetail(t_data.siteID, t_data.courseID, t_data.lectureID);
        else
            return null;
    }

    void applyZoneDownloadData(ZoneDownloadData t_data) {
        String mrl;
        if (t_data.isCert > 0)
            mrl = "http://localhost:" + IMGApplication.mZoneHttpDPort + t_data.filePath;
        else
            mrl = "file://" + t_data.filePath;

        data.mrl = mrl;
        data.fileID = String.valueOf(t_data.fileID);
    }

    /**
     * Always replaces a running timer and starts ticking at once, every 400 ms.
     */
    void startRateTimer() {
        stopRateTimer();

        // 누적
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
     * The toast is posted to handler because this is reached from the DRM Timer thread; then it
     * pauses and asks PopupPlayerService to stop.
     */
    void dialogDRMError(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                 // "DRM 인증에 실패하였습니다.\n학습을 종료합니다.",
                if (StringUtil.isNotBlank(message))
                    toast(message);
                else
                    toast(getResources().getString(R.string.dialog_message_drm_error));
            }
        });

        pausePlay();

        new PopupPlayerService().stopService(getContext());
    }

    /**
     * Shows the detection toast, pauses and asks PopupPlayerService to stop.
     */
    void dialogMiracastDetect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // "미라캐스트 또는 다중화면 상태가 감지되었습니다.\n학습을 종료합니다.",
                toast(getResources().getString(R.string.dialog_message_miracast_detect));
            }
        });

        pausePlay();

        new PopupPlayerService().stopService(getContext());
    }

    void dialogCaptureDetect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // "캡쳐 솔루션이 감지되어 학습을 종료합니다.",
                toast(getResources().getString(R.string.dialog_message_detect_capture));
            }
        });

        // Stops the capture timer first so no further polls run.
        stopDetectCaptureTimer();

        pausePlay();

        new PopupPlayerService().stopService(getContext());
    }

    /**
     * Stops subtitle polling, the LMS and DRM timers and the study counter, but not the rate or
     * capture timers, then sends an "end" report. The left button replays from the start; the
     * right button or cancel stops the service.
     */
    private void dialogEndReached() {
        cancelScheduleSubtitle();
        stopLMSSend();
        stopDRMSend();
        stopStudyTimer();

        if (player != null)
            startSingleLMSSend("end", player.getDuration(), player.getCurrentPosition());

        // "동영상 재생이 종료되었습니다."
        PopupDialog.with(getContext(), 0, 0, getResources().getString(R.string.dialog_message_end_reached),
                getResources().getString(R.string.replay_first), getResources().getString(R.string.close), this, new PopupDialogListener() {
            @Override
            public void onDialog(int requestCode, int resultCode, int which) {
                if (which == 0) { // dialog left button
                    // reset value
                    initVariables();

                    if (data != null) {
                        // A playCurTime of "0" makes preparePlayBack start at 0 and play at once;
                        // setContents runs the whole content task again, including the subtitle
                        // loading.
                        data.playCurTime = "0";
                        setContents(data);
                    }
                } else if (which == 1) { // dialog right button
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
     * Prefixes the message with the numeric code, so PREPARED_ERROR shows "100 " followed by the
     * text.
     */
    void dialogError(final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                toast(code + " " + getResources().getString(R.string.dialog_message_error_finish));
            }
        });
    }

    /**
     * Runs on the Timer thread every 400 ms and adds 0.4 s to both counters while playing, not
     * finished and not paused; 25 ticks add 10 s to each.
     */
    class RateTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mPlaying && !mFinished && !mPaused) {
                data.mNormalTime += UNIT_RATE_TIME;
                data.mRateTime   += UNIT_RATE_TIME;
            }
        }
    }

    /**
     * Adds one second of study time per tick while playing. While the limit is on, it also raises
     * mMaxTime to the current position in milliseconds, so the allowed seek range grows as the
     * video is watched.
     */
    class TimesTimerTask extends TimerTask {

        @Override
        public void run() {
            if (mPlaying && !mFinished) {
                mStudyTime++;
            }

            if (mUseMaxTime && !mFinished) {
                long current = player.getCurrentPosition();
                if (current > mMaxTime) mMaxTime = current;
            }
        }
    }

    /**
     * Skips a tick when the player is gone, paused or finished. It sends the same fields as
     * startSingleLMSSend with mode "play" and retries only when lmsTime is over 30. A failure is
     * not queued, and the counters are reset after each tick.
     */
    class LMSTimerTask2 extends TimerTask {

        @Override
        public void run() {
            if (player == null || mPaused || mFinished || getContext() == null) return;

            long duration = player.getDuration();
            final long current = player.getCurrentPosition();

            if (data != null) {
                HashMap<String, String> params = new HashMap<>();

                params.put("site-id", data.siteID);
                params.put("user-id", data.userID);
                try {
                    if (StringUtil.isNotBlank(data.extInfo))
                        params.put("ext-info", URLEncoder.encode(data.extInfo, "EUC-KR"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.put("duration-time", String.valueOf(duration / 1000L));
                params.put("play-cur-time", String.valueOf(current / 1000L));
                params.put("progress-time", String.valueOf(mMaxTime / 1000L));
                params.put("normal-time", String.valueOf(getNormalTime()));
                params.put("rate-time", String.valueOf(getRateTime()));
                params.put("device-info", Lib.getDeviceUUID(getContext()));
                params.put("mode", "play");

                if (ConfigurationManager.getDebug(getContext()))
                    mAsyncTaskHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Lib.toaster(getContext(), "LMSTimerTask: lecture-id: " + data.lectureID + " / current: " + current, Toast.LENGTH_LONG);
                        }
                    });

                // The timer starts only after PREPARED has parsed lmsTime to a non-zero number, so
                // this parse sees that same value.
                if (Integer.parseInt(data.lmsTime.trim()) > 30) {
                    for (int i = 0; i < 5; i++) {
                        SimpleHttpResponse response = HttpUtil.with().get(data.lmsURL, null, params, data.cookie);
                        if (response != null) {
                            byte[] bodyData = response.getHttpResponseBody();
                            if (bodyData != null) {
                                String responseBody = new String(bodyData);
                                if (StringUtil.contains(responseBody, "1")) { // success
                                    break;
                                }
                            }
                        }

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    HttpUtil.with().get(data.lmsURL, null, params, data.cookie);
                }

                if (data != null) {
                    data.mNormalTime = 0;
                    data.mRateTime = 0;
                }
            }
        }
    }

    /**
     * Sends the status counter, plus "DRM" for local play or "STREAMING" otherwise. An empty body
     * is treated as a DRM error, a body that is not JSON is ignored, and any other body goes to
     * parseDRMResponse.
     */
    class DRMTimerTask extends TimerTask {
        @Override
        public void run() {
            if (data == null || mFinished || getContext() == null) return;

            final HashMap<String, String> params = new HashMap<>();

            params.put("site-id", data.siteID);
            params.put("user-id", data.userID);
            try {
                if (StringUtil.isNotBlank(data.extInfo))
                    params.put("ext-info", URLEncoder.encode(data.extInfo, "EUC-KR"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("device-info", Lib.getDeviceUUID(getContext()));
            params.put("status", String.valueOf(drm_status++));
            params.put("mode", mLocalPlay ? "DRM" : "STREAMING");

            SimpleHttpResponse response = HttpUtil.with().get(data.drmURL, null, params, data.cookie);

            if (ConfigurationManager.getDebug(getContext())) {
                mAsyncTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Lib.toaster(getContext(), params.toString());
                    }
                });
                Lib.log("DRMTimerTask: " + params.toString());
            }

            if (response != null) {
                byte[] bodyData = response.getHttpResponseBody();
                if (bodyData != null) {
                    String responseBody = new String(bodyData);
                    if (!StringUtil.isNotBlank(responseBody)) { // it's error
                        dialogDRMError(null);
                        return;
                    }

                    JSONObject json = null;
                    try {
                        json = new JSONObject(responseBody);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    parseDRMResponse(json);
                }
            }
        }
    }

    /**
     * Every 3 s it checks a fixed list of package names with Lib.isRunningProcess; each match
     * posts a pause and a capture-detected stop to the main thread.
     */
    class DetectCaptureTask extends TimerTask {
        final String[] detectProcess = new String[] {"com.rsupport", "com.ahranta.android.scrd.m", "com.samsung.smartviewad", "com.samsung.smartview"};

        @Override
        public void run() {
            for (String process : detectProcess) {
                if (Lib.isRunningProcess(getContext(), process)) {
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
     * On release, seeks to the chosen position, clamped to mMaxTime when the limit is on. Since
     * seekTo sets mBuffering, setOverlayProgress then returns early, and the time text is set
     * directly to the target instead.
     */
    final RangeSeekBar.OnRangeSeekBarChangeListener seekBarChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(RangeSeekBar bar, Object value) {
            int position = (Integer) value;
            if (mUseMaxTime) {
                long time = position;
                if (time > mMaxTime) {
                    seekTo((int)mMaxTime);
                    toast(getResources().getString(R.string.toast_cannot_over_max_time));
                } else {
                    seekTo(time);
                    setOverlayProgress();
                    currentTime.setText(Lib.millisToString(time));
                }
            } else {
                long time = position;
                seekTo(time);
                setOverlayProgress();
                currentTime.setText(Lib.millisToString(time));
            }
        }

        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
        }
    };

    /**
     * Recreates the player if stopPopup released it, then renders to the new surface; surface
     * changes and destruction are not handled.
     */
    final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (player == null)
                initPlayer();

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
     * Saves the position and progress in seconds (progress is "" when there is no limit) and the
     * study time into data, asks the service to stop, and then opens an activity. offRatePlay
     * selects MediaPlayerActivity; decoder mode 0 selects MediaPlayer2Activity on API 23+ and
     * MediaPlayerActivity below it; any other mode selects ExoPlayer2Activity.
     */
    final OnClickListener mBackListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // save play info (position in seconds)
            data.playCurTime = Long.toString(player.getCurrentPosition() / 1000L);
            data.studyTime = Long.toString(mStudyTime);
            if (mUseMaxTime)
                data.progressTime = Long.toString(mMaxTime / 1000L);
            else
                data.progressTime = "";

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

            intent.setAction(ACTION_RETURN_FROM_POPUP);
            // FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    };

    final OnClickListener mFinishListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            new PopupPlayerService().stopService(getContext());
        }
    };

    final OnClickListener mFastRewindListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Floors at 0: at 7,000 ms with a 10 s step, -3,000 becomes 0.
            long time = player.getCurrentPosition() - 1000 * mSkipTime;
            long target = time < 0 ? 0 : time;
            seekTo(target);
        }
    };

    final OnClickListener mFastForwardListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With a 120,000 ms limit, a jump from 115,000 ms with a 10 s step reaches 125,000, so
            // it seeks to 120,000 and shows a toast; seekTo still applies its end-of-media margin.
            long time = player.getCurrentPosition() + 1000 * mSkipTime;

            if (mUseMaxTime)
                if (time > mMaxTime)
                {
                    seekTo((int)mMaxTime);
                    toast(getResources().getString(R.string.toast_cannot_over_max_time));
                } else
                    seekTo(time);
            else
                seekTo(time);
        }
    };

    final OnClickListener mPlayPauseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player.getPlayWhenReady())
                pausePlay();
            else
                resumePlay();
            showOverlay();
        }
    };

    final Player.EventListener mPlayerEventListener = new Player.EventListener() {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // When READY with play requested, PREPARED is sent only if no seek is pending,
            // BUFFERING_END is sent in both cases, and the icon morphs to pause. When READY while
            // paused after a seek, only BUFFERING_END is sent. IDLE stops the service with an
            // error toast, and ENDED posts END_REACHED 500 ms later.
            if (playbackState == Player.STATE_READY && playWhenReady) {
                if (!mBuffering)
                    mMediaPlayerHandler.sendEmptyMessage(PREPARED);
                mPlaying = true;

                mMediaPlayerHandler.sendEmptyMessage(BUFFERING_END);

                if (Build.VERSION.SDK_INT >= 23) {
                    mPlayPause.setImageResource(R.drawable.avd_morph_play_pause);
                    final Drawable drawable = mPlayPause.getDrawable();
                    if (drawable instanceof Animatable)
                        ((Animatable) drawable).start();
                } else
                    mPlayPause.setImageResource(R.drawable.vector_pause);
            } else if (playbackState == Player.STATE_READY && mBuffering) {
                mMediaPlayerHandler.sendEmptyMessage(BUFFERING_END);
            } else if (playbackState == Player.STATE_IDLE) {
                new PopupPlayerService().stopService(getContext());
                if (mediaUri != null) {
                    Lib.toaster(getContext(), "media error: " + mediaUri.toString(), Toast.LENGTH_LONG);
                } else {
                    Lib.toaster(getContext(), "media error");
                }
            } else if (playbackState == Player.STATE_ENDED) {
                mMediaPlayerHandler.sendEmptyMessageDelayed(END_REACHED, 500);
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

    final VideoListener mVideoListener = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // The size is stored and SURFACE_SIZE is posted, but the handler does nothing with
            // that message.
            mVideoWidth = width;
            mVideoHeight = height;

            mMediaPlayerHandler.sendEmptyMessage(SURFACE_SIZE);
        }

        @Override
        public void onRenderedFirstFrame() {

        }
    };

    ImageView mBack;
    ImageView mFinish;

    ImageView ivMode;
    View mHeader;
    View view_layout;
    View mPlayerControlRight;
    View layout_seek_bar;
    View mLoading;
    /**
     * Set by SetContentsTask; it chooses the mode icon and the DRM "mode" value.
     */
    boolean mLocalPlay;

    View mFastRewind;
    ImageView mPlayPause;
    View mFastForward;
    TextView mRate;
    StrokeTextView currentTime;
    StrokeTextView durationTime;
    RangeSeekBar<Integer> rangeSeekBar;

    StrokeTextView subtitlesView;
    /**
     * Set true by PlayerMediaTimeProvider.onPrepared on success and false when no subtitle entries
     * remain; it gates subtitle polling.
     */
    boolean mExistSubtitles;

    ViewGroup progress_brightness;
    ViewGroup progress_volume;

    /**
     * Tracks overlay visibility so that onEvent can toggle and the handler can skip repeated show
     * or hide calls.
     */
    boolean mShowing;

    /**
     * player view
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_OVERLAY = 2;
    private static final int HIDE_OVERLAY = 3;
    private static final int SHOW_PROGRESS = 4;
    private static final int SURFACE_SIZE = 5;
    private static final int PREPARED = 6;
    private static final int PREPARED_ERROR = 7;
    private static final int BUFFERING_END = 9;
    private static final int END_REACHED = 12;
    private static final int SCHEDULE_SUBTITLE = 13;


    /**
     * Bound to the constructing thread's looper like mAsyncTaskHandler; the dialog methods post
     * their toasts through it.
     */
    Handler handler = new Handler();

    /**
     * smi player view
     */
    PlayerMediaTimeProvider mMediaTimeProvider = new PlayerMediaTimeProvider();
    MultiSmiTrack mSmiTrack = new MultiSmiTrack();
    /**
     * Field initializers run after super(context), so getContext() already returns the
     * constructor's context here.
     */
    SubtitlesFileManager mSubtitlesFileMgr = new SubtitlesFileManager(getContext());

    /**
     * Callbacks for MultiSmiTrack. getCurrentTimeUs returns 0, because the position reaches the
     * track through SCHEDULE_SUBTITLE polling instead.
     */
    class PlayerMediaTimeProvider implements MediaTimeProvider {

        @Override
        public long getCurrentTimeUs(boolean refreshTime, boolean precise) throws IllegalStateException {
            return 0L;
        }

        @Override
        public void scheduleUpdate(OnMediaTimeListener listener, String totalTime, String currentTime, String currentMsec) {
            if (StringUtil.isNotBlank(currentTime))
                listener.initialize(totalTime, currentTime, currentMsec);
            else
                listener.initialize(totalTime, currentMsec);
        }

        @Override
        public void scheduleUpdate(OnMediaTimeListener listener, ArrayList<SubtitlesData> listTitles) {
            if (listener != null)
                listener.initialize(listTitles);
        }

        @Override
        public void onPrepared(int result) {
            if (result == 0)
                mExistSubtitles = true;
        }

        @Override
        public void onPrepared(int result, final ArrayList<SubtitlesData> parsedData) {
            // On success, marks subtitles present, posts a refresh when the chosen index is above
            // 0, and starts polling.
            if (result == 0) { // success
                mExistSubtitles = true;

                mAsyncTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> listTitles = new ArrayList<>();
                        for (int i = 0; i < parsedData.size(); i++) {
                            listTitles.add(parsedData.get(i).subtitlesTitle);
                        }
                        if (data.subtitlesIndex > 0)
                            mSmiTrack.refreshSubtitles(data.subtitlesIndex);
                    }
                });

                scheduleSubtitleListener();
            }
        }

        @Override
        public void cancelNotifications(OnMediaTimeListener listener) {

        }

        @Override
        public void notifyAt(long timeMicros, OnMediaTimeListener listener) {

        }

        @Override
        public void onData(SmiData smiData) {
            // Html.fromHtml turns the markup in the SMI text into styled text.
            subtitlesView.setText(Html.fromHtml(smiData.getText()));
        }
    };
}
