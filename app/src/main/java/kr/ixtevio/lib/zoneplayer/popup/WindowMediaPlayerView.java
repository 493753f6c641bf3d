/*
 * Plays one video in a full-screen overlay window that is added through WindowManager, using a
 * MediaPlayer drawn on a SurfaceView, with an auto-hiding control overlay, drag gestures for
 * brightness and volume, timed subtitles and a stepped playback rate. startPopup adds the view and
 * watches for external displays, then SetContentsTask resolves a downloaded copy, subtitles, the
 * progress limit and the rate in the background before preparing the player asynchronously. The
 * prepared callback posts PREPARED or PREPARED_SEEK to MediaPlayerHandler, which starts playback
 * and starts the study, rate, capture, LMS and DRM timers. Those timers run on Timer threads and
 * share the playback flags, the counters and data with the main thread. LMS reports go to
 * data.lmsURL, and a failed single report is queued in a local database. stopPopup must end a
 * session: it sends a final "close" report while the player still exists, then cancels every timer
 * and releases the player and the media session.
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
import android.provider.Settings;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media.session.MediaButtonReceiver;

import java.io.File;
import java.io.IOException;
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
 * Besides being the popup's content view, this class gets tap events from PopupWindowResizeMoveMgr
 * through onEvent and reads the intent keys declared in IntentDataDefine.
 */
public class WindowMediaPlayerView extends RelativeLayout implements BaseInterface, IntentDataDefine, PopupWindowResizeMoveMgr.ResizeMoveMgrListener {
    /**
     * Message codes that the main-thread MediaPlayerHandler switches on; the player callbacks, the
     * timers and the overlay methods only send these codes and never touch the views directly.
     */
    private final static int FADE_OUT = 0x01;
    private static final int SHOW_OVERLAY = 0x02;
    private static final int HIDE_OVERLAY = 0x03;
    private static final int SHOW_PROGRESS = 0x04;
    private static final int SURFACE_SIZE = 0x05;
    private static final int PREPARED = 0x06;
    private static final int PREPARED_ERROR = 0x07;
    private static final int FADE_OUT_INFO = 0x08;
    private static final int BUFFERING_END = 0x09;
    private static final int PREPARED_SEEK = 0x0A;
    private static final int END_REACHED = 0x0C;
    private static final int SCHEDULE_SUBTITLE = 0x0D;
    private static final int SYSTEM_UI = 0x28;
    /**
     * Pixel distance used by touchDragEvent: half of it, 40 px, is both the dead band at the top
     * and bottom screen edges and the vertical travel needed before a drag locks into a gesture.
     */
    private final static int THRESHOLD = 80;
    /**
     * Action set on the intent that mBackListener uses to open a full-screen player activity, so
     * that the activity can tell it was entered from this popup.
     */
    public static final String ACTION_RETURN_FROM_POPUP = "action_return_from_popup";

    ContentsDatabase2 cb;
    Context mContext;
    /**
     * Window parameters taken from mResizeMoveMgr in startPopup; the brightness gesture writes
     * screenBrightness into them and pushes them back with updateViewLayout. They are null until
     * startPopup runs.
     */
    private WindowManager.LayoutParams layoutParams;
    PopupWindowResizeMoveMgr mResizeMoveMgr;
    int screenWidth;
    int screenHeight;
    private float touchX;
    private float touchY;
    /**
     * The gesture the current drag has locked into. Both are cleared on ACTION_DOWN, and once one
     * is set it stays set for the rest of that drag.
     */
    private boolean changeVolume;
    private boolean changeBrightness;
    /**
     * Baselines captured when a gesture locks: the music stream volume index, and the brightness
     * on a 0 to 255 scale.
     */
    private int gestureDownVolume;
    private float gestureDownBrightness;
    private AudioManager audioManager;
    private MediaSessionCompat mMediaSessionCompat;

    View mFastForward;
    View mFastRewind;
    ImageView mPlayPause;
    View mPlayerControlRight;
    TextView mRate;
    View mLoading;
    TextView playerInfo;
    View mHeader;
    ImageView mBack;

    ImageView ivMode;

    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    MediaPlayer player;
    ViewGroup progress_brightness;
    ViewGroup progress_volume;

    View view_layout;
    View layout_seek_bar;
    StrokeTextView durationTime;
    /**
     * Counter sent as the DRM "status" parameter; DRMTimerTask increments it on each request, and
     * initVariables resets it to 0.
     */
    int drm_status;
    /**
     * Set by PREPARED or PREPARED_SEEK. Until then setOverlayProgress does nothing and
     * startSingleLMSSend returns without reporting.
     */
    boolean isPrepared;
    StrokeTextView currentTime;
    RangeSeekBar<Integer> rangeSeekBar;
    StrokeTextView subtitlesView;
    /**
     * Whether a resume position must be sought once the player is prepared; preparePlayBack sets
     * it together with mPlaySeekPosition in milliseconds.
     */
    boolean mPlaySeek;
    boolean mUseMaxTime;
    long mPlaySeekPosition;
    boolean mPlaying;
    boolean mShowing;
    boolean mLocalPlay;
    boolean mFinished;
    boolean mPaused;
    boolean mBuffering;
    int mVideoWidth;
    int mVideoHeight;

    /**
     * Whole seconds of playback counted by TimesTimerTask; it is reported to the LMS and reset to
     * 0 after a single report.
     */
    long mStudyTime;
    Timer timerTimes;
    Timer timerLMS;
    Timer timerDRM;
    /**
     * Furthest allowed position in milliseconds while mUseMaxTime is on. Forward seeks are clamped
     * to it, and TimesTimerTask raises it as playback passes it.
     */
    long mMaxTime;

    /**
     * Each RateTimerTask tick adds 0.4 seconds to the normal-time and rate-time counters, which
     * matches the 400 ms tick period.
     */
    static final float UNIT_RATE_TIME = 0.4f;
    static final int PERIOD_RATE_TIME = 400;
    Timer mTimerRateTime;

    final float RATE_MIN = 0.5f;
    final float RATE_MAX = 2.0f;
    float mCurrentPlayRate = 1.0f;
    /**
     * Upper bound for the stepped rate in setRateDelta and for the stored rate loaded in
     * SetContentsTask, so a saved 2.5 is used as 2.0.
     */
    float mCurrentRateMax = 2.0f;

    /**
     * Becomes true only when PlayerMediaTimeProvider.onPrepared reports success;
     * scheduleSubtitleListener and cancelScheduleSubtitle do nothing while it is false.
     */
    boolean mExistSubtitles;
    Timer timerDetectCapture;
    Toast mToast;
    ZonePlayerData data;

    /**
     * Handler bound to the thread that constructs the view; background tasks and Timer threads
     * post their view updates through it.
     */
    Handler mAsyncTaskHandler = new Handler();

    PlayerMediaTimeProvider mMediaTimeProvider = new PlayerMediaTimeProvider();
    MultiSmiTrack mSmiTrack = new MultiSmiTrack();
    /**
     * getContext() is valid here because Java runs field initializers after the super(context)
     * call has returned.
     */
    SubtitlesFileManager mSubtitlesFileMgr = new SubtitlesFileManager(getContext());
    Handler handler = new Handler();

    Animation fadeOut;
    Animation fadeIn;

    /**
     * Skip distance in seconds for the fast-forward and rewind buttons, read from
     * ConfigurationManager in init.
     */
    int mSkipTime;

    /**
     * Acts only when the user releases the thumb, not while dragging. The bar's values are
     * milliseconds, because PREPARED sets its range to 0 through the duration.
     */
    final RangeSeekBar.OnRangeSeekBarChangeListener seekBarChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(RangeSeekBar bar, Object minValue) {
            // With a limit of 90000 ms, releasing the thumb at 120000 seeks to 90000 and shows a
            // toast. In that case the time label is not updated here.
            int progress = (Integer) minValue;
            long newPosition = progress;
            if (mUseMaxTime) {   // 최대 진행 시간이 존재한다면
                if (newPosition > mMaxTime) {     // 최대 진행 시간을 넘어섰다면
                    seekTo((int) mMaxTime);
                    toast(getResources().getString(R.string.toast_cannot_over_max_time));
                } else {
                    seekTo(newPosition);
                    setOverlayProgress();
                    currentTime.setText(Lib.millisToString(newPosition));
                }
            } else {
                seekTo(newPosition);
                setOverlayProgress();
                currentTime.setText(Lib.millisToString(newPosition));
            }
        }

        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {

        }
    };
    /**
     * A WeakHandler, so a queued or delayed message does not keep a discarded view alive;
     * handleMessage drops messages whose owner is gone.
     */
    final Handler mMediaPlayerHandler = new MediaPlayerHandler(this);

    /**
     * setDisplay needs a live surface, so the player is bound to it here. All listeners are
     * attached in surfaceCreated, so prepared, error, seek and completion events reach this view
     * only after the surface exists.
     */
    final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Creates a player again if none exists, for example after stopPopup has released it.
            if (player == null) player = new MediaPlayer();
            player.setDisplay(holder);
            player.setOnPreparedListener(mPreparedListener);
            player.setOnErrorListener(mErrorListener);
            player.setOnSeekCompleteListener(mSeekCompleteListener);
            player.setOnVideoSizeChangedListener(mVideoSizeChangeListener);
            player.setOnCompletionListener(mCompletionListener);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };
    final View.OnClickListener mFastRewindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long newPosition;
            // A position of 5000 ms with a 10 s skip gives -5000, which is clamped to 0 before
            // seeking.
            newPosition = player.getCurrentPosition() - mSkipTime * 1000;
            if (newPosition < 0) newPosition = 0;
            seekTo(newPosition);
        }
    };
    final View.OnClickListener mFastForwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long newPosition;
            // Forward skips are clamped to mMaxTime when the limit is on. seekTo then also pulls
            // any target inside the last 10 s back by 10 s.
            newPosition = player.getCurrentPosition() + mSkipTime * 1000;
            if (mUseMaxTime) {   // 최대 진행 시간이 존재한다면
                if (newPosition > mMaxTime) {     // 최대 진행 시간을 넘어섰다면
                    seekTo((int) mMaxTime);
                    toast(getResources().getString(R.string.toast_cannot_over_max_time));
                } else {
                    seekTo(newPosition);
                }
            } else {
                seekTo(newPosition);
            }
        }
    };
    final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player.isPlaying()) {
                pausePlay();
            } else {
                resumePlay();
            }
            // Shows the overlay after each toggle. The icon itself is changed by resumePlay or
            // pausePlay on the main thread.
            showOverlay();
        }
    };
    final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback does not start here. The handler starts it after 1000 ms when a resume
            // position must be sought, or after 500 ms otherwise.
            mPlayPause.setImageResource(R.drawable.vector_pause);
            if (mPlaySeek) {
                mMediaPlayerHandler.sendEmptyMessageDelayed(PREPARED_SEEK, 1000);
            } else {
                mMediaPlayerHandler.sendEmptyMessageDelayed(PREPARED, 500);
            }
        }
    };
    final MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Clears mBuffering through BUFFERING_END. Without this message seekTo would ignore
            // every later seek and the loading indicator would stay visible.
            mMediaPlayerHandler.sendEmptyMessage(BUFFERING_END);
        }
    };
    final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Any player error stops the popup service and shows a network toast. Returning true
            // marks the error as handled, so MediaPlayer does not also call the completion
            // listener.
            final PopupPlayerService service = new PopupPlayerService();
            service.stopService(getContext());
            Lib.toaster(getContext(),"네트워크 환경이 원할하지 않습니다. 네트워크 연결 상태를 확인해주세요.",Toast.LENGTH_LONG);
            return true;
        }
    };
    final MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Stored for changeSurfaceView, which fits the surface to this aspect ratio when
            // PREPARED or PREPARED_SEEK is handled.
            mVideoWidth = width;
            mVideoHeight = height;
            mMediaPlayerHandler.sendEmptyMessage(SURFACE_SIZE);
        }
    };
    final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Completion is handled 500 ms later by END_REACHED, which switches to the play icon
            // and opens the end dialog.
            mMediaPlayerHandler.sendEmptyMessageDelayed(END_REACHED, 500);
        }
    };

    /**
     * mContext and data stay null with this constructor; startPopup then shows the window without
     * loading any content.
     */
    public WindowMediaPlayerView(Context context) {
        super(context);
        init();
    }

    /* popup window */

    public WindowMediaPlayerView(final Context context, ZonePlayerData pData) {
        super(context);
        mContext = context;
        data = pData;
        init();
    }

    /* media session */

    private void initMediaSession() {
        // Routes hardware media keys through MediaButtonReceiver to mMediaSessionCallback2. That
        // field is already set, because all field initializers run before the constructor calls
        // init.
        ComponentName mediaButtonReceiver = new ComponentName(getContext(), MediaButtonReceiver.class);
        mMediaSessionCompat = new MediaSessionCompat(getContext(), "Tag", mediaButtonReceiver, null);
        mMediaSessionCompat.setCallback(mMediaSessionCallback2);
        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSessionCompat.setActive(true);
    }

    /* event */

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Reads the display size again so that the gesture math follows a rotation. Landscape uses
        // subtitles_text and portrait uses popup_subtitles_text for the subtitle size.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
            if (size.x > size.y) {
                subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.subtitles_text));
            } else {
                subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_subtitles_text));
            }
        }
        // Rotation can bring back the system bars, so the immersive full-screen flags are applied
        // again.
        forceFullScreen();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ANDing the raw action with its masked form leaves 0, 2 and 1 for DOWN, MOVE and UP, so
        // those cases match. Returning true consumes every event, so the whole drag reaches this
        // view.
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchDragEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                // Only the lift is passed to the resize manager. The brightness and volume bars
                // are hidden at the end of every drag.
                mResizeMoveMgr.touchUp(event);
                progress_brightness.setVisibility(GONE);
                progress_volume.setVisibility(GONE);
                break;
        }
        return true;
    }

    /**
     * Tap callback from the resize manager: toggles the overlay and ignores the event details.
     */
    @Override
    public void onEvent(MotionEvent e, int eventType, int index, int page) {
        if (!mShowing) {
            showOverlay();
        } else {
            hideOverlay();
        }
    }

    void touchDragEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Vertical travel since ACTION_DOWN; a negative value means the finger moved up.
        float moveY = y - touchY;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start point decides the side and the edge band for the whole drag.
                touchX = x;
                touchY = y;
                changeVolume = false;
                changeBrightness = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // OnGestureListener로 감지되지 않는 onMove 이벤트에 대해 처리
                if (!changeBrightness && !changeVolume) {
                    // 터치 시작이 left 또는 right 인지 검사
                    if (touchX < screenWidth * 0.5f) { // left touch
                        // Only drags that start more than 40 px from the top and bottom edges
                        // count. The lock happens after more than 40 px of vertical travel, so a
                        // horizontal swipe never adjusts anything.
                        if (touchY > THRESHOLD / 2 && touchY < screenHeight - THRESHOLD / 2) {
                            if (Math.abs(moveY) > THRESHOLD / 2) {
                                changeBrightness = true;
                                // A negative screenBrightness means the window follows the system
                                // setting, so the baseline is read from that setting on its 0 to
                                // 255 scale.
                                if (layoutParams.screenBrightness < 0) {
                                    try {
                                        gestureDownBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                    } catch (Settings.SettingNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // The window value is in the range 0 to 1, so it is scaled to
                                    // 0 to 255 to match the system setting.
                                    gestureDownBrightness = layoutParams.screenBrightness * 255;
                                }
                            }
                        }
                    } else { // right touch
                        if (touchY > THRESHOLD / 2 && touchY < screenHeight - THRESHOLD / 2) {
                            if (Math.abs(moveY) > THRESHOLD / 2) {
                                changeVolume = true;
                                // Baseline volume index on the music stream at the moment the
                                // gesture locks.
                                gestureDownVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            }
                        }
                    }
                }

                if (changeVolume) {
                    progress_volume.setVisibility(View.VISIBLE);
                    float distance = -moveY;
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // With screenHeight 1080, a maximum of 15 and a baseline of 5, dragging up 360
                    // px gives (int)(1.2*360*15/1080)=6, so the volume index becomes 11.
                    int index = (int) (1.2 * (distance * max) / screenHeight);
                    index += gestureDownVolume;
                    if (index > max) {
                        index = max;
                    } else if (index < 0) {
                        index = 0;
                    }
                    // The bar uses a 1.5 factor and percentages: 500/15 gives 33 by integer
                    // division, plus 1.5*360*100/1080=50, so 83 percent and a bar height of 896
                    // px.
                    int percent = (int) ((gestureDownVolume * 100 / max) + (1.5 * distance * 100 / screenHeight));
                    if (percent > 100) {
                        percent = 100;
                    } else if (percent < 0) {
                        percent = 0;
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progress_volume.getLayoutParams();
                    params.width = screenWidth / 2;
                    params.height = (int) (screenHeight * ((float) percent / 100));
                    progress_volume.setLayoutParams(params);
                    progress_volume.requestLayout();
                    // Flags 0 suppress the system volume UI, so the bar drawn here is the only
                    // feedback.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
                } else if (changeBrightness) {
                    progress_brightness.setVisibility(View.VISIBLE);
                    float distance = -moveY;
                    // With a baseline of 128 and screenHeight 1080, dragging up 540 px gives index
                    // 153. Since 281/255 is at least 1, brightness becomes 1; the same drag
                    // downward gives -25/255, so the lower bound 0.01 is used.
                    int index = (int) (1.2 * (distance * 255) / screenHeight);
                    if ((gestureDownBrightness + index) / 255 >= 1) {
                        layoutParams.screenBrightness = 1;
                    } else if ((gestureDownBrightness + index) / 255 <= 0) {
                        layoutParams.screenBrightness = (float) 0.01;
                    } else {
                        layoutParams.screenBrightness = (gestureDownBrightness + index) / 255;
                    }
                    // For the same 540 px upward drag the bar shows 50.2 plus 75, which is clamped
                    // to 100 percent.
                    int percent = (int) (gestureDownBrightness * 100 / 255 + (1.5 * distance * 100 / screenHeight));
                    if (percent > 100) {
                        percent = 100;
                    } else if (percent < 0) {
                        percent = 0;
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progress_brightness.getLayoutParams();
                    params.width = screenWidth / 2;
                    params.height = (int) (screenHeight * ((float) percent / 100));
                    progress_brightness.setLayoutParams(params);
                    progress_brightness.requestLayout();
                    // Changing screenBrightness has no effect on a window added through
                    // WindowManager until updateViewLayout is called with the changed parameters.
                    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    if (windowManager != null) {
                        windowManager.updateViewLayout(this, layoutParams);
                    }
                }
                break;
        }
    }

    /* base function */

    void init() {
        // Must run before startPopup, which uses subtitlesView and mResizeMoveMgr. It inflates the
        // layout into this view, binds the controls, creates the player and registers the surface
        // callback.
        View.inflate(getContext(), R.layout.window_player, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setClickable(true);

        // Reads data.videoWidth and data.videoHeight, so a given data must already be set; without data, no video size.
        mResizeMoveMgr = new PopupWindowResizeMoveMgr(this, data == null ? 0 : data.videoWidth, data == null ? 0 : data.videoHeight, this);

        /* media session */
        initMediaSession();

        mHeader = findViewById(R.id.player_header);
        view_layout = findViewById(R.id.view_layout);
        mBack = findViewById(R.id.player_back);
        ivMode = findViewById(R.id.iv_mode);
        Switch sw_simple_mode = findViewById(R.id.sw_simple_mode);
        // Only stores the simple-mode preference and shows a confirmation for 3 seconds; the
        // current playback is not changed.
        sw_simple_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigurationManager.setWindowPlayer(getContext(), isChecked);
                String message = isChecked ? "심플 플레이어 모드가 설정되었습니다." : getResources().getString(R.string.message_change_basic_mode);
                showInfo(message, 3000);
            }
        });
        mLoading = findViewById(R.id.player_loading);
        playerInfo = (TextView) findViewById(R.id.player_info);

        mFastRewind = findViewById(R.id.player_fast_rewind);
        mPlayPause = (ImageView) findViewById(R.id.player_play);
        mFastForward = findViewById(R.id.player_fast_forward);

        mPlayerControlRight = findViewById(R.id.player_controller_right);
        mRate = (TextView) findViewById(R.id.player_rate);
        View rateUp = findViewById(R.id.rate_up);
        View rateDown = findViewById(R.id.rate_down);
        subtitlesView = (StrokeTextView) findViewById(R.id.subtitles_view);

        mBack.setOnClickListener(mFinishListener);
        mFastRewind.setOnClickListener(mFastRewindListener);
        mPlayPause.setOnClickListener(mPlayPauseListener);
        mFastForward.setOnClickListener(mFastForwardListener);
        rateUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRateUp();
            }
        });
        rateDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRateDown();
            }
        });

        // Created here so that SetContentsTask can set the data source before the surface exists;
        // surfaceCreated reuses this instance.
        if (player == null) player = new MediaPlayer();
        surfaceView = (SurfaceView) findViewById(R.id.surface_player);
        surfaceHolder = surfaceView.getHolder();
        // Player listeners are attached in this callback once the surface is created.
        surfaceHolder.addCallback(mSurfaceCallback);

        /* seek bar */
        layout_seek_bar = findViewById(R.id.layout_seek_bar);
        currentTime = (StrokeTextView) findViewById(R.id.player_time);
        rangeSeekBar = (RangeSeekBar<Integer>) findViewById(R.id.player_seek_bar);
        rangeSeekBar.setOnRangeSeekBarListener(seekBarChangeListener);
        durationTime = (StrokeTextView) findViewById(R.id.player_length);

        progress_brightness = findViewById(R.id.progress_brightness);
        progress_volume = findViewById(R.id.progress_volume);

        cb = ContentsDatabase2.getInstance(getContext());

        // Fast-seek step in seconds, used by the rewind and forward listeners.
        mSkipTime = ConfigurationManager.getFastSeekTime(getContext());
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // On Android 10 and later this stops other apps from capturing this app's audio through
        // the playback capture API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_NONE);
        }
        initAnimation();
    }

    private void initAnimation() {
        fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
    }

    /**
     * Call once after construction. It reads the screen size, turns the resize manager's
     * parameters into a full-screen landscape window that is also shown over the lock screen, adds
     * the view, and starts loading when data exists.
     */
    public void startPopup() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
            if (size.x > size.y) {
                subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.subtitles_text));
            } else {
                subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_subtitles_text));
            }
            // The parameters belong to the resize manager, and the overrides below change that
            // same object.
            layoutParams = mResizeMoveMgr.getLayoutParam();
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Sensor landscape lets the window turn between the two landscape orientations only.
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            windowManager.addView(this, layoutParams);
            setKeepScreenOn(true);
            startLoadingAnimation();
            // Without data only the window and the loading indicator appear; no watchers are
            // registered and nothing is played.
            if (data != null) {
                /* miracast detect */
                startHDMIReceiver();
                startMediaRouterCallback();

                /* capture detect */
                if (Build.VERSION.SDK_INT >= 17) {
                    if (!ConfigurationManager.getAllowCapture(getContext())) {
                        if (!data.captureOn) {
                            // A secure SurfaceView keeps its video out of screenshots and off
                            // non-secure displays. It is enabled only when capture is allowed
                            // neither by the setting nor by the content.
                            surfaceView.setSecure(true);
                        }
                    }
                }
                // Starts the background preparation; playback itself begins later, from the
                // prepared callback.
                setContents(data);
            }
        }
    }

    /**
     * Order matters here: stopAllTimerScheduler reads the player's duration and position for the
     * "close" report, so it runs before the player is released.
     */
    public void stopPopup() {
        // The current rate is saved only when the rate feature and the save-rate option are both
        // on.
        if (ConfigurationManager.getPlayRateUse(getContext()) && ConfigurationManager.getSavePlayRate(getContext())) {
            ConfigurationManager.setPlayRate(getContext(), mCurrentPlayRate);
        }
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.removeView(this);
        }
        setKeepScreenOn(false);
        stopHDMIReceiver();
        stopMediaRouterCallback();
        stopAllTimerScheduler();
        initVariables();
        // Stops the self-rescheduling SHOW_PROGRESS loop, which would otherwise keep reading the
        // released player.
        mMediaPlayerHandler.removeMessages(SHOW_PROGRESS);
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
     * Re-applies immersive sticky flags on KitKat and later, so the system bars hide again after
     * being revealed.
     */
    public void forceFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * startTimeStr is in seconds. "90" gives a pending seek to 90000 ms, while null, blank,
     * unparsable or non-positive values play from the start, because Long.parseLong throws
     * NumberFormatException for null too.
     */
    void preparePlayBack(String playMrl, String startTimeStr) {
        long startTime = 0;

        try {
            startTime = Long.parseLong(startTimeStr);
        } catch (NumberFormatException e) {
        }

        if (startTime > 0) {
            mPlaySeek = true;
            mPlaySeekPosition = startTime * 1000;
        } else {
            mPlaySeek = false;
            mPlaySeekPosition = 0;
        }

        setPlayReady(playMrl);
    }

    /**
     * Takes seconds and stores milliseconds, so 120 becomes a limit of 120000 ms.
     */
    void setMaxTime(long time) {      // param : sec
        mUseMaxTime = true;
        mMaxTime = time * 1000;
    }

    void notUseMaxTime() {
        mUseMaxTime = false;
    }

    /**
     * Runs on the SetContentsTask thread. prepareAsync returns at once, and the result arrives
     * through mPreparedListener or mErrorListener.
     */
    void setPlayReady(String playMrl) {
        Uri uri = Uri.parse(playMrl);

        HashMap<String, String> headers = new HashMap<String, String>();
        // Custom request header sent with streaming requests for the media.
        headers.put("player", "zoneplayer");

        try {
            player.setDataSource(getContext(), uri, headers);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Letterboxes or pillarboxes the surface inside this view. For a 1920x1080 view and a 640x480
     * video (ratio 1.333), the view ratio 1.78 is larger, so the width becomes 1080*1.333=1440 and
     * the height stays 1080.
     */
    void changeSurfaceView() {
        double width = getWidth();
        double height = getHeight();

        double frameRatioOrig = (double) mVideoWidth / (double) mVideoHeight;
        double sizeRatioActual = width / height;

        // fit the surface to the video aspect ratio
        if (sizeRatioActual < frameRatioOrig) {
            // A portrait 1080x1920 view with a 16:9 video keeps width 1080 and gets height
            // 1080/1.78=607.5, which the ceil below makes 608.
            height = width / frameRatioOrig;
        } else {
            width = height * frameRatioOrig;
        }
        int newWidth = (int) Math.ceil(width);
        int newHeight = (int) Math.ceil(height);

        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        surfaceView.setLayoutParams(layoutParams);
    }

    void startLoadingAnimation() {
        if (mLoading != null) mLoading.setVisibility(View.VISIBLE);
    }

    void stopLoadingAnimation() {
        if (mLoading != null) mLoading.setVisibility(GONE);
    }

    /**
     * Unlike resumePlay it neither checks isPlaying nor changes the icon; the prepared handlers
     * call it right after preparation.
     */
    void startPlayBack() {      // just play() method
        mPlaying = true;
        mPaused = false;
        if (player != null)
            player.start();
    }

    /**
     * Only one seek may be pending: mBuffering is cleared by BUFFERING_END after onSeekComplete,
     * and requests made meanwhile are dropped.
     */
    void seekTo(long newPosition) {
        if (mBuffering) return;
        startLoadingAnimation();
        if (player != null) {
            // Targets inside the last 10 s are pulled back 10 s: with a duration of 600000, a
            // target of 595000 becomes 585000.
            if (newPosition > player.getDuration() - 10000) {
                newPosition -= 10000;
            }
            mBuffering = true;
            player.seekTo((int) newPosition);
        }
    }

    /**
     * Player state changes at once. The icon change is posted because this method is also reached
     * from timer threads and from the media session callback.
     */
    void resumePlay() {
        if (player == null) return;
        if (!player.isPlaying()) {
            mPlaying = true;
            player.start();
            mAsyncTaskHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On Marshmallow and later the animated vector morph is played, and
                        // earlier versions get the static pause icon.
                        mPlayPause.setImageResource(R.drawable.avd_morph_play_pause);
                        Drawable resource = mPlayPause.getDrawable();
                        if (resource instanceof Animatable) {
                            ((Animatable) resource).start();
                        }
                    } else {
                        mPlayPause.setImageResource(R.drawable.vector_pause);
                    }
                }
            });
        }
    }

    /**
     * Reached from DRMTimerTask's timer thread through parseDRMResponse, so the icon change is
     * posted to the handler's thread rather than done directly.
     */
    void pausePlay() {
        if (player == null) return;
        if (player.isPlaying()) {
            mPlaying = false;
            player.pause();
            mAsyncTaskHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mPlayPause.setImageResource(R.drawable.avd_morph_pause_play);
                        Drawable resource = mPlayPause.getDrawable();
                        if (resource instanceof Animatable) {
                            ((Animatable) resource).start();
                        }
                    } else {
                        mPlayPause.setImageResource(R.drawable.vector_play);
                    }
                }
            });
        }
    }

    /**
     * Only pending SHOW_OVERLAY messages are replaced. SHOW_PROGRESS then reschedules itself until
     * hideOverlay or stopPopup removes it.
     */
    void showOverlay() {
        mMediaPlayerHandler.removeMessages(SHOW_OVERLAY);
        mMediaPlayerHandler.sendEmptyMessage(SHOW_OVERLAY);
        mMediaPlayerHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * Progress ticks are removed because the seek bar they update is being hidden.
     */
    void hideOverlay() {
        mMediaPlayerHandler.removeMessages(HIDE_OVERLAY);
        mMediaPlayerHandler.sendEmptyMessage(HIDE_OVERLAY);
        mMediaPlayerHandler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * Returns the position in milliseconds for SHOW_PROGRESS to align its next tick. It returns 0
     * and changes nothing before preparation or while a seek is pending.
     */
    private int setOverlayProgress() {
        if (player == null || !isPrepared) {
            return 0;
        }
        if (mBuffering) return 0;
        int position = (int) player.getCurrentPosition();
        int duration = (int) player.getDuration();
        rangeSeekBar.setCurrentValue(position);
        if (position >= 0) currentTime.setText(Lib.millisToString(position));
        if (duration >= 0) durationTime.setText(Lib.millisToString(duration));
        return position;
    }

    /**
     * Sends a final "close" report with the current position first. That report is skipped if the
     * player never became prepared. Then every periodic task and the subtitle loop are stopped.
     */
    void stopAllTimerScheduler() {
        if (player != null) {
            long durationTime = player.getDuration();
            long currentTime = player.getCurrentPosition();
            startSingleLMSSend("close", durationTime, currentTime);
        }
        stopLMSSend();
        stopDRMSend();
        stopStudyTimer();
        stopRateTimer();
        stopDetectCaptureTimer();
        cancelScheduleSubtitle();
    }

    /**
     * Resets the playback flags and the DRM status counter, and stores a pause progress of 0 in
     * the configuration.
     */
    void initVariables() {
        mPlaying = false;
        mFinished = false;
        mPaused = false;
        drm_status = 0;

        ConfigurationManager.setPauseProgress(getContext(), 0);
    }

    /**
     * The thread pool executor keeps this task from waiting behind other AsyncTasks on the default
     * serial executor.
     */
    void setContents(ZonePlayerData data) {
        new SetContentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
    }

    /**
     * An {@link AsyncTask} set contents task.
     */
    private class SetContentsTask extends AsyncTask<ZonePlayerData, Void, Void> {
        ZonePlayerData playerData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread and clears any subtitle text left from earlier content.
            subtitlesView.setText("");
        }

        /**
         * The order matters. A downloaded copy may rewrite data.mrl before isLocalData runs, and
         * mLocalPlay must be known before subtitles load, because setSubtitlesBundles2 branches on
         * it.
         */
        @Override
        protected Void doInBackground(ZonePlayerData... params) {
            playerData = params[0];

            // applyZoneDownloadData writes to the view's data field, which is the same object that
            // startPopup passes in here.
            ZoneDownloadData downloadData = getDownloadData(playerData);
            if (downloadData != null) applyZoneDownloadData(downloadData);

            mLocalPlay = isLocalData(playerData.mrl);

            // Subtitles are loaded here, downloading them when streaming, only when the subtitle
            // preference is on.
            if (ConfigurationManager.getUseSubtitles(getContext())) {
                setSubtitlesBundles2();
            }

            mAsyncTaskHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The icon is set on the main thread: a file icon for local playback and a
                    // network icon for streaming.
                    ivMode.setImageResource(mLocalPlay ? R.drawable.ic_insert_drive_file : R.drawable.ic_cell_wifi);
                }
            });

            try {
                // On a parse failure the previous mStudyTime is kept.
                mStudyTime = Long.parseLong(playerData.studyTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            try {
                // Holds seconds at this point; setMaxTime converts it, so "120" becomes 120000 ms.
                // 0 or an unparsable value turns the limit off.
                mMaxTime = Long.parseLong(playerData.progressTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (mMaxTime > 0) {        // 기완성 시간 존재
                setMaxTime(mMaxTime);
            } else {
                notUseMaxTime();
            }

            if (ConfigurationManager.getPlayRateUse(getContext())) {
                // The stored rate is capped at mCurrentRateMax and applied later by the prepared
                // handlers; when the rate feature is off, 1.0 is used.
                mCurrentPlayRate = ConfigurationManager.getPlayRate(getContext()) > mCurrentRateMax ? mCurrentRateMax : ConfigurationManager.getPlayRate(getContext());
            } else {
                mCurrentPlayRate = 1.0f;
            }

            // Prepares the player from this background thread; playback begins only after the
            // prepared callback.
            preparePlayBack(playerData.mrl, playerData.playCurTime);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Rebuilds the subtitle list with only usable entries and renumbers them 0, 1, 2 in order. If
     * the second of three entries is unusable, the other two get IDs 0 and 1.
     */
    public void setSubtitlesBundles2() {
        ArrayList<SubtitlesData> listSubtitles = new ArrayList<SubtitlesData>();

        if (mLocalPlay) {
            int index = 0;
            // In the loop header data still means the field, because the loop variable's scope is
            // only the loop body; inside the body data is the subtitle entry.
            for (SubtitlesData data : data.arrayListSubtitles) {
                if (StringUtil.isNotBlank(data.subtitlesPath)) {
                    data.subtitlesID = index;
                    listSubtitles.add(data);
                    index++;
                }
            }
        } else {
            int index = 0;
            for (SubtitlesData data : data.arrayListSubtitles) {
                if (StringUtil.isNotBlank(data.subtitlesURL)) {
                    // Streaming subtitles are downloaded into a cache file. An entry is kept only
                    // when getSubtitlesFile returns 0, and its path is then pointed at that file.
                    final File file = mSubtitlesFileMgr.createCacheFile(getContext(), data.subtitlesURL);
                    int result = mSubtitlesFileMgr.getSubtitlesFile(data.subtitlesURL, file);
                    if (result == 0) {
                        data.subtitlesID = index;
                        data.subtitlesPath = file.getAbsolutePath();
                        listSubtitles.add(data);
                        index++;
                    }
                }
            }
        }

        // The list is replaced in place, so other holders of data see only the usable entries.
        data.arrayListSubtitles.clear();
        data.arrayListSubtitles.addAll(listSubtitles);

        // An empty list marks that there are no subtitles. Otherwise the track is set up, and
        // mExistSubtitles becomes true later through onPrepared.
        if (data.arrayListSubtitles == null || data.arrayListSubtitles.size() <= 0) {
            mExistSubtitles = false;
        } else {
            mSmiTrack.setTimeProvider(mMediaTimeProvider, data.arrayListSubtitles);
        }
    }

    boolean isLocalData(String mrl) {
        if (StringUtil.isNotBlank(mrl)) {
            // Content URIs, the local HTTP server URL built by applyZoneDownloadData and file URLs
            // count as local; a null or blank mrl counts as streaming.
            return StringUtil.startsWith(mrl, "content") || StringUtil.startsWith(mrl, "http://localhost") || StringUtil.startsWith(mrl, "file://");
        } else {
            return false;
        }
    }

    /* study timer scheduler */

    void startStudyTimer() {
        mPlaying = true;
        // A timer that already exists is left running, so repeated calls do not add more tick
        // sources; ticks begin after 1 s and repeat every second.
        if (timerTimes == null) {
            timerTimes = new Timer();
            timerTimes.schedule(new TimesTimerTask(), 1000, 1000);  // 1sec
        }
    }

    /**
     * Ends the progress timer (stops it)
     */
    void stopStudyTimer() {
        if (timerTimes != null) {
            timerTimes.cancel();
            timerTimes = null;
        }
    }

    /* LMS info send scheduler */

    /**
     * Start send LMS information in the progress timer.
     *
     * @param delay  delay seconds
     * @param period period seconds
     */
    void startLMSSend(long delay, long period) {
        // A period of 0, including the 0 that PREPARED uses when lmsTime does not parse, schedules
        // nothing.
        if (period == 0) return;
        stopLMSSend();
        timerLMS = new Timer();
        // Any period below 10 s, negative values included, is raised to 10 s, so an lmsTime of "5"
        // reports every 10 s.
        if (period < 10) {
            period = 10;
        }
        timerLMS.schedule(new LMSTimerTask2(), delay * 1000, period * 1000);  // period param is sec(초) time
    }

    /**
     * Ends the progress timer (stops it)
     */
    void stopLMSSend() {
        if (timerLMS != null) {
            timerLMS.cancel();
            timerLMS = null;
        }
    }

    /* capture detect timer scheduler */

    void startDetectCaptureTimer() {
        if (data == null) {
            return;
        }
        // The detector runs only when capture is allowed neither by the setting nor by the
        // content, and a running timer is not duplicated.
        if (!ConfigurationManager.getAllowCapture(getContext())) {
            if (!data.captureOn) {
                if (timerDetectCapture == null) {
                    timerDetectCapture = new Timer();
                    // First check after 3 s, then every 3 s.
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

    /* DRM send scheduler */

    void startDRMSend(long delay, long period) {
        if (period == 0) return;
        stopDRMSend();
        timerDRM = new Timer();
        // The same 10 s floor as the LMS timer. PREPARED passes the period as the delay as well,
        // so "60" sends the first request after 60 s and then every 60 s.
        if (period < 10) {
            period = 10;
        }
        timerDRM.schedule(new DRMTimerTask(), delay * 1000, period * 1000);  // period param is sec(초) time
    }

    void stopDRMSend() {
        if (timerDRM != null) {
            timerDRM.cancel();
            timerDRM = null;
        }
    }

    /* subtitle scheduler */

    void scheduleSubtitleListener() {
        if (!mExistSubtitles) {
            return;
        }
        // Visibility follows the preference and is posted, because onPrepared can call this method
        // off the main thread.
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
                    subtitlesView.setVisibility(GONE);
                }
            });
        }
        // Removing pending messages first keeps only one SCHEDULE_SUBTITLE loop running.
        mMediaPlayerHandler.removeMessages(SCHEDULE_SUBTITLE);
        mMediaPlayerHandler.sendEmptyMessageDelayed(SCHEDULE_SUBTITLE, 0);
    }

    /**
     * Stops the 500 ms subtitle loop; while mExistSubtitles is false this method does nothing.
     */
    void cancelScheduleSubtitle() {
        if (!mExistSubtitles) {
            return;
        }
        mMediaPlayerHandler.removeMessages(SCHEDULE_SUBTITLE);
    }

    /* LMS send */

    /**
     * Send LMS information.
     *
     * @param mode    playing mode
     * @param period  player duration (for milliseconds)
     * @param current player current position (for milliseconds)
     */
    void startSingleLMSSend(final String mode, final long period, final long current) {
        // Nothing is reported before the player has been prepared, or when there is no content
        // data.
        if (!isPrepared) return;
        if (data == null || getContext() == null) {
            return;
        }

        // A plain thread, so callers such as stopPopup are not blocked by the network retries
        // below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Converts to seconds, and for local content stores progress in the local database
                // before any network request.
                saveLMSInfoToLocalDB(period / 1000, current / 1000, mStudyTime, mMaxTime / 1000);

                if (StringUtil.isNotBlank(data.lmsURL)) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("site-id", data.siteID);
                    params.put("user-id", data.userID);
                    try {
                        if (StringUtil.isNotBlank(data.extInfo)) {
                            // The extra info is URL-encoded as EUC-KR before it goes into the
                            // request parameters.
                            params.put("ext-info", URLEncoder.encode(data.extInfo, "EUC-KR"));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    params.put("duration-time", String.valueOf(period / 1000));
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

                    boolean boolSendSuccess = false;

                    int time = 0;
                    try {
                        time = Integer.parseInt(data.lmsTime);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // An lmsTime above 30 s allows up to 5 attempts; an unparsable value becomes 0
                    // and allows a single attempt.
                    if (time > 30) {
                        for (int i = 0; i < 5; i++) {           // 시간이 30초가 넘으면 총 5회 넘을 때까지 시도
                            SimpleHttpResponse response = HttpUtil.with().get(data.lmsURL, null, params, data.cookie);
                            // A null response moves straight to the next attempt without the 1 s
                            // sleep.
                            if (response != null && response.getHttpResponseBody() != null) {
                                String str = new String(response.getHttpResponseBody());
                                // Any body containing the character "1" anywhere counts as
                                // success.
                                if (StringUtil.contains(str, "1")) {
                                    boolSendSuccess = true;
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
                    } else {
                        SimpleHttpResponse response = HttpUtil.with().get(data.lmsURL, null, params, data.cookie);
                        if (response != null && response.getHttpResponseBody() != null) {
                            String str = new String(response.getHttpResponseBody());
                            if (StringUtil.contains(str, "1")) {
                                boolSendSuccess = true;
                            }
                        }
                    }

                    // After a failed report the full report, including the bookmark list and the
                    // send time, is stored in the local database.
                    if (!boolSendSuccess) {
                        // 종료되기 전에 전송하지 못한 LMS를 DB에 저장
                        LMSDTO lmsData = new LMSDTO();
                        // -1 is passed as the ID of the new database row.
                        lmsData.setLmsID(-1);
                        lmsData.setUserID(data.userID);
                        lmsData.setCourseID(data.courseID);
                        lmsData.setLectureID(data.lectureID);
                        lmsData.setLmsURL(data.lmsURL);
                        lmsData.setLmsTime(data.lmsTime);
                        lmsData.setExtInfo(data.extInfo);
                        lmsData.setDurationTime((int) (period / 1000));
                        lmsData.setCurrentTime((int) (current / 1000));
                        lmsData.setProgressTime((int) (mMaxTime / 1000));
                        lmsData.setNormalTime(getNormalTime());
                        lmsData.setRateTime(getRateTime());
                        lmsData.setBookmarkList(makeBookmarkList());
                        lmsData.setDeviceInfo(Lib.getDeviceUUID(getContext()));
                        lmsData.setMode(mode);
                        lmsData.setSendTime(System.currentTimeMillis());
                        final int ret = LMSDBHelper.with(getContext()).insert(lmsData);

                        if (ConfigurationManager.getDebug(getContext())) {
                            mAsyncTaskHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Lib.toaster(getContext(), "LMSDBHelper.insert: " + ret);
                                }
                            });
                        }
                    }

                    // The counters are reset whether or not the send succeeded, but only on the
                    // path where an LMS URL is set.
                    mStudyTime = 0;
                    mMaxTime = 0;
                    if (data != null) {
                        data.mNormalTime = 0.0f;
                        data.mRateTime = 0.0f;
                    }
                }
            }
        }).start();
    }

    /**
     * Builds a JSON array of title and start-time objects from the bookmarks and URL-encodes it as
     * EUC-KR; it returns an empty string if that encoding is unsupported.
     */
    private String makeBookmarkList() {

        JSONArray jsonArray = new JSONArray();
        for (BookmarkData item : data.arrayListBookmark) {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("title", item.title);
                jSONObject.put("time", item.startTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jSONObject);
        }

        try {
            return URLEncoder.encode(jsonArray.toString(), "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    // zone-player 에서 학습 진행도 등 LMS 정보를 로컬 DB에 저장
    void saveLMSInfoToLocalDB(long duration, long currentTime, long studyTime, long progressTime) {
        // Only local content with a file ID, which applyZoneDownloadData sets, is saved.
        if (mLocalPlay && StringUtil.isNotBlank(data.fileID)) {
            // A current time of 150 with a duration of 600 gives 25. With a duration of 0 the
            // float division gives NaN or infinity, which the int cast turns into 0 or
            // Integer.MAX_VALUE.
            int realPercentInt = (int) (((float) currentTime / (float) duration) * 100f);
            // The progress limit is saved only when it is in use; otherwise null is passed for it.
            if (mUseMaxTime) {
                cb.saveStudyProgress(data.fileID, Long.toString(currentTime), Long.toString(studyTime), Long.toString(progressTime), realPercentInt);
            } else {
                cb.saveStudyProgress(data.fileID, Long.toString(currentTime), Long.toString(studyTime), null, realPercentInt);
            }
        }
    }

    /* miracast detect */

    void startHDMIReceiver() {
        // Registers at most once. Like the capture checks, it applies only when neither the
        // setting nor the content allows external display.
        if (hdmiReceiver != null) {
            return;
        }
        if (data == null) {
            return;
        }
        if (!ConfigurationManager.getAllowMiracast(getContext())) {
            if (!data.captureOn) {
                IntentFilter intentFilter = new IntentFilter();
                // Two HDMI plug broadcast actions are watched. A registered receiver must be
                // unregistered in stopHDMIReceiver.
                intentFilter.addAction("android.intent.action.HDMI_PLUGGED");
                intentFilter.addAction("com.sonyericsson.intent.action.HDMI_EVENT");
                hdmiReceiver = new HDMIPluggedReceiver();
                getContext().registerReceiver(hdmiReceiver, intentFilter);
            }
        }
    }

    HDMIPluggedReceiver hdmiReceiver;
    MediaRouter mMediaRouter;
    MediaRouter.SimpleCallback mMediaRouterCallback;

    /**
     * Handles the two HDMI broadcasts registered in startHDMIReceiver; when the state extra
     * reports a connection, playback pauses and the popup closes.
     */
    class HDMIPluggedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();
            if (StringUtil.equals(action, "android.intent.action.HDMI_PLUGGED") ||
                    StringUtil.equals(action, "com.sonyericsson.intent.action.HDMI_EVENT")) {
                // A "state" extra of true means a display was connected; false or a missing extra
                // is ignored.
                if (intent.getBooleanExtra("state", false)) {

                    pausePlay();
                    dialogMiracastDetect();
                }
            }
        }
    }

    /**
     * Uses the same conditions as registration, so it unregisters exactly the receiver that
     * startHDMIReceiver created.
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

    void startMediaRouterCallback() {
        // Presentation displays on media routes need API 17.
        if (android.os.Build.VERSION.SDK_INT < 17) {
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
                mMediaRouter = (MediaRouter) getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);

                if (mMediaRouter != null) {
                    // A display that is already attached is caught immediately, rather than only
                    // when the route changes.
                    MediaRouter.RouteInfo routeInfo = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
                    Display presentationDisplay = routeInfo.getPresentationDisplay();
                    if (presentationDisplay != null) {
                        pausePlay();
                        dialogMiracastDetect();
                    }
                }

                // Later changes to the presentation display trigger the same pause and shutdown.
                mMediaRouterCallback = new MediaRouter.SimpleCallback() {
                    @Override
                    public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
                        Display presentationDisplay = info.getPresentationDisplay();
                        if (presentationDisplay != null) {
                            pausePlay();
                            dialogMiracastDetect();
                        }
                    }
                };
                mMediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mMediaRouterCallback);
            }
        }
    }

    /**
     * Removes the route callback when the same conditions as in startMediaRouterCallback hold.
     */
    void stopMediaRouterCallback() {
        if (android.os.Build.VERSION.SDK_INT < 17) {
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
                if (mMediaRouter != null) {
                    mMediaRouter.removeCallback(mMediaRouterCallback);
                }
            }
        }
    }

    /**
     * A "code" of "0" pauses playback and closes the popup, showing the server's "message" when
     * present. Any other code, or no code at all, leaves playback running.
     */
    void parseDRMResponse(JSONObject json) {
        if (json == null) return;
        try {
            String stopFlag = null;

            if (json.has("code")) {
                stopFlag = json.getString("code");
            }

            String message = null;

            if (json.has("message")) {
                message = json.getString("message");
            }

            if (StringUtil.equals(stopFlag, "0")) {
                pausePlay();
                dialogDRMError(message);
            }
        } catch (JSONException e) {
            // there is no drm stop flag.
            Lib.log("drm auth response json fail: " + json.toString());
        }
    }

    /**
     * Cancels the previous toast so rapid messages replace each other instead of queueing.
     */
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
     * Steps the rate by 0.1, rounds it through Lib.formatRateString and applies it if it lies
     * between 0.5 and mCurrentRateMax. mCurrentPlayRate itself keeps the unrounded sum.
     */
    void setRateDelta(boolean isUp) {
        float rate = 1;

        if (isUp) {
            mCurrentPlayRate += 0.1f;
        } else {
            mCurrentPlayRate -= 0.1f;
        }

        rate = Float.parseFloat(Lib.formatRateString(mCurrentPlayRate));

        if (RATE_MIN <= rate && mCurrentRateMax >= rate) {
            try {
                // A failure here, including a null player, is caught and shows the speed-failure
                // toast; the stepped mCurrentPlayRate stays in place.
                PlaybackParams params = player.getPlaybackParams();
                params.setSpeed(rate);
                player.setPlaybackParams(params);
                mRate.setText("X " + String.format("%s", rate));
            } catch (Exception e) {
                e.printStackTrace();
                toast(getContext().getString(R.string.toast_speed_fail));
            }
        } else {
            // An out-of-range step is undone, so at 2.0 pressing up leaves the rate at 2.0.
            if (isUp) {
                mCurrentPlayRate -= 0.1f;
            } else {
                mCurrentPlayRate += 0.1f;
            }
        }
    }

    /**
     * Both rate buttons also show the overlay, so the new rate label stays visible.
     */
    public void onRateUp() {
        setRateDelta(true);
        showOverlay();
    }

    public void onRateDown() {
        setRateDelta(false);
        showOverlay();
    }

    void setPlaybackParams(float rate) {
        float param = rate;
        // On API 24 and later a rate above 1.0 is applied just below its value, so 1.5 is set
        // slightly under 1.5; exceptions are only printed.
        if (Build.VERSION.SDK_INT >= 24) {
            if (rate > 1.0f) {
                param -= 0.0000001f;
            }
        }
        try {
            PlaybackParams params = player.getPlaybackParams();
            params.setSpeed(param);
            player.setPlaybackParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the tick from zero delay, with one 400 ms tick source at a time.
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

    /* dialog */

    void dialogDRMError(final String message) {
        // Can be called from the DRM timer thread, so the toast is posted to the main thread
        // before the popup service is stopped.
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
        final PopupPlayerService service = new PopupPlayerService();
        service.stopService(getContext());
    }

    /**
     * Pauses, shows the external-display message and stops the popup service.
     */
    void dialogMiracastDetect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                toast(getResources().getString(R.string.dialog_message_miracast_detect));
            }
        });
        pausePlay();
        final PopupPlayerService service = new PopupPlayerService();
        service.stopService(getContext());
    }

    void dialogCaptureDetect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                toast(getResources().getString(R.string.dialog_message_detect_capture));
            }
        });
        // The detector is stopped first so that later ticks do not queue more shutdowns.
        stopDetectCaptureTimer();
        pausePlay();
        final PopupPlayerService service = new PopupPlayerService();
        service.stopService(getContext());
    }

    /**
     * Stops the reporting timers, then asks whether to replay or close.
     */
    private void dialogEndReached() {
        cancelScheduleSubtitle();
        stopLMSSend();
        stopDRMSend();
        stopStudyTimer();
        PopupDialog.with(getContext(), 0
                , 0, getResources().getString(R.string.dialog_message_end_reached), getResources().getString(R.string.replay_first)
                , getResources().getString(R.string.close), this, new PopupDialogListener() {
                    @Override
                    public void onDialog(int type, int dialog2ndClass, int button) {
                        // Replay seeks to 0, resumes and sends PREPARED, which restarts the study,
                        // rate, LMS and DRM timers and resets the seek bar range.
                        if (button == 0) {
                            initVariables();
                            startLoadingAnimation();
                            if (player != null) player.seekTo(0);
                            resumePlay();
                            mMediaPlayerHandler.sendEmptyMessage(PREPARED);
                        } else if (button == 1) {
                            if (player != null) {
                                long duration = player.getDuration();
                                long currentTime = player.getCurrentPosition();
                                startSingleLMSSend("end", duration, currentTime);
                            }
                            PopupPlayerService service = new PopupPlayerService();
                            service.stopService(getContext());
                        }
                    }

                    @Override
                    public void onCancel() {
                        PopupPlayerService service = new PopupPlayerService();
                        service.stopService(getContext());
                    }
                });
    }

    /**
     * Shows the error code with the finish message, for example "100 ..." from PREPARED_ERROR.
     */
    void dialogError(final int what) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                toast(what + " " + getResources().getString(R.string.dialog_message_error_finish));
            }
        });
    }

    /* player info */

    public void showInfo(String text, int duration) {
        // A blank text is ignored. A new call replaces any pending fade, so the last message stays
        // for its full duration in milliseconds.
        if (StringUtil.isBlank(text)) return;
        // Currently in overlay content only one TextView used but can be extended
        // to include multiple textsViews inside.
        playerInfo.setVisibility(View.VISIBLE);
        playerInfo.setText(text);
        mMediaPlayerHandler.removeMessages(FADE_OUT_INFO);
        mMediaPlayerHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
    }

    /**
     * Unlike the public version, the text stays visible until hideInfo schedules a fade.
     */
    private void showInfo(String text) {
        playerInfo.setVisibility(View.VISIBLE);
        playerInfo.setText(text);
        mMediaPlayerHandler.removeMessages(FADE_OUT_INFO);
    }

    /**
     * The delay is in milliseconds before FADE_OUT_INFO is handled.
     */
    private void hideInfo(int delay) {
        mMediaPlayerHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, delay);
    }

    private void hideInfo() {
        hideInfo(0);
    }

    private void fadeOutInfo() {
        if (playerInfo.getVisibility() == View.VISIBLE) {
            playerInfo.startAnimation(fadeOut);
            // INVISIBLE rather than GONE keeps the info view's space in the layout.
            playerInfo.setVisibility(View.INVISIBLE);
        }
    }

    /* drm, zone-download */

    ZoneDownloadData getDownloadData(ZonePlayerData pData) {
        if (pData == null) {
            return null;
        }

        // URLs that are already local skip the database lookup.
        if (StringUtil.isNotBlank(pData.mrl) && (StringUtil.startsWith(pData.mrl, "http://localhost") || StringUtil.startsWith(pData.mrl, "file://"))) {
            // 로컬
            return null;
        }

        ZoneDownloadData dto = null;
        // A download is looked up only when the site, course and lecture IDs are all set;
        // otherwise, or when nothing is found, null is returned.
        if (StringUtil.isNotBlank(pData.siteID) && StringUtil.isNotBlank(pData.courseID) && StringUtil.isNotBlank(pData.lectureID)) {
            dto = cb.getFileInfoDetail(pData.siteID, pData.courseID, pData.lectureID);
        }
        return dto;
    }

    void applyZoneDownloadData(ZoneDownloadData downloadData) {
        String tMrl;
        if (downloadData.isCert > 0) {
            tMrl = "http://localhost:" + IMGApplication.mZoneHttpDPort + downloadData.filePath;
        } else {
            tMrl = "file://" + downloadData.filePath;
        }

        data.mrl = tMrl;
        data.fileID = String.valueOf(downloadData.fileID);
    }

    /* media player handler */

    static class MediaPlayerHandler extends WeakHandler<WindowMediaPlayerView> {
        /**
         * Runs on the looper of the thread that creates the view, which is where all view updates
         * in this class end up.
         */
        MediaPlayerHandler(WindowMediaPlayerView owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            WindowMediaPlayerView mMediaPlayer = getOwner();
            if (mMediaPlayer == null) return;
            switch (msg.what) {
                // Only a hidden overlay is changed. The icon is matched to the current playing
                // state, and the rate controls appear only when the rate feature is enabled.
                case SHOW_OVERLAY:
                    if (!mMediaPlayer.mShowing) {
                        mMediaPlayer.mShowing = true;
                        if (mMediaPlayer.player != null && mMediaPlayer.player.isPlaying()) {
                            mMediaPlayer.mPlayPause.setImageResource(R.drawable.vector_pause);
                        } else {
                            mMediaPlayer.mPlayPause.setImageResource(R.drawable.vector_play);
                        }
                        mMediaPlayer.mHeader.setVisibility(VISIBLE);
                        mMediaPlayer.view_layout.setVisibility(VISIBLE);
                        if (ConfigurationManager.getPlayRateUse(mMediaPlayer.getContext())) {
                            mMediaPlayer.mPlayerControlRight.setVisibility(VISIBLE);
                        }
                        mMediaPlayer.layout_seek_bar.setVisibility(VISIBLE);
                    }
                    break;
                case SHOW_PROGRESS:
                    // Aligns the next tick to the next whole second of playback: at position 12340
                    // the next tick comes 660 ms later, and at 0 it comes after 1000 ms.
                    int pos = mMediaPlayer.setOverlayProgress();
                    msg = obtainMessage(SHOW_PROGRESS);
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    break;
                case FADE_OUT:
                    mMediaPlayer.hideOverlay();
                    break;
                // HIDE_OVERLAY clears mShowing, which onEvent uses to decide between showing and
                // hiding.
                case HIDE_OVERLAY:
                    if (mMediaPlayer.mShowing) {
                        mMediaPlayer.mHeader.setVisibility(GONE);
                        mMediaPlayer.view_layout.setVisibility(GONE);
                        if (ConfigurationManager.getPlayRateUse(mMediaPlayer.getContext())) {
                            mMediaPlayer.mPlayerControlRight.setVisibility(GONE);
                        }
                        mMediaPlayer.layout_seek_bar.setVisibility(GONE);
                        mMediaPlayer.mShowing = false;
                    }
                    break;
                case SCHEDULE_SUBTITLE:
                    // Every 500 ms the selected track index and the playback position are passed
                    // to the subtitle track. The loop keeps rescheduling until
                    // cancelScheduleSubtitle removes it.
                    if (mMediaPlayer.player != null)
                        mMediaPlayer.mSmiTrack.onTimedEvent(mMediaPlayer.data.subtitlesIndex, mMediaPlayer.player.getCurrentPosition());
                    mMediaPlayer.mMediaPlayerHandler.sendEmptyMessageDelayed(SCHEDULE_SUBTITLE, 500);
                    break;
                case FADE_OUT_INFO:
                    mMediaPlayer.fadeOutInfo();
                    break;
                // Marks the player prepared, fits the surface, starts playback and hides the
                // loading indicator.
                case PREPARED:
                    mMediaPlayer.isPrepared = true;
                    mMediaPlayer.changeSurfaceView();
                    mMediaPlayer.startPlayBack();
                    mMediaPlayer.stopLoadingAnimation();

                    // The study and rate timers start and the seek bar gets its range 0 through
                    // the duration in milliseconds.
                    if (mMediaPlayer.data != null) {
                        mMediaPlayer.startStudyTimer();
                        mMediaPlayer.startRateTimer();

                        if (mMediaPlayer.player != null) {
                            int duration = (int) mMediaPlayer.player.getDuration();
                            mMediaPlayer.rangeSeekBar.setRangeValues(0, duration);
                        }
                    }

                    /* capture or miracast detect */
                    mMediaPlayer.startDetectCaptureTimer();
                    /* lms send */
                    if (StringUtil.isNotBlank(mMediaPlayer.data.lmsURL) && StringUtil.isNotBlank(mMediaPlayer.data.lmsTime) && !StringUtil.equals(mMediaPlayer.data.lmsTime, "0")) {
                        int time = 0;
                        try {
                            time = Integer.parseInt(mMediaPlayer.data.lmsTime.trim());
                        } catch (NumberFormatException e) {
                        }
                        // The first LMS report goes out at once, with delay 0; an unparsable time
                        // leaves 0, so startLMSSend schedules nothing.
                        mMediaPlayer.startLMSSend(0, time);
                    }
                    /* drm send */
                    if (StringUtil.isNotBlank(mMediaPlayer.data.drmURL) && StringUtil.isNotBlank(mMediaPlayer.data.drmTime) && !StringUtil.equals(mMediaPlayer.data.drmTime, "0")) {
                        int time = 0;
                        try {
                            time = Integer.parseInt(mMediaPlayer.data.drmTime.trim());
                        } catch (NumberFormatException e) {
                        }
                        // The DRM period doubles as the initial delay, so the first DRM request
                        // comes one period after playback starts.
                        mMediaPlayer.startDRMSend(time, time);
                    }
                    mMediaPlayer.mRate.setText("X " + Lib.formatRateString(mMediaPlayer.mCurrentPlayRate));
                    // The stored non-default rate is applied only after playback has started.
                    if (mMediaPlayer.mCurrentPlayRate != 1.0f) {
                        try {
                            mMediaPlayer.setPlaybackParams(mMediaPlayer.mCurrentPlayRate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Same as PREPARED plus the resume seek. The seek calls the player directly, so it
                // skips seekTo's 10 s end rule and its pending-seek guard.
                case PREPARED_SEEK:
                    mMediaPlayer.isPrepared = true;
                    mMediaPlayer.changeSurfaceView();
                    mMediaPlayer.startPlayBack();
                    // Seeks after start, and the seek completion later sends BUFFERING_END.
                    if (mMediaPlayer.player != null)
                        mMediaPlayer.player.seekTo((int) mMediaPlayer.mPlaySeekPosition);
                    mMediaPlayer.stopLoadingAnimation();

                    if (mMediaPlayer.data != null) {
                        mMediaPlayer.startStudyTimer();
                        mMediaPlayer.startRateTimer();

                        if (mMediaPlayer.player != null) {
                            int duration = (int) mMediaPlayer.player.getDuration();
                            mMediaPlayer.rangeSeekBar.setRangeValues(0, duration);
                        }
                    }

                    /* capture or miracast detect */
                    mMediaPlayer.startDetectCaptureTimer();
                    /* lms send */
                    if (StringUtil.isNotBlank(mMediaPlayer.data.lmsURL) && StringUtil.isNotBlank(mMediaPlayer.data.lmsTime) && !StringUtil.equals(mMediaPlayer.data.lmsTime, "0")) {
                        int time = 0;
                        try {
                            time = Integer.parseInt(mMediaPlayer.data.lmsTime.trim());
                        } catch (NumberFormatException e) {
                        }
                        mMediaPlayer.startLMSSend(0, time);
                    }
                    /* drm send */
                    if (StringUtil.isNotBlank(mMediaPlayer.data.drmURL) && StringUtil.isNotBlank(mMediaPlayer.data.drmTime) && !StringUtil.equals(mMediaPlayer.data.drmTime, "0")) {
                        int time = 0;
                        try {
                            time = Integer.parseInt(mMediaPlayer.data.drmTime.trim());
                        } catch (NumberFormatException e) {
                        }
                        mMediaPlayer.startDRMSend(time, time);
                    }

                    mMediaPlayer.mRate.setText("X " + Lib.formatRateString(mMediaPlayer.mCurrentPlayRate));
                    if (mMediaPlayer.mCurrentPlayRate != 1.0f) {
                        try {
                            mMediaPlayer.setPlaybackParams(mMediaPlayer.mCurrentPlayRate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Allows the next seek and hides the loading indicator.
                case BUFFERING_END:
                    mMediaPlayer.mBuffering = false;
                    mMediaPlayer.stopLoadingAnimation();
                    break;
                // Shows error 100 only if playback never started.
                case PREPARED_ERROR:
                    if (!mMediaPlayer.mPlaying) {
                        mMediaPlayer.dialogError(100);
                    }
                    break;
                // Stops the playing flag so the study and rate counters stop counting, then shows
                // the end dialog.
                case END_REACHED:
                    mMediaPlayer.mPlaying = false;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mMediaPlayer.mPlayPause.setImageResource(R.drawable.avd_morph_pause_play);
                        Drawable resource = mMediaPlayer.mPlayPause.getDrawable();
                        if (resource instanceof Animatable) {
                            ((Animatable) resource).start();
                        }
                    } else {
                        mMediaPlayer.mPlayPause.setImageResource(R.drawable.vector_play);
                    }
                    mMediaPlayer.dialogEndReached();
                    break;
                default:
                    break;
            }
        }
    }

    /* timer task class */

    class TimesTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread once per second and counts one second per tick while
            // playing.
            if (mPlaying && !mFinished) {
                mStudyTime++;
            }

            // Raises the limit to the furthest position reached, so at a limit of 60000 and a
            // position of 61000 the limit becomes 61000.
            if (mUseMaxTime && !mFinished) {
                long pos = player.getCurrentPosition();
                if (pos > mMaxTime) {
                    mMaxTime = pos;
                }
            }
        }
    }

    class LMSTimerTask2 extends TimerTask {
        @Override
        public void run() {
            // Skips the tick without a player, while paused or when finished.
            if (player == null) {
                return;
            }
            if (mPaused) {
                return;
            }
            if (mFinished) {
                return;
            }
            if (getContext() == null) {
                return;
            }

            // The tick's values are converted to seconds and sent with mode "play".
            final long duration = player.getDuration();
            final long current = player.getCurrentPosition();

            if (data != null) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("site-id", data.siteID);
                params.put("user-id", data.userID);
                try {
                    if (StringUtil.isNotBlank(data.extInfo)) {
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

                // The timer was only scheduled after this same field parsed to a non-zero value in
                // PREPARED. Above 30 s up to 5 attempts are made, and at 30 s or less a single
                // request is sent.
                if (Integer.parseInt(data.lmsTime.trim()) > 30) {
                    for (int i = 0; i < 5; i++) {           // 시간이 30초가 넘으면 총 5회 넘을 때까지 시도
                        SimpleHttpResponse response = HttpUtil.with().get(data.lmsURL, null, params, data.cookie);
                        if (response != null && response.getHttpResponseBody() != null) {
                            String str = new String(response.getHttpResponseBody());
                            if (StringUtil.contains(str, "1")) {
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
                } else {
                    HttpUtil.with().get(data.lmsURL, null, params, data.cookie);
                }
            }
            // The normal and rate counters are reset after every tick, so each report carries only
            // the time since the previous tick; mStudyTime is not reset here.
            if (data != null) {
                data.mNormalTime = 0.0f;
                data.mRateTime = 0.0f;
            }
        }
    }

    /**
     * Every 3 seconds it checks whether any of the listed processes is running.
     */
    class DetectCaptureTask extends TimerTask {
        final String[] detectProcess = new String[]{"com.rsupport", "com.ahranta.android.scrd.m", "com.samsung.smartviewad", "com.samsung.smartview"};

        @Override
        public void run() {
            // Each running match posts its own pause-and-shutdown to the main thread.
            for (final String processName : detectProcess) {
                boolean isRunning = Lib.isRunningProcess(getContext(), processName);
                if (isRunning) {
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

    class DRMTimerTask extends TimerTask {
        @Override
        public void run() {
            // Stops sending once playback has finished or there is no data.
            if (data == null || mFinished) {
                return;
            }
            if (getContext() == null) {
                return;
            }
            final HashMap<String, String> params = new HashMap<String, String>();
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
            // The first request sends 0, the next 1, and so on, until initVariables resets the
            // counter.
            params.put("status", String.valueOf(drm_status++));
            // Local playback is reported as "DRM" and streaming as "STREAMING".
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
            // A null response changes nothing. A body that is not valid JSON is printed and
            // ignored.
            if (response != null && response.getHttpResponseBody() != null) {
                String ret = new String(response.getHttpResponseBody());
                if (StringUtil.isNotBlank(ret)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(ret);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    parseDRMResponse(json);
                } else {
                    // A blank body is treated as a DRM refusal: playback pauses with the generic
                    // DRM message and the popup closes.
                    dialogDRMError(null);
                }
            }
        }
    }

    class RateTimerTask extends TimerTask {
        @Override
        public void run() {
            // Counts only while playing and not paused or finished.
            if (!mPlaying || mFinished || mPaused) return;

            // Both counters grow by 0.4 s per tick regardless of mCurrentPlayRate, so 10 s of
            // playback, 25 ticks, adds 10.0 to each.
            data.mNormalTime += UNIT_RATE_TIME;
            data.mRateTime += UNIT_RATE_TIME;
        }
    }

    /**
     * Truncates to whole seconds, so 9.6 is reported as 9.
     */
    int getNormalTime() {
        return (int) data.mNormalTime;
    }

    int getRateTime() {
        return (int) data.mRateTime;
    }

    /* media time provider */

    class PlayerMediaTimeProvider implements MediaTimeProvider {
        /**
         * Bridges MultiSmiTrack and this view: it initializes the track's listeners, learns
         * whether subtitles loaded and receives each subtitle's text.
         */
        @Override
        public void scheduleUpdate(OnMediaTimeListener listener, String time, String start, String end) {
            // Without a start value the two-argument initialize is used.
            if (StringUtil.isNotBlank(start)) {
                listener.initialize(time, start, end);
            } else {
                listener.initialize(time, end);
            }
        }

        @Override
        public void scheduleUpdate(OnMediaTimeListener listener, ArrayList<SubtitlesData> listData) {
            // A null listener is ignored.
            if (listener != null) {
                listener.initialize(listData);
            }
        }

        @Override
        public void cancelNotifications(OnMediaTimeListener listener) {
        }

        /**
         * Only a result of 0 counts as success.
         */
        @Override
        public void onPrepared(int result) {
            if (result == 0) {
                mExistSubtitles = true;
            }
        }

        @Override
        public void onPrepared(int result, final ArrayList<SubtitlesData> listData) {
            // On success, subtitle scheduling starts and a positive subtitlesIndex has that track
            // selected again on the main thread.
            if (result == 0) {
                mExistSubtitles = true;

                mAsyncTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> listTitle = new ArrayList<String>();
                        for (int i = 0; i < listData.size(); i++)
                            listTitle.add(listData.get(i).subtitlesTitle);

                        if (data.subtitlesIndex > 0) {
                            mSmiTrack.refreshSubtitles(data.subtitlesIndex);
                        }
                    }
                });
                // Starts the 500 ms subtitle loop; this may run off the main thread, so
                // scheduleSubtitleListener posts its view changes.
                scheduleSubtitleListener();
            }
        }

        @Override
        public long getCurrentTimeUs(boolean duration, boolean precise) throws IllegalStateException {
            return 0;
        }

        @Override
        public void notifyAt(long l, OnMediaTimeListener listener) {

        }

        @Override
        public void onData(SmiData data) {
            // Subtitle text can contain markup, which Html.fromHtml turns into styled text.
            subtitlesView.setText(Html.fromHtml(data.getText()));
        }
    }

    /* media session callback */

    private final MediaSessionCompat.Callback mMediaSessionCallback2 = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            // Only ACTION_DOWN key events are handled; other actions and other intents go to the
            // default handling.
            if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                KeyEvent keyEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyEvent.getKeyCode()) {

                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            resumePlay();
                            return true;

                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            pausePlay();
                            return true;

                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // The play-pause key toggles based on the player's actual state.
                            if (player.isPlaying()) {
                                pausePlay();
                            } else {
                                resumePlay();
                            }
                            return true;

                        // These keys are reported as handled but do nothing, so they do not reach
                        // the default handling.
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            return true;

                        // Returning false lets unlisted keys be handled elsewhere.
                        default:
                            return false;
                    }
                }
            }
            // Intents that are not media button events, and media key events that are not
            // ACTION_DOWN, go to the default handling.
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
    };

    /* click listeners */

    final View.OnClickListener mBackListener = new OnClickListener() {
        // Opens a full-screen player with the popup's state: the position in seconds, the study
        // time, and the progress limit, or an empty string when none is in use.
        @Override
        public void onClick(View v) {
            data.playCurTime = Long.toString(player.getCurrentPosition() / 1000);
            data.studyTime = Long.toString(mStudyTime);
            if (mUseMaxTime) {
                data.progressTime = Long.toString(mMaxTime / 1000);
            } else {
                data.progressTime = "";
            }

            // Stops the popup service after the position and times have been read from the player.
            PopupPlayerService service = new PopupPlayerService();
            service.stopService(getContext());

            Intent intent;

            // Offline content always uses MediaPlayerActivity. Decoder mode 0 uses
            // MediaPlayer2Activity on Marshmallow and later, and MediaPlayerActivity before that.
            // Any other decoder mode uses ExoPlayer2Activity.
            if (data.offRatePlay) {
                MediaPlayerActivity.setContentsData(data);
                intent = new Intent(mContext, MediaPlayerActivity.class);
            } else if (ConfigurationManager.getDecoderMode(mContext) == 0) {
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

            intent.setAction(ACTION_RETURN_FROM_POPUP);
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    };

    final View.OnClickListener mFinishListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the popup by stopping its service and saves no playback state here.
            PopupPlayerService service = new PopupPlayerService();
            service.stopService(getContext());
        }
    };
}
