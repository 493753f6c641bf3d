package kr.ixtevio.lib.zoneplayer.popup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.os.Looper;
import android.os.Message;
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

/**
 * 팝업(플로팅) 비디오 플레이어 뷰입니다.
 * <p>
 * ExoPlayer를 사용하여 비디오 재생을 처리하고,
 * 드래그, 핀치 줌 등의 터치 제스처를 지원합니다.
 */
public class PopupPlayerView2 extends RelativeLayout
        implements ZonePlayerConstants, PlayerMessageKeys, PopupDragController.TouchEndListener {

    /**
     * Set as the action of the intent that popupClickListener uses to open a full-screen player
     * activity.
     */
    public static final String ACTION_RETURN_FROM_POPUP = "action_return_from_popup"; // 팝업에서 메인 액티비티로 돌아가는 액션

    /**
     * What-codes for playerHandler; PlayerHandler.handleMessage switches on them, and the playback
     * and subtitle loops repost their own codes.
     */
    private static final int MSG_HIDE_CONTROLS = 1;
    private static final int MSG_SHOW_CONTROLS = 2;
    private static final int MSG_HIDE_CONTROLS_NOW = 3;
    private static final int MSG_UPDATE_PROGRESS = 4;
    private static final int MSG_VIDEO_SIZE = 5;
    private static final int MSG_PLAYER_READY = 6;
    private static final int MSG_BUFFERING = 7;
    private static final int MSG_PLAYING = 9;
    private static final int MSG_PLAYBACK_ENDED = 12;
    private static final int MSG_SUBTITLE_SYNC = 13;

    // 재생 시간 집계 주기(ms)와 주기당 증가량(초)
    static final int RATE_TICK_PERIOD_MS = 400;
    /**
     * 0.4 s is the 400 ms period written in seconds, so the counters grow at wall-clock pace: ten
     * seconds of playback is 25 ticks and adds 10.0 to each counter.
     */
    static final float RATE_TICK_STEP = 0.4F;

    /**
     * Context given to the two-argument constructor and used to start the full-screen activity; it
     * stays null when the one-argument constructor is used.
     */
    Context appContext;

    /**
     * Turns drag and pinch touches into window moves, supplies the LayoutParams used by show(),
     * and calls onTouchEnd when a touch finishes.
     */
    PopupDragController gestureController;
    /**
     * Most recent toast from showToast, kept so it can be cancelled before the next one is shown
     * and messages do not queue up.
     */
    Toast toast;

    /**
     * Display size in pixels, refreshed by show() and onConfigurationChanged and used to pick the
     * landscape or portrait subtitle text size.
     */
    int screenWidth;
    int screenHeight;

    // 비디오 소스 정보
    PlayData contentInfo;
    /**
     * Parsed in startPlayback and used in the media error toast.
     */
    Uri mediaUri;
    int videoWidth;
    int videoHeight;
    /**
     * Seconds of actual playback, restored from playData.playedTime, incremented once per second
     * by PlaybackTickTask and zeroed after sendPlaybackLog reports it.
     */
    long playedTime;
    /**
     * When set, maxTime is the furthest position in milliseconds the user may seek to; forward
     * seeks and seek bar drags past it are pulled back to it.
     */
    boolean hasMaxTime;
    /**
     * Filled from progressTime in seconds and converted to milliseconds by setMaxTime;
     * PlaybackTickTask raises it as playback passes it, so the limit grows with real viewing.
     */
    long maxTime;

    // 자막 관련
    boolean subtitlesLoaded;
    /**
     * Set by SubtitleListener once the controller reports status 0; the subtitle sync loop is
     * started and removed only while it is true.
     */
    StrokeTextView subtitleView;

    // 재생 상태 플래그
    boolean isPlaying;
    boolean isPaused;
    boolean isDrm;
    /**
     * Makes getCurrentPosition return 0, holds startPlayback paused after its seek, and stops
     * LmsTimerTask and RateTickTask; startPlayback, resumeVideo and resetPlaybackState clear it.
     */
    boolean isReleasing;
    /**
     * True from seekToPosition until MSG_PLAYING is handled; while set, further seeks are dropped
     * and the progress loop leaves the labels alone.
     */
    boolean isSeeking;
    /**
     * Mirrors whether the top, bottom and control bars are shown, so the show and hide messages
     * act only on a real change.
     */
    boolean controlsVisible;
    /**
     * Start position in milliseconds computed by prepareWithStartTime from the seconds string in
     * playCurTime.
     */
    long startTime;

    // UI 뷰
    View topBar;
    View bottomBar;
    View controlsContainer;
    View loadingView;
    View previousButton;
    View nextButton;
    View volumeView;
    TextView rateText;

    // 팝업창 UI 뷰
    ViewGroup leftContainer;
    ViewGroup rightContainer;
    ImageView popupButton;
    ImageView lockButton;
    ImageView subtitleButton;
    ImageView playPauseButton;

    // 타임 바 UI 뷰
    StrokeTextView currentTimeText;
    StrokeTextView durationText;
    /**
     * Its values are milliseconds: MSG_PLAYER_READY sets the range 0..duration and the progress
     * loop moves the thumb to the current position.
     */
    RangeSeekBar<Integer> rangeSeekBar;

    // 비디오 플레이어
    PlaybackController player;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;

    // 설정
    int skipSeconds;

    // 디스패처
    Handler mainHandler = new Handler();
    /**
     * Each Timer runs its tasks on its own background thread, so the tasks touch the player and
     * contentInfo off the main thread. The cancel methods null these fields so the start methods
     * can create fresh timers.
     */
    Timer playbackTimer;
    Timer rateTimer;
    Timer lmsTimer;
    Timer drmTimer;
    /**
     * PlayerHandler holds the view through WeakHandler, so messages waiting in the queue do not
     * keep a released view alive.
     */
    final Handler playerHandler = new PlayerHandler(this);

    // 재생 속도
    final float MIN_SPEED = 0.5F;                      // 최소 재생 속도
    final float MAX_SPEED = 2.0F;                     // 최대 재생 속도
    /**
     * Current speed, restored from preferences in onPostExecute, changed by 0.1 steps in
     * setRateDelta and saved in release() when the preferences allow it.
     */
    float currentRate = 1.0F;            // 현재 재생 속도
    /**
     * Upper bound used both when restoring the saved rate and when stepping it; MIN_SPEED is the
     * lower bound in setRateDelta.
     */
    float maxRate = 2.0F;              // 최대 재생 속도

    // drm 상태 전송 카운터
    int statusCounter;

    /**
     * Subtitle parts: the controller that times cues, the callback object it reports to, and the
     * downloader that caches remote subtitle files before they are attached.
     */
    SmiSubtitleController subtitleManager;
    SubtitleListener subtitleListener;
    SubtitleDownloader subtitleDownloader;
    Handler uiHandler;

    // 디스플레이 동기화 미러링 감지 관련
    DownloadDatabase downloadManager;
    private AudioManager audioManager;
    /**
     * The media route callback and the HDMI receiver pause and close the popup when an external
     * display appears; a non-null field means that detector is registered.
     */
    MediaRouter mediaRouter;
    MediaRouter.SimpleCallback mediaRouteCallback;
    /**
     * Polls every three seconds for listed screen-sharing apps while capture is not allowed.
     */
    HdmiReceiver hdmiReceiver;
    Timer remoteCheckTimer;

    /**
     * contentInfo must be assigned before registerDefaults, because initViews reads its popup
     * width and height for the drag controller.
     */
    public PopupPlayerView2(Context context, PlayData content) {
        super(context);
        this.appContext = context;
        this.contentInfo = content;
        registerDefaults();
    }

    /**
     * Without content the popup size falls back to 0, appContext stays null, and show() skips
     * registration and loading.
     */
    public PopupPlayerView2(Context context) {
        super(context);
        registerDefaults();
    }

    /**
     * The subtitle helpers are built before initViews because initViews creates the player, and
     * the load path uses both.
     */
    private void registerDefaults() {

        subtitleListener = new SubtitleListener();
        subtitleManager = new SmiSubtitleController();
        subtitleDownloader = new SubtitleDownloader(getContext());
        uiHandler = new Handler();

        //UI 초기화
        initViews();
    }

    /**
     * UI 요소를 초기화하고 레이아웃을 설정합니다.
     */
    void initViews() {

        // Inflates the popup layout with this view as its parent, so every findViewById below
        // searches the inflated children.
        inflate(getContext(), R.layout.popup_player, this);

        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);

        // Passes 0 for both popup dimensions when no content was supplied.
        gestureController = new PopupDragController(this, contentInfo == null ? 0 : contentInfo.popupWidth, contentInfo == null ? 0 : contentInfo.popupHeight, this);

        topBar = findViewById(R.id.layout_top);
        bottomBar = findViewById(R.id.layout_bottom);
        popupButton = findViewById(R.id.btn_full_screen);
        lockButton = findViewById(R.id.btn_close);
        subtitleButton = findViewById(R.id.img_subtitle_mode);
        subtitleView = findViewById(R.id.txt_subtitle);
        loadingView = findViewById(R.id.progress_loading);
        previousButton = findViewById(R.id.btn_rewind);
        playPauseButton = findViewById(R.id.btn_play_pause);
        nextButton = findViewById(R.id.btn_forward);
        volumeView = findViewById(R.id.layout_rate);
        rateText = findViewById(R.id.txt_rate);

        View increaseRateBtn = findViewById(R.id.btn_rate_up);
        View decreaseRateBtn = findViewById(R.id.btn_rate_down);

        // The full-screen button hands playback back to an activity; the button stored as
        // lockButton closes the popup.
        popupButton.setOnClickListener(popupClickListener);
        lockButton.setOnClickListener(closeClickListener);

        previousButton.setOnClickListener(rewindClickListener);
        playPauseButton.setOnClickListener(playPauseClickListener);
        nextButton.setOnClickListener(forwardClickListener);

        // 속도 증가 버튼
        increaseRateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseRate();
            }
        });

        // 속도 감소 버튼
        decreaseRateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseRate();
            }
        });

        // The player gets its video surface only in surfaceCreated, so no video is drawn until the
        // view is attached and the surface exists.
        surfaceView = findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);

        controlsContainer = findViewById(R.id.layout_controls);
        currentTimeText = findViewById(R.id.txt_current_time);
        rangeSeekBar = findViewById(R.id.seek_bar);
        rangeSeekBar.setOnRangeSeekBarListener(rangeListener);
        durationText = findViewById(R.id.txt_duration);
        leftContainer = findViewById(R.id.layout_left);
        rightContainer = findViewById(R.id.layout_right);

        // Used by buildStreamInfo and reportDrmProgress, which both run on background threads.
        downloadManager = DownloadDatabase.getInstance(getContext());

        skipSeconds = PlayerPrefs.getFastSeekTime(getContext());

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // From Android 10, ALLOW_CAPTURE_BY_NONE stops other apps from capturing this app's audio
        // output.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_NONE);
        }

        // The player is created here so it exists before the surface callback; surfaceCreated
        // builds one only when this reference has been nulled.
        createPlayer();

        // The microphone is muted while the popup lives and unmuted again in release().
        audioManager.setMicrophoneMute(true);

    }

    /**
     * 전체 화면 플레이어로 돌아가는 클릭 리스너입니다.
     */
    final OnClickListener popupClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saves the resume state as second strings for the full-screen player, for example
            // position 95500 ms becomes "95". progressTime is the limit in seconds, or empty when
            // there is no limit.
            contentInfo.playCurTime = Long.toString(player.getPosition() / 1000);
            contentInfo.playedTime = Long.toString(playedTime);

            if (hasMaxTime) {
                contentInfo.progressTime = Long.toString(maxTime / 1000);
            } else {
                contentInfo.progressTime = "";
            }

            (new PopupPlayerService()).stop(getContext());

            Intent intent;
            // The popup service is stopped before the activity starts. A legacy flag picks
            // MediaPlayerActivity; otherwise player mode 0 picks MediaPlayer2Activity and any
            // other mode picks ExoPlayer2Activity, each receiving contentInfo through its static
            // setter rather than intent extras.
            if (contentInfo.useLegacyPlayer) {
                MediaPlayerActivity.setPlayData(contentInfo);
                intent = new Intent(appContext, MediaPlayerActivity.class);
            } else if (PlayerPrefs.getPlayerMode(appContext) == 0) {
                MediaPlayer2Activity.setContent(contentInfo);
                intent = new Intent(appContext, MediaPlayer2Activity.class);
            } else {
                ExoPlayer2Activity.setPlayData(contentInfo);
                intent = new Intent(appContext, ExoPlayer2Activity.class);
            }
            intent.setAction(ACTION_RETURN_FROM_POPUP);
            // A start from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, and appContext may
            // be a service or application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    };

    /**
     * Closing only stops the popup service.
     */
    final OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            (new PopupPlayerService()).stop(getContext());
        }
    };

    final RangeSeekBar.OnRangeListener rangeListener = new RangeSeekBar.OnRangeListener() {
        @Override public void onRangeChanged(RangeSeekBar rangeSeekBar, Object min, Object max) { }

        // The value is a position in milliseconds. With a limit, a drag beyond maxTime seeks to
        // maxTime and shows a toast; for example maxTime 120000 and a drag to 150000 seeks to
        // 120000.
        @Override public void onValueChanged(RangeSeekBar rangeSeekBar, Object value) {
            int position = (int) value;
            long positionMs;

            // seekToPosition has just set isSeeking, so getCurrentPosition returns without
            // updating and the time label is written directly from the dragged value.
            if (hasMaxTime) {
                positionMs = position;
                if (positionMs > maxTime) {
                    seekToPosition((int) maxTime);
                    showToast(getResources().getString(R.string.msg_progress_limit));
                } else {
                    seekToPosition(positionMs);
                    getCurrentPosition();
                    currentTimeText.setText(Logger.formatTime(positionMs));
                }
            } else {
                positionMs = position;
                seekToPosition(positionMs);
                getCurrentPosition();
                currentTimeText.setText(Logger.formatTime(positionMs));
            }
        }
    };

    final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // Rebuilds the player if release() nulled it and attaches the new surface;
            // surfaceChanged and surfaceDestroyed do nothing.
            if (player == null) {
                createPlayer();
            }
            player.setVideoSurface(surfaceHolder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        }
    };

    /**
     * 플레이어를 생성합니다.
     */
    void createPlayer() {
        // The application context is used so the player does not hold on to the popup's context.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getContext().getApplicationContext());
        player = new PlaybackController(
                getContext().getApplicationContext(), trackSelector, playerListener);
    }

    final View.OnClickListener rewindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Steps back skipSeconds and clamps at the start: position 7000 ms with a 10 s step
            // gives -3000, which becomes 0.
            long position = player.getPosition();
            position = position - (skipSeconds * 1000);
            if (position < 0) {
                position = 0;
            }

            seekToPosition(position);
        }
    };

    final View.OnClickListener forwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Forward steps are capped at maxTime when a limit exists; seekToPosition itself pulls
            // targets in the last 10 s of the media back by 10 s.
            long position = player.getPosition();
            position = position + (skipSeconds * 1000);
            if (hasMaxTime) {
                if (position > maxTime) {
                    seekToPosition((int) maxTime);
                    showToast(getResources().getString(R.string.msg_progress_limit));
                } else {
                    seekToPosition(position);
                }
            } else {
                seekToPosition(position);
            }
        }
    };

    final View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles on the player's playWhenReady rather than isPlaying, then shows the
            // controls, which restarts the progress loop.
            if (player.isPlayWhenReady()) {
                pauseVideo();
            } else {
                playVideo();
            }

            showControls();
        }
    };

    /**
     * Player callbacks arrive on the player's application thread; most work is passed on to
     * playerHandler as messages.
     */
    final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Keeps the wrapper's ready flag equal to ExoPlayer's isPlaying state.
            if (player != null) {
                player.setReady(isPlaying);
            }
        }

        @Override
        public void onVideoSizeChanged(VideoSize video) {
            // Stores the decoded frame size and notifies the handler with MSG_VIDEO_SIZE.
            videoWidth = video.width;
            videoHeight = video.height;
            playerHandler.sendEmptyMessage(MSG_VIDEO_SIZE);
        }

        @Override
        public void onPlayerStateChanged(boolean isReady, int state) {
            // Only READY transitions are forwarded to the wrapper.
            if (player != null && state == Player.STATE_READY) {
                player.onPlayerStateChanged(isReady, state);
            }

            // Ready with playWhenReady set: outside a seek this posts MSG_PLAYER_READY, which
            // starts the timers, and in every case MSG_PLAYING clears the seek flag and hides the
            // loading spinner.
            if (state == Player.STATE_READY && isReady) {
                if (!isSeeking) {
                    playerHandler.sendEmptyMessage(MSG_PLAYER_READY);
                }
                isPlaying = true;
                playerHandler.sendEmptyMessage(MSG_PLAYING);

                playPauseButton.setImageResource(R.drawable.anim_play_to_pause);
                Drawable currentDrawable = playPauseButton.getDrawable();
                if (currentDrawable instanceof Animatable) {
                    ((Animatable) currentDrawable).start();
                }
            } else if (state == Player.STATE_READY && isSeeking) {
                // A seek that completes while paused still has to clear isSeeking, or every later
                // seek would be ignored.
                playerHandler.sendEmptyMessage(MSG_PLAYING);
            } else if (state == Player.STATE_IDLE) {
                (new PopupPlayerService()).stop(getContext());
                // IDLE reached here closes the popup and reports a media error, naming the URI
                // when one was parsed.
                if (mediaUri != null) {
                    Logger.showToast(getContext(), "media error: " + mediaUri.toString(), Toast.LENGTH_LONG);
                } else {
                    Logger.showToast(getContext(), "media error");
                }
            } else if (state == Player.STATE_ENDED) {
                // The end is handled 500 ms later on the handler, which switches the icon and
                // calls onPlaybackEnded.
                playerHandler.sendEmptyMessageDelayed(MSG_PLAYBACK_ENDED, 500L);
            }
        }

        @Override
        public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
            // Copied to a local because release() may null the field.
            PlaybackController controller = player;
            if (controller != null) {
                controller.updateDuration();
            }
        }
    };

    /**
     * 레이아웃 구성 변경 시 호출됩니다.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Keeps the popup inside the new screen bounds and applies its window layout before the
        // display size is read again.
        gestureController.clampPosition();
        gestureController.updateWindow();

        // Same size probe as show(): a wider than tall display picks the landscape subtitle size.
        WindowManager window = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (window != null) {
            Point size = new Point();
            window.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
            if (screenWidth > screenHeight) {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.subtitle_text_size_landscape));
            } else {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.subtitle_text_size_portrait));
            }
        }
    }

    /**
     * 터치 이벤트를 처리합니다.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // ANDing getAction() with getActionMasked() leaves the masked action, so the pointer-index
        // bits of multi-touch events do not change which case runs.
        int actionMasked = event.getActionMasked();

        switch (event.getAction() & actionMasked) {
            case MotionEvent.ACTION_DOWN:
                gestureController.onTouchDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                gestureController.onPinchStart(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                gestureController.onPinchEnd(event);
                break;
            case MotionEvent.ACTION_MOVE:
                gestureController.onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                gestureController.onTouchUp(event);
                break;
        }

        // Consuming every event keeps the following MOVE and UP events coming to this view, so the
        // drag controller sees whole gestures.
        return true;
    }

    /**
     * 팝업 뷰를 화면에 표시합니다.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void show() {
        // Must be called once, while the view is not yet attached; addView uses the layout params
        // owned by gestureController.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point point = new Point();
            windowManager.getDefaultDisplay().getSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
            if (screenWidth > screenHeight) {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.subtitle_text_size_landscape));
            } else {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.subtitle_text_size_portrait));
            }

            // Attaches the popup as its own window, keeps the screen awake and shows the spinner
            // until MSG_PLAYING or MSG_PLAYER_READY hides it.
            windowManager.addView(this, gestureController.getLayoutParams());
            setKeepScreenOn(true);
            showLoading();

            // With no content the popup is shown empty: no detection is registered and nothing is
            // loaded.
            if (contentInfo != null) {
                // 디스플레이 동기화 미러링 감지 등록
                registerHdmiReceiver();
                registerMediaRouteCallback();

                // The surface is marked secure only when neither the preference nor the content
                // allows capture, the same condition that gates the mirroring-app poll.
                if (!PlayerPrefs.isAllowCapture(getContext()) && !contentInfo.captureOn) {
                    surfaceView.setSecure(true);
                }

                setContents(contentInfo);
            }
        }
        // Muting is applied again after the window is added.
        audioManager.setMicrophoneMute(true);
    }

    /**
     * 팝업 뷰를 화면에서 제거하고 플레이어 리소스를 해제합니다.
     */
    public void release() {
        // 재생 속도 저장
        if (PlayerPrefs.isPlayRateUse(getContext())
                && PlayerPrefs.isSavePlayRate(getContext())) {
            // The rate is kept for the next session only when both the rate feature and its save
            // preference are on.
            PlayerPrefs.setPlayRate(getContext(), currentRate);
        }

        // Removes the popup window; release() assumes show() attached it.
        WindowManager window = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (window != null) {
            window.removeView(this);
        }

        // Detection is unregistered before the session is closed.
        setKeepScreenOn(false);

        // 디스플레이 동기화 미러링 감지 해제
        unregisterHdmiReceiver();
        // closeSession must run while player is non-null, because it reads the final position and
        // duration for the CLOSE_MODE log.
        unregisterMediaRouteCallback();
        closeSession();
        // Stops the progress loop so it cannot reach the player after it is freed.
        playerHandler.removeMessages(MSG_UPDATE_PROGRESS);

        resetPlaybackState();

        // Nulling the field lets a later surfaceCreated build a new player and makes the null
        // checks elsewhere skip their work.
        if (player != null) {
            player.release();
            player = null;
        }

        // Undoes the microphone mute set in initViews and show().
        audioManager.setMicrophoneMute(false);
    }

    /**
     * Called from ContentLoadTask.doInBackground, so its downloads run off the main thread. It
     * keeps only usable tracks and numbers them 0, 1, 2… in timestamp; for example tracks A (no
     * source), B and C (both usable) give B=0 and C=1.
     */
    public void prepareSubtitles() {
        boolean isExist = false;
        ArrayList<RecordInfo> copiedList = new ArrayList<RecordInfo>();
        // For local or proxied sources (isDrm) a track is usable when it already has a file path.
        if (isDrm) {
            int i = 0;
            for (RecordInfo subtitle : contentInfo.subtitles) {
                isExist = StringUtils.hasText(subtitle.path);
                if (isExist) {
                    subtitle.timestamp = i;
                    copiedList.add(subtitle);
                    i = i + 1;
                }
            }
        } else {
            // For other sources each track with a URL is downloaded into a cache file; result 0
            // counts as success, and the file's absolute path becomes the track path.
            int count = 0;
            for (RecordInfo subtitle : contentInfo.subtitles) {
                if (StringUtils.hasText(subtitle.url)) {
                    File file = subtitleDownloader.createCacheFile(getContext(), subtitle.url);
                    int result = subtitleDownloader.download(subtitle.url, file);
                    if (result == 0) {
                        subtitle.timestamp = count;
                        subtitle.path = file.getAbsolutePath();
                        copiedList.add(subtitle);
                        count = count + 1;
                    }
                }
            }
        }

        // The list is replaced in place, so later reads of contentInfo.subtitles see only the
        // usable tracks.
        contentInfo.subtitles.clear();
        contentInfo.subtitles.addAll(copiedList);

        // With at least one kept track, subtitleManager is attached with subtitleListener as its
        // callback; otherwise subtitles stay marked unloaded and no sync loop starts.
        if (contentInfo.subtitles != null && contentInfo.subtitles.size() > 0) {
            subtitleManager.attachWithTracks(subtitleListener, contentInfo.subtitles);
        } else {
            subtitlesLoaded = false;
        }
    }

    /**
     * 백그라운드에서 콘텐츠 정보를 로드하고 재생을 시작하는 비동기 태스크입니다.
     */
    @SuppressLint("StaticFieldLeak")
    private class ContentLoadTask extends AsyncTask<PlayData, Void, Void> {
        /**
         * Stored in doInBackground so onPostExecute can read the same content on the main thread.
         */
        PlayData playData;

        @Override
        @SuppressLint("WrongThread")
        protected Void doInBackground(PlayData... contents) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Every call to setContents in this class passes contentInfo, so playData is the same
            // object and the URL rewritten by applyStreamUrl is what playData.mrl returns later.
            playData = contents[0];

            // Resolve stream URL
            ContentInfo streamInfo = buildStreamInfo(playData);
            // A null result means the URL is already local or no downloaded record matched, and
            // mrl stays as given.
            if (streamInfo != null) {
                applyStreamUrl(streamInfo);
            }

            // Reflect isDrm for subtitles
            isDrm = isRemoteUrl(playData.mrl);

            // Subtitles are prepared only when the user preference enables them; the network
            // downloads happen here in the background.
            if (PlayerPrefs.isUseSubtitles(getContext())) {
                prepareSubtitles();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute already runs on the main thread; the icon change is queued behind it
            // through mainHandler.
            super.onPostExecute(result);

            // Reflect subtitles button
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    subtitleButton.setImageResource(isDrm ? R.drawable.ic_subtitle_drm : R.drawable.ic_subtitle_streaming);
                }
            });

            // Restore played time
            try {
                // A missing or non-numeric value throws NumberFormatException, which is only
                // printed, so playedTime keeps its previous value.
                playedTime = Long.parseLong(playData.playedTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Set limit time
            try {
                // progressTime is in seconds; "300" gives setMaxTime(300) and a 300000 ms limit,
                // while 0 clears the limit.
                maxTime = Long.parseLong(playData.progressTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Validate limit time
            if (maxTime > 0) {
                setMaxTime(maxTime);
            } else {
                clearMaxTime();
            }

            // A saved rate above maxRate is capped, for example 2.5 becomes 2.0; with the rate
            // feature off, playback runs at 1.0.
            if (PlayerPrefs.isPlayRateUse(getContext())) {
                currentRate = PlayerPrefs.getPlayRate(getContext());
                if (currentRate > maxRate) {
                    currentRate = maxRate;
                } else {
                    currentRate = PlayerPrefs.getPlayRate(getContext());
                }
            } else {
                currentRate = 1.0F;
            }

            String streamUrl = playData.mrl;
            // playCurTime is the resume position in seconds.
            prepareWithStartTime(streamUrl, playData.playCurTime);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears text left over from a previous load before the background work starts.
            subtitleView.setText("");
        }
    }

    void applyStreamUrl(ContentInfo streamInfo) {
        String protocol;
        if (streamInfo.flag > 0) {
            protocol = "http://localhost:" + ZonePlayerApplication.drmVersion + streamInfo.checksum;
        } else {
            protocol = "file://" + streamInfo.checksum;
        }
        contentInfo.mrl = protocol;
        contentInfo.contentStatus = String.valueOf(streamInfo.status);
    }

    /**
     * 재생 위치를 특정 시간으로 이동합니다.
     * @param timeMs 이동 대상 위치 (밀리초 단위)
     */
    void seekToPosition(long timeMs) {
        // Only one seek at a time: requests made before MSG_PLAYING clears isSeeking are dropped.
        if (isSeeking) {
            return;
        }

        showLoading();
        if (player == null) {
            return;
        }

        long position = timeMs;
        // Targets inside the last 10 s are pulled back by 10 s; with duration 600000 ms, a target
        // of 595000 becomes 585000.
        if (position > player.getDuration() - 10000) {
            position -= 10000;
        }

        isSeeking = true;
        player.seekTo(position);
    }

    @SuppressLint("SetTextI18n")
    void startPlayback(String url, long position) {
        // Builds a progressive source over DefaultDataSource, which serves file, content and HTTP
        // URIs, with an HTTP factory that sends a "zoneplayer" user agent.
        mediaUri = Uri.parse(url);

        DefaultDataSource.Factory contentDataSource =
                new DefaultDataSource.Factory(getContext().getApplicationContext(),
                        new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(getContext().getApplicationContext(),
                                "zoneplayer")));

        ProgressiveMediaSource mediaSource =
                new ProgressiveMediaSource.Factory(contentDataSource)
                        .createMediaSource(MediaItem.fromUri(mediaUri));
        if (player == null) {
            return;
        }

        player.prepare(mediaSource);

        // The rate label is set before playback so it matches the restored rate even when that
        // rate is 1.0.
        rateText.setText("X " + Logger.formatRate(currentRate));

        // Set playback speed
        if (currentRate != 1) {
            try {
                setPlaybackParams(currentRate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A saved position seeks first and then plays, unless isReleasing holds the popup paused
        // on that frame with the play icon shown.
        if (position > 0) {
            player.seekTo(position);
            if (!isReleasing) {
                player.setPlayWhenReady(true);
            } else {
                hideLoading();

                playPauseButton.setImageResource(R.drawable.anim_pause_to_play);
                Drawable currentDrawable = playPauseButton.getDrawable();
                if (currentDrawable instanceof Animatable) {
                    ((Animatable) currentDrawable).start();
                }
            }
        } else {
            player.setPlayWhenReady(true);
        }

        // Cleared at the end, so one load consumes the paused-resume request.
        isReleasing = false;
    }

    /**
     * Converts a seconds string to a start position in milliseconds: "95" gives 95000, while null,
     * non-numeric or non-positive values give 0.
     */
    void prepareWithStartTime(String url, String playTime) {
        long timestamp = 0;
        try {
            timestamp = Long.parseLong(playTime);
        } catch (NumberFormatException e) {
            // ignored
        }

        if (timestamp > 0) {
            startTime = timestamp * 1000;
        } else {
            startTime = 0;
        }

        startPlayback(url, startTime);
    }

    /**
     * Stops subtitle sync and the LMS, DRM and played-seconds timers, sends the END_MODE log, and
     * asks whether to replay or close; the rate timer keeps running.
     */
    void onPlaybackEnded() {
        removeHideMessage();
        cancelLmsTimer();
        cancelDrmTimer();
        cancelPlaybackTimer();

        if (player != null) {
            sendPlaybackLog(END_MODE, player.getDuration(), player.getPosition());
        }

        // The dialog is shown over this view. Button data 0 replays from 0 by running the whole
        // load again through setContents; data 1 or cancelling stops the popup service.
        PopupView.show(getContext(), 0, 0,
                getResources().getString(R.string.dialog_play_end_title),
                getResources().getString(R.string.dialog_replay),
                getResources().getString(R.string.dialog_close),
                this,
                new PopupListener() {
                    @Override
                    public void onCancel() {
                        (new PopupPlayerService()).stop(getContext());
                    }

                    @Override
                    public void onButtonClick(int id, int tag, int data) {
                        if (data == 0) {
                            resetPlaybackState();
                            if (contentInfo != null) {
                                contentInfo.playCurTime = "0";
                                setContents(contentInfo);
                            }
                        } else if (data == 1) {
                            (new PopupPlayerService()).stop(getContext());
                        }
                    }
                });
    }

    /**
     * 재생 기록을 전송하고, 전송에 실패하면 로컬 DB에 저장합니다.
     */
    void sendPlaybackLog(final String mode, final long duration, final long position) {
        // Sends one report in a new thread because it does network and database work; the duration
        // and position are captured when the call is made.
        if (contentInfo == null || getContext() == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Local progress is written first, in seconds, whether or not an LMS URL exists.
                reportDrmProgress(duration / 1000, position / 1000, playedTime, maxTime / 1000);

                // Without an LMS URL the thread returns here, before the counters at the end are
                // reset.
                if (!StringUtils.hasText(contentInfo.lmsUrl)) {
                    return;
                }

                HashMap<String, String> params = new HashMap<>();
                params.put("site-id", contentInfo.siteId);
                params.put("user-id", contentInfo.userId);
                try {
                    if (StringUtils.hasText(contentInfo.extInfo)) {
                        params.put("ext-info", URLEncoder.encode(contentInfo.extInfo, "EUC-KR"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // All times go out in whole seconds; normal-time and rate-time are the float
                // counters truncated to int.
                params.put("duration-time", String.valueOf(duration / 1000));
                params.put("play-cur-time", String.valueOf(position / 1000));
                params.put("progress-time", String.valueOf(maxTime / 1000));
                params.put("normal-time", String.valueOf(getNormalTime()));
                params.put("rate-time", String.valueOf(getRateTime()));
                params.put("device-info", Logger.getDeviceInfo(getContext()));
                params.put("mode", mode);

                if (PlayerPrefs.isDebug(getContext())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.showToast(getContext(), "SingleLMSSend: lecture-id: " + contentInfo.lectureId + " / current: " + position, Toast.LENGTH_LONG);
                        }
                    });
                }

                // An unparseable lmsTime becomes 0, which takes the single-attempt path below.
                int updateInterval;
                try {
                    updateInterval = Integer.parseInt(contentInfo.lmsTime);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    updateInterval = 0;
                }

                boolean sent = false;
                // A reply counts as sent when its body contains "1". With intervals over 30 s
                // there are up to five attempts, and a one-second sleep follows only a reply that
                // has a body and lacks "1".
                if (updateInterval > 30) {
                    // 실패 시 1초 후 최대 5번까지 다시 요청
                    for (int i = 0; i < 5; i++) {
                        HttpResponseData response = HttpClient.getInstance().request(contentInfo.lmsUrl, null, params, contentInfo.cookie);

                        if (response != null && response.getBody() != null) {
                            if (StringUtils.containsText(new String(response.getBody()), "1")) {
                                sent = true;
                                break;
                            }

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // At 30 s or less there is one attempt, and its failure is handled only by the
                    // database fallback below.
                    HttpResponseData response = HttpClient.getInstance().request(contentInfo.lmsUrl, null, params, contentInfo.cookie);
                    if (response != null && response.getBody() != null
                            && StringUtils.containsText(new String(response.getBody()), "1")) {
                        sent = true;
                    }
                }

                // An unsent report is stored with id -1 and the current time together with the
                // bookmark JSON, carrying the same values as the request.
                if (!sent) {
                    // 전송하지 못한 기록은 나중에 다시 보내도록 저장
                    LmsData lmsData = new LmsData();
                    lmsData.setLmsId(-1);
                    lmsData.setUserId(contentInfo.userId);
                    lmsData.setCourseId(contentInfo.courseId);
                    lmsData.setLectureId(contentInfo.lectureId);
                    lmsData.setLmsUrl(contentInfo.lmsUrl);
                    lmsData.setLmsTime(contentInfo.lmsTime);
                    lmsData.setExtInfo(contentInfo.extInfo);
                    lmsData.setDurationTime((int) (duration / 1000));
                    lmsData.setCurrentTime((int) (position / 1000));
                    lmsData.setProgressTime((int) (maxTime / 1000));
                    lmsData.setNormalTime(getNormalTime());
                    lmsData.setRateTime(getRateTime());
                    lmsData.setBookmarkList(buildSubtitleJson());
                    lmsData.setDeviceInfo(Logger.getDeviceInfo(getContext()));
                    lmsData.setMode(mode);
                    lmsData.setSendTime(System.currentTimeMillis());

                    final int insertResult = LmsDatabase.getInstance(getContext()).insert(lmsData);
                    if (PlayerPrefs.isDebug(getContext())) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.showToast(getContext(), "LMSDBHelper.insert: " + insertResult);
                            }
                        });
                    }
                }

                // Resets the counters after reporting, so the next report starts counting from
                // zero.
                playedTime = 0;
                maxTime = 0;
                if (contentInfo != null) {
                    contentInfo.normalTime = 0;
                    contentInfo.rateTime = 0;
                }
            }
        }).start();
    }

    /**
     * 비디오 재생을 시작합니다.
     */
    void playVideo() {
        // No-op when the player is missing or already set to play, so repeated calls do not repeat
        // the icon animation.
        if (player == null || player.isPlayWhenReady()) {
            return;
        }

        isPlaying = true;
        player.setPlayWhenReady(true);

        // The icon change is posted because playVideo can be reached off the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                playPauseButton.setImageResource(R.drawable.anim_play_to_pause);
                Drawable currentDrawable = playPauseButton.getDrawable();
                if (currentDrawable instanceof Animatable) {
                    ((Animatable) currentDrawable).start();
                }
            }
        });
    }

    /**
     * 비디오 재생을 일시정지합니다.
     */
    void pauseVideo() {
        // No-op when already paused. Timer threads call this through handleDrmResponse,
        // showErrorMessage and the HDMI paths, so the icon change is posted to mainHandler.
        if (player == null || !player.isPlayWhenReady()) {
            return;
        }

        isPlaying = false;
        player.setPlayWhenReady(false);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                playPauseButton.setImageResource(R.drawable.anim_pause_to_play);
                Drawable currentDrawable = playPauseButton.getDrawable();
                if (currentDrawable instanceof Animatable) {
                    ((Animatable) currentDrawable).start();
                }
            }
        });
    }

    /**
     * 재생을 재개합니다.
     */
    void resumeVideo() {
        // Unlike playVideo, this sets the flags and plays without checking the current state or
        // animating the icon.
        isPlaying = true;
        isReleasing = false;

        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * 플레이어 컨트롤바를 표시합니다.
     */
    void showControls() {
        // Removing a pending show first leaves one show message in the queue; the progress message
        // starts the once-a-second label updates.
        playerHandler.removeMessages(MSG_SHOW_CONTROLS);
        playerHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
        playerHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * 플레이어 컨트롤 바를 숨깁니다.
     */
    void hideControls() {
        // Hiding removes the progress loop, so the labels stop updating while the bars are gone.
        playerHandler.removeMessages(MSG_HIDE_CONTROLS_NOW);
        playerHandler.sendEmptyMessage(MSG_HIDE_CONTROLS_NOW);
        playerHandler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    /**
     * Returns the position in milliseconds and updates the seek bar and labels; while seeking,
     * releasing or without a player it returns 0 and leaves the UI as it was.
     */
    private int getCurrentPosition() {
        if (player == null || isSeeking) {
            return 0;
        }

        if (isReleasing) {
            return 0;
        }

        // The int casts hold positions up to about 24 days in milliseconds.
        int position = (int) player.getPosition();
        int duration = (int) player.getDuration();

        rangeSeekBar.setCurrentValue(position);

        if (position >= 0)
            currentTimeText.setText(Logger.formatTime(position));

        // Negative values, as reported before the duration is known, leave the labels unchanged.
        if (duration >= 0)
            durationText.setText(Logger.formatTime(duration));

        return position;
    }

    /**
     * Runs on the looper of the thread that built playerHandler, where the view was constructed,
     * so its cases may touch views directly.
     */
    static class PlayerHandler extends WeakHandler<PopupPlayerView2> {

        PlayerHandler(PopupPlayerView2 owner) {
            super(owner);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            PopupPlayerView2 playerView = getReferent();

            switch (msg.what) {
                // First ready state of a play: hides the spinner, starts played-seconds and rate
                // timers, and sizes the seek bar to the duration in milliseconds.
                case MSG_PLAYER_READY:
                    playerView.hideLoading();

                    if (playerView.contentInfo != null) {
                        playerView.startPlaybackTimer();
                        playerView.startRateTimer();

                        if (playerView.player != null) {
                            final int duration = (int) playerView.player.getDuration();
                            playerView.rangeSeekBar.setRangeValues(0, duration);
                        }
                    }

                    // The mirroring-app poll starts here so it runs only once playback has
                    // started.
                    playerView.startRemoteAppCheck();

                    // The LMS timer starts only with a URL and a non-"0" interval; it fires at
                    // once, then every lmsTime seconds, and an unparseable interval leaves it 0 so
                    // startLmsTimer does nothing.
                    if (StringUtils.hasText(playerView.contentInfo.lmsUrl)
                            && StringUtils.hasText(playerView.contentInfo.lmsTime)
                            && !StringUtils.equalsTrimmed(playerView.contentInfo.lmsTime, "0")) {
                        int interval = 0;
                        try {
                            interval = Integer.parseInt(playerView.contentInfo.lmsTime.trim());
                        } catch (NumberFormatException ignored) {
                            // ignored
                        }

                        playerView.startLmsTimer(0, interval);
                    }

                    // The DRM timer's first run waits one full period; for example "60" gives its
                    // first request after 60 s and then one every 60 s.
                    if (StringUtils.hasText(playerView.contentInfo.drmUrl)
                            && StringUtils.hasText(playerView.contentInfo.drmTime)
                            && !StringUtils.equalsTrimmed(playerView.contentInfo.drmTime, "0")) {
                        int interval = 0;
                        try {
                            interval = Integer.parseInt(playerView.contentInfo.drmTime.trim());
                        } catch (NumberFormatException ignored) {
                        }

                        playerView.startDrmTimer(interval, interval);
                    }
                    break;

                case MSG_BUFFERING:
                    if (!playerView.isPlaying) {
                        playerView.showBufferingPercent(100);
                    }
                    break;

                // Marks the end of any seek, so the next seekToPosition call is accepted.
                case MSG_PLAYING:
                    playerView.isSeeking = false;
                    playerView.hideLoading();
                    break;

                case MSG_UPDATE_PROGRESS:
                    int position = playerView.getCurrentPosition();
                    Message timeout = obtainMessage(MSG_UPDATE_PROGRESS);
                    // Reposts itself so the next tick lands on the next whole second of playback.
                    // For example, position 3250 ms gives a 750 ms delay, so the label next
                    // updates at 4000. While seeking or with no player the position is 0, so the
                    // delay is a full 1000 ms. The loop runs until hideControls or release
                    // removes it.
                    sendMessageDelayed(timeout, (1000 - (position % 1000)));
                    break;

                case MSG_HIDE_CONTROLS:
                    playerView.hideControls();
                    break;

                // Shows the bars only when hidden and picks a static pause or play icon from
                // playWhenReady; the rate panel appears only when the rate feature is on.
                case MSG_SHOW_CONTROLS:
                    if (!playerView.controlsVisible) {
                        playerView.controlsVisible = true;

                        if (playerView.player != null && playerView.player.isPlayWhenReady()) {
                            playerView.playPauseButton.setImageResource(R.drawable.ic_pause);
                        } else {
                            playerView.playPauseButton.setImageResource(R.drawable.ic_play);
                        }

                        playerView.topBar.setVisibility(VISIBLE);
                        playerView.bottomBar.setVisibility(VISIBLE);
                        if (PlayerPrefs.isPlayRateUse(playerView.getContext())) {
                            playerView.volumeView.setVisibility(VISIBLE);
                        }
                        playerView.controlsContainer.setVisibility(VISIBLE);
                    }
                    break;

                // Hides the same views that MSG_SHOW_CONTROLS shows, including the rate panel only
                // when the rate feature is on.
                case MSG_HIDE_CONTROLS_NOW:
                    if (playerView.controlsVisible) {
                        playerView.topBar.setVisibility(GONE);
                        playerView.bottomBar.setVisibility(GONE);
                        if (PlayerPrefs.isPlayRateUse(playerView.getContext())) {
                            playerView.volumeView.setVisibility(GONE);
                        }
                        playerView.controlsContainer.setVisibility(GONE);
                        playerView.controlsVisible = false;
                    }
                    break;

                // Switches to the play icon before the end-of-play dialog opens.
                case MSG_PLAYBACK_ENDED:
                    playerView.isPlaying = false;
                    playerView.playPauseButton.setImageResource(R.drawable.anim_pause_to_play);
                    Drawable currentDrawable = playerView.playPauseButton.getDrawable();
                    if (currentDrawable instanceof Animatable) {
                        ((Animatable) currentDrawable).start();
                    }

                    playerView.onPlaybackEnded();
                    break;

                // Every 500 ms this passes the selected track index and the current position to
                // the subtitle controller. It reposts itself even without a player, until
                // removeHideMessage removes it.
                case MSG_SUBTITLE_SYNC:
                    PlaybackController controller = playerView.player;
                    if (controller != null) {
                        playerView.subtitleManager.onTrackChanged(
                                playerView.contentInfo.subtitleIndex,
                                controller.getPosition());
                    }

                    playerView.playerHandler.sendEmptyMessageDelayed(MSG_SUBTITLE_SYNC, 500L);
                    break;
            }
        }
    }

    /**
     * Creates the one-second played-seconds timer only once per session; isPlaying is set here as
     * well because ticks count only while it is true.
     */
    void startPlaybackTimer() {
        isPlaying = true;

        if (playbackTimer == null) {
            playbackTimer = new Timer();
            playbackTimer.schedule(new PlaybackTickTask(), 1000, 1000);
        }
    }

    /**
     * The doubled negation means the poll runs only when neither the preference nor the content
     * allows capture, the same rule as the secure surface in show().
     */
    void startRemoteAppCheck() {
        if (contentInfo == null) {
            return;
        }

        if ((!PlayerPrefs.isAllowCapture(getContext()) && !contentInfo.captureOn) == false) {
            return;
        }

        // The first check runs 3 s after start and then every 3 s until cancelRemoteCheck.
        if (remoteCheckTimer == null) {
            remoteCheckTimer = new Timer();
            remoteCheckTimer.schedule(new RemoteAppCheckTask(), 3000, 3000);
        }
    }

    /**
     * Registers once per popup, and only when neither the Miracast preference nor the content
     * allows external output.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    void registerMediaRouteCallback() {
        if (mediaRouter != null && mediaRouteCallback != null) {
            return;
        }

        if (contentInfo == null) {
            return;
        }

        if ((!PlayerPrefs.isAllowMiracast(getContext()) && !contentInfo.captureOn) == false) {
            return;
        }

        mediaRouter = (MediaRouter) getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
        if (mediaRouter != null) {
            // A live-video route that already has a presentation display closes the popup at once;
            // the callback below handles displays that appear later.
            MediaRouter.RouteInfo info = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
            if (info.getPresentationDisplay() != null) {
                pauseVideo();
                onHdmiConnected();
            }
        }

        mediaRouteCallback = new MediaRouter.SimpleCallback() {
            @Override
            public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
                if (info.getPresentationDisplay() != null) {
                    pauseVideo();
                    onHdmiConnected();
                }
            }
        };

        // The callback watches live-video routes and pauses and closes when any route gains a
        // presentation display.
        mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mediaRouteCallback);
    }

    /**
     * Skipped when already registered, when there is no content, or when the Miracast preference
     * or content allows external output.
     */
    void registerHdmiReceiver() {
        if (hdmiReceiver != null) {
            return;
        }

        if (contentInfo == null) {
            return;
        }

        if ((!PlayerPrefs.isAllowMiracast(getContext()) && !contentInfo.captureOn) == false) {
            return;
        }

        // Listens for the standard HDMI plug broadcast and one vendor-specific HDMI event.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HDMI_PLUGGED");
        intentFilter.addAction("com.sonyericsson.intent.action.HDMI_EVENT");
        hdmiReceiver = new HdmiReceiver();

        // The flags overload exists from API 26; RECEIVER_EXPORTED lets broadcasts sent by the
        // system or other apps reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().registerReceiver(hdmiReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            getContext().registerReceiver(hdmiReceiver, intentFilter);
        }
    }

    /**
     * Both arguments are in seconds. A period of 0 means reporting is off; periods under 10 are
     * raised to 10, so lmsTime "5" reports every 10 s.
     */
    void startLmsTimer(long firstDelaySec, long periodSec) {
        if (periodSec == 0) {
            return;
        }

        cancelLmsTimer();
        lmsTimer = new Timer();

        if (periodSec < 10) {
            periodSec = 10;
        }

        // periodSec is reassigned above, so it is not effectively final and the anonymous runnable
        // cannot capture it; the value is carried in DelayedRunnable.periodSec instead.
        final long interval = periodSec;
        DelayedRunnable delayedRunnable = new DelayedRunnable() {
            @Override
            public void run() {
                LmsTimerTask timerTask = new LmsTimerTask();

                lmsTimer.schedule(timerTask, firstDelaySec * 1000, this.periodSec * 1000);
            }
        };

        delayedRunnable.periodSec = interval;
        // Posted to the main looper; each run of the task reads the position and duration at its
        // own time.
        new Handler(Looper.getMainLooper()).post(delayedRunnable);
    }

    /**
     * Replaces any running DRM timer; like the LMS timer, periods under 10 s are raised to 10 s.
     */
    void startDrmTimer(long firstDelaySec, long periodSec) {
        if (periodSec == 0) {
            return;
        }

        cancelDrmTimer();
        drmTimer = new Timer();

        if (periodSec < 10) {
            periodSec = 10;
        }

        drmTimer.schedule(new DrmTimerTask(), firstDelaySec * 1000, periodSec * 1000);
    }

    /**
     * Cancelling first means each MSG_PLAYER_READY restarts the 400 ms tick from scratch instead
     * of adding a second timer.
     */
    void startRateTimer() {
        cancelRateTimer();

        if (rateTimer == null) {
            rateTimer = new Timer();
            rateTimer.schedule(new RateTickTask(), 0, RATE_TICK_PERIOD_MS);
        }
    }

    void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached from DrmTimerTask, so the toast goes through uiHandler; an empty message falls back
     * to the DRM authentication failure text. Then playback pauses and the popup service stops.
     */
    void showErrorMessage(final String message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.hasText(message)) {
                    showToast(message);
                } else {
                    showToast(getResources().getString(R.string.msg_drm_auth_failed));
                }
            }
        });

        pauseVideo();
        (new PopupPlayerService()).stop(getContext());
    }

    void hideLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    /**
     * Removes the subtitle sync loop, but only when subtitles were loaded, because that loop is
     * started only in that case.
     */
    void removeHideMessage() {
        if (subtitlesLoaded) {
            playerHandler.removeMessages(MSG_SUBTITLE_SYNC);
        }
    }

    /**
     * maxTime keeps its old value; only the flag turns the limit off.
     */
    void clearMaxTime() {
        // clear maximum playable time in milliseconds
        hasMaxTime = false;
    }

    void setMaxTime(long timeSeconds) {
        // set maximum playable time in milliseconds
        hasMaxTime = true;
        // Converts seconds to milliseconds: 300 gives 300000.
        maxTime = timeSeconds * 1000;
    }

    /**
     * 팝업 컨텐츠를 설정하고 재생을 준비합니다.
     *
     * @param content 비디오 컨텐츠 정보
     */
    void setContents(PlayData content) {
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of waiting on
        // the default serial executor; callers invoke it from the main thread.
        new ContentLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, content);
    }

    /**
     * Sends the CLOSE_MODE report with the player's last position, then cancels the LMS, DRM,
     * played-seconds, rate and mirroring-poll timers and the subtitle sync.
     */
    void closeSession() {
        if (player != null) {
            sendPlaybackLog(CLOSE_MODE, player.getDuration(), player.getPosition());
        }

        cancelLmsTimer();
        cancelDrmTimer();
        cancelPlaybackTimer();
        cancelRateTimer();
        cancelRemoteCheck();
        removeHideMessage();
    }

    /**
     * Serialises contentInfo.bookmarks as a JSON array of {"title": name, "time": url} and
     * URL-encodes it as EUC-KR; for example one bookmark named "Intro" with url "120" gives
     * [{"title":"Intro","time":"120"}] before encoding.
     */
    private String buildSubtitleJson() {
        JSONArray jsonArray = new JSONArray();
        for (PlaylistItem subtitle : contentInfo.bookmarks) {
            JSONObject object = new JSONObject();
            try {
                object.put("title", subtitle.name);
                object.put("time", subtitle.url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonArray.put(object);
        }

        // If the encoding fails, an empty string is stored in the fallback record.
        try {
            return URLEncoder.encode(jsonArray.toString(), "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    boolean isRemoteUrl(String url) {
        return StringUtils.hasText(url)
                && (StringUtils.startsWithText(url, ContentResolver.SCHEME_CONTENT)
                || StringUtils.startsWithText(url, "http://localhost")
                || StringUtils.startsWithText(url, "file://"));
    }

    @TargetApi(Build.VERSION_CODES.M)
    void setPlaybackParams(float rate) {
        try {
            // Rates above 1 are lowered by 1e-7 before use, so 1.5 is passed as 1.4999999; rates
            // of 1 or below pass unchanged.
            float rateValue = rate > 1.0f ? rate - 0.0000001f : rate;
            PlaybackParameters params =
                    new PlaybackParameters(rateValue);
            // Exceptions are printed and not rethrown, so the catch blocks in startPlayback and
            // setRateDelta never see them.
            player.addListener(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @TargetApi(Build.VERSION_CODES.M)
    void setRateDelta(boolean isSpeeding) {

        // Steps by 0.1 and rounds through Logger.formatRate for the range check and label; only
        // currentRate keeps the unrounded float.
        if (isSpeeding) {
            currentRate = currentRate + 0.1f;
        } else {
            currentRate = currentRate - 0.1f;
        }

        float rate = Float.parseFloat(Logger.formatRate(currentRate));

        // Out-of-range steps are undone: at 2.0, stepping up gives 2.1, which exceeds maxRate, so
        // currentRate returns to 2.0 and nothing changes.
        if (MIN_SPEED <= rate && maxRate >= rate) {
            try {

                setPlaybackParams(rate);
                rateText.setText(String.format("X %s", rate));
            } catch (Exception e) {
                e.printStackTrace();
                showToast(getContext().getString(R.string.msg_rate_change_failed));
            }
        } else {
            if (isSpeeding) {
                currentRate = currentRate - 0.1f;
            } else {
                currentRate = currentRate + 0.1f;
            }
        }
    }

    /**
     * Each rate button also shows the controls, so the rate panel stays on screen while it is
     * being used.
     */
    public void decreaseRate() {
        setRateDelta(false);
        showControls();
    }

    public void increaseRate() {
        setRateDelta(true);
        showControls();
    }

    /**
     * Called by gestureController when a touch finishes; a tap toggles the bars.
     */
    @Override
    public void onTouchEnd(MotionEvent e, int action, int x, int y) {
        if (!controlsVisible) {
            showControls();
        } else {
            hideControls();
        }
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so each cancel nulls the field and
     * the start methods create a new timer.
     */
    void cancelPlaybackTimer() {
        if (playbackTimer != null) {
            playbackTimer.cancel();
            playbackTimer = null;
        }
    }

    void cancelLmsTimer() {
        if (lmsTimer != null) {
            lmsTimer.cancel();
            lmsTimer = null;
        }
    }

    void cancelDrmTimer() {
        if (drmTimer != null) {
            drmTimer.cancel();
            drmTimer = null;
        }
    }

    void cancelRemoteCheck() {
        if (remoteCheckTimer != null) {
            remoteCheckTimer.cancel();
            remoteCheckTimer = null;
        }
    }

    /**
     * Uses the same gate as registration plus a receiver check, so it unregisters only a receiver
     * that registerHdmiReceiver actually registered.
     */
    void unregisterHdmiReceiver() {
        if (contentInfo == null) {
            return;
        }

        if ((!PlayerPrefs.isAllowMiracast(getContext()) && !contentInfo.captureOn && hdmiReceiver != null) == false) {
            return;
        }

        getContext().unregisterReceiver(hdmiReceiver);
        hdmiReceiver = null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    void unregisterMediaRouteCallback() {
        if (mediaRouter == null || mediaRouteCallback == null) {
            return;
        }

        if (contentInfo == null) {
            return;
        }

        // Uses the same Miracast and content gate as registration before removing the callback.
        if ((!PlayerPrefs.isAllowMiracast(getContext()) && !contentInfo.captureOn && mediaRouter != null
        ) == false) {
            return;
        }

        mediaRouter.removeCallback(mediaRouteCallback);
    }

    /**
     * Must run on the main thread; background callers reach it through uiHandler or mainHandler.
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
     * 재생 상태를 초기화합니다.
     */
    void resetPlaybackState() {
        // Clears the flags, the DRM status counter that DrmTimerTask sends, and the pause-progress
        // preference.
        isPlaying = false;
        isPaused = false;
        isReleasing = false;
        statusCounter = 0;
        PlayerPrefs.setPauseProgress(getContext(), 0);
    }

    /**
     * 자막 표시 여부를 갱신하고 자막 동기화를 시작합니다.
     */
    void showControlsMessage() {
        // Runs only after subtitles loaded; visibility follows the subtitle preference, and the
        // sync loop is restarted at once so only one loop remains queued.
        if (subtitlesLoaded) {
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
     * 버퍼링 사용률을 표시합니다.
     */
    void showBufferingPercent(final int percent) {
        // Builds the text from the percentage and the buffering string, posted so it can be called
        // off the main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(percent + " " + getResources().getString(R.string.msg_buffering));
            }
        });
    }

    /**
     * HDMI 연결됨을 알립니다.
     */
    void onHdmiConnected() {
        // The callers pause first, so the pauseVideo here is a no-op in those paths; then the
        // popup service stops.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(getResources().getString(R.string.msg_external_display_connected));
            }
        });

        pauseVideo();
        (new PopupPlayerService()).stop(getContext());
    }

    /**
     * Cancels the poll first so the next tick does not report the same app again.
     */
    void onRemoteAppError() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(getResources().getString(R.string.msg_mirroring_app_detected));
            }
        });

        cancelRemoteCheck();
        pauseVideo();
        (new PopupPlayerService()).stop(getContext());
    }

    /**
     * 콘텐츠 정보에서 비디오 정보를 반환합니다.
     */
    ContentInfo buildStreamInfo(PlayData playData) {
        // Returns null for missing data, for URLs that are already local or proxied, and when any
        // of site, course or lecture id is empty; otherwise it looks up the downloaded record,
        // which may itself be null.
        if (playData == null) {
            return null;
        }

        if (StringUtils.hasText(playData.mrl)
                && (StringUtils.startsWithText(playData.mrl, "http://localhost") || StringUtils.startsWithText(playData.mrl, "file://"))
        ) {
            return null;
        }

        if (!StringUtils.hasText(playData.siteId) || !StringUtils.hasText(playData.courseId)
                || !StringUtils.hasText(playData.lectureId)) {
            return null;
        }

        return downloadManager.findContentInfo(playData.siteId, playData.courseId, playData.lectureId);
    }

    /**
     * Truncates the accumulated float seconds, so 12.8 becomes 12.
     */
    int getRateTime() {
        return (int) contentInfo.rateTime;
    }

    void cancelRateTimer() {
        if (rateTimer != null) {
            rateTimer.cancel();
            rateTimer = null;
        }
    }

    int getNormalTime() {
        return (int) contentInfo.normalTime;
    }

    /**
     * A server code of "0" pauses playback and closes the popup with the server's message; other
     * codes do nothing, and malformed JSON is only logged.
     */
    void handleDrmResponse(JSONObject response) {
        if (response == null) {
            return;
        }

        try {
            String resultCode = response.has("code") ? response.getString("code") : null;
            String resultMessage = response.has("message") ? response.getString("message") : null;

            if (StringUtils.equalsTrimmed(resultCode, "0")) {
                pauseVideo();
                showErrorMessage(resultMessage);
            }
        } catch (JSONException e) {
            Logger.log("drm auth response json fail: " + response.toString());
        }
    }

    /**
     * Writes progress only for local or proxied sources that have a content status to update; all
     * times are in seconds.
     */
    void reportDrmProgress(long duration, long currentPosition, long playedTime, long maxTime) {
        if (!isDrm || !StringUtils.hasText(contentInfo.contentStatus)) {
            return;
        }

        // The percentage is the position over the duration: 300 s of 1200 s gives 25. A zero
        // duration makes the float division infinite or NaN, which the cast turns into
        // Integer.MAX_VALUE or 0.
        int percent = (int) (((float) currentPosition / duration) * 100);
        // The limit is written only when one is active; otherwise null is passed.
        if (hasMaxTime) {
            downloadManager.updateProgress(contentInfo.contentStatus, Long.toString(currentPosition), Long.toString(playedTime), Long.toString(maxTime), percent);
        } else {
            downloadManager.updateProgress(contentInfo.contentStatus, Long.toString(currentPosition), Long.toString(playedTime), null, percent);
        }
    }

    //================================================================================
    // Subtitles
    //================================================================================

    class SubtitleListener implements SubtitleController {

        /**
         * Status 0 marks subtitles as loaded; other statuses leave the flag unchanged.
         */
        @Override
        public void notifyLoadResult(int status) {
            if (status == 0) {
                subtitlesLoaded = true;
            }
        }

        @Override
        public void setListenerWithTracks(Listener subtitleListener, ArrayList<RecordInfo> trackList) {
            if (subtitleListener != null) {
                subtitleListener.loadTracks(trackList);
            }
        }

        @Override
        public void showTrackList(int status, final ArrayList<RecordInfo> trackList) {
            // On success, a saved track index above 0 is reselected on the main thread, and
            // showControlsMessage starts the sync loop.
            if (status == 0) {
                subtitlesLoaded = true;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> names = new ArrayList<String>();
                        for(int i = 0; i < trackList.size(); i++) {
                            names.add(trackList.get(i).name);
                        }

                        if (contentInfo.subtitleIndex > 0) {
                            subtitleManager.seekToTrack(contentInfo.subtitleIndex);
                        }
                    }
                });

                showControlsMessage();
            }
        }

        @Override
        public void startTiming(long subtitleId, Listener subtitleListener) {

        }

        @Override
        public long getPosition(boolean haveStartTimestamp, boolean haveEndTimestamp)
                throws IllegalStateException {
            return 0;
        }

        @Override
        public void showSubtitle(Cue cue) {
            // Cue text is rendered as HTML, so the markup inside subtitle cues is shown as
            // formatted text.
            subtitleView.setText(Html.fromHtml(cue.getText()));
        }

        @Override
        public void removeListener(Listener subtitleListener) {

        }

        @Override
        public void attachSource(Listener subtitleListener, String mimeType, String localPath, String remotePath) {
            // A local file is preferred; without one, the track is loaded from its remote URI.
            if (StringUtils.hasText(localPath)) {
                subtitleListener.loadFile(mimeType, localPath, remotePath);
            } else {
                subtitleListener.loadFileFromUri(mimeType, remotePath);
            }
        }
    }

    //================================================================================
    // Subtitles End
    //================================================================================

    //================================================================================
    // Timers
    //================================================================================

    class PlaybackTickTask extends TimerTask {
        /**
         * Runs every second on the timer thread: adds one second to playedTime while playing and,
         * with a limit active, moves maxTime up to the current position, so 125000 ms played past
         * a 120000 ms limit makes the limit 125000.
         */
        @Override
        public void run() {
            if (isPlaying && !isPaused) {
                playedTime = playedTime + 1;
            }

            if (hasMaxTime && !isPaused) {
                long position = player.getPosition();
                if (position > maxTime) {
                    maxTime = position;
                }
            }
        }
    }

    /**
     * Carries the LMS period into the runnable that schedules LmsTimerTask.
     */
    abstract static class DelayedRunnable implements Runnable {
        long periodSec;
    }

    /**
     * Sends a PLAY_MODE report with the same parameters as sendPlaybackLog, storing the last
     * sampled position and duration in its fields.
     */
    class LmsTimerTask extends TimerTask {
        public long durationMs;
        public long positionMs;

        @Override
        public void run() {

            // Skips the tick when there is no player, while releasing or paused, or when the view
            // has no context.
            if (player == null || isReleasing || isPaused || getContext() == null) {
                return;
            }
            positionMs = player.getPosition();
            durationMs = player.getDuration();

            if (contentInfo != null) {
                String result = "0";
                int countLimit = 5;
                HttpResponseData response = null;

                HashMap<String, String> params = new HashMap<>();
                params.put("site-id", contentInfo.siteId);
                params.put("user-id", contentInfo.userId);
                try {
                    // ext-info is URL-encoded as EUC-KR
                    if (StringUtils.hasText(contentInfo.extInfo)) {
                        params.put("ext-info", URLEncoder.encode(contentInfo.extInfo, "EUC-KR"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.put("duration-time", String.valueOf(durationMs / 1000));
                params.put("play-cur-time", String.valueOf(positionMs / 1000));
                params.put("progress-time", String.valueOf(maxTime / 1000));
                params.put("normal-time", String.valueOf(getNormalTime()));
                params.put("rate-time", String.valueOf(getRateTime()));
                params.put("device-info", Logger.getDeviceInfo(getContext()));
                params.put("mode", PLAY_MODE);

                if (PlayerPrefs.isDebug(getContext())) {
                    final long currentPos = positionMs;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.showToast(getContext(), "LMSTimerTask: lecture-id: " + contentInfo.lectureId + " / current: " +  currentPos, Toast.LENGTH_LONG);
                        }
                    });
                }

                // Retry only when the report interval is longer than 30 seconds
                int updateInterval = Integer.parseInt(contentInfo.lmsTime.trim());
                // With intervals over 30 s there are up to five tries, one second apart after each
                // reply that has a body and lacks "1"; unlike sendPlaybackLog, a failed report is
                // not saved.
                if (updateInterval > 30) {
                    // When a request fails (less than 5 times) again after 1 second later.
                    for (int i = 0; i < countLimit; i++) {
                        response = HttpClient.getInstance().request(contentInfo.lmsUrl, null, params, contentInfo.cookie);

                        if (response != null && response.getBody() != null) {
                            result = new String(response.getBody());

                            if (StringUtils.containsText(result, "1")) {
                                break;
                            }

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // When a request fails, It is ignored.
                    response = HttpClient.getInstance().request(contentInfo.lmsUrl, null, params, contentInfo.cookie);
                }
            }

            // The normal and rate counters are zeroed after every tick, sent or not, so each
            // report carries only the time since the previous one; playedTime and maxTime are
            // kept.
            if (contentInfo != null) {
                contentInfo.normalTime = 0;
                contentInfo.rateTime = 0;
            }
        }
    }

    class DrmTimerTask extends TimerTask {

        @Override
        public void run() {
            // Skips the tick without content, while paused, or when the view has no context.
            if (contentInfo == null || isPaused || getContext() == null) {
                return;
            }

            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("site-id", contentInfo.siteId);
            params.put("user-id", contentInfo.userId);
            try {
                // ext-info is URL-encoded as EUC-KR
                if (StringUtils.hasText(contentInfo.extInfo)) {
                    params.put("ext-info", URLEncoder.encode(contentInfo.extInfo, "EUC-KR"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("device-info", Logger.getDeviceInfo(getContext()));
            // Sends the counter and then increments it, so successive requests carry 0, 1, 2…;
            // resetPlaybackState sets it back to 0.
            params.put("status", String.valueOf(statusCounter++));
            // The mode tells the server whether the source is local or proxied (DRM) or anything
            // else (STREAMING).
            params.put("mode", isDrm ? "DRM" : "STREAMING");

            HttpResponseData response = HttpClient.getInstance().request(contentInfo.drmUrl, null, params, contentInfo.cookie);

            if (PlayerPrefs.isDebug(getContext())) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.showToast(getContext(), params.toString());
                    }
                });

                Logger.log("DRMTimerTask: " + params.toString());
            }

            // No response does nothing. A non-empty body is parsed as JSON and passed to
            // handleDrmResponse, and unparseable JSON is ignored. An empty body counts as an
            // authentication failure and closes the popup.
            if (response != null && response.getBody() != null) {
                String content = new String(response.getBody());

                if (StringUtils.hasText(content)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (jsonObject == null) {
                        return;
                    }

                    handleDrmResponse(jsonObject);
                    return;
                }

                showErrorMessage(null);
            }
        }
    }

    /**
     * Adds the same step to both counters whatever currentRate is, only while playing, not paused
     * and not releasing.
     */
    class RateTickTask extends TimerTask {
        @Override
        public void run() {
            if (isPlaying && !isPaused && !isReleasing) {

                contentInfo.normalTime = contentInfo.normalTime + RATE_TICK_STEP;
                contentInfo.rateTime = contentInfo.rateTime + RATE_TICK_STEP;
            }
        }
    }

    class RemoteAppCheckTask extends TimerTask {
        /**
         * Package names of screen-sharing apps; an installed one stops playback whenever capture
         * is not allowed.
         */
        final String[] packageNames = {
                "com.rsupport",
                "com.ahranta.android.scrd.m",
                "com.samsung.smartviewad",
                "com.samsung.smartview"
        };

        @Override
        public void run() {
            // Every installed match posts its own pause-and-close to the main thread; later posts
            // find the poll already cancelled and the player already paused.
            for (String packageName : packageNames) {
                if (Logger.isPackageInstalled(getContext(), packageName)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pauseVideo();
                            onRemoteAppError();
                        }
                    });
                }
            }
        }
    }

    //================================================================================
    // Timers End
    //================================================================================

    //================================================================================
    // Receivers
    //================================================================================

    class HdmiReceiver extends BroadcastReceiver {

        /**
         * Acts only on the two registered actions with a true "state" extra, meaning a display was
         * connected; disconnect events are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            boolean rootling = StringUtils.equalsTrimmed(action, "android.intent.action.HDMI_PLUGGED")
                    || StringUtils.equalsTrimmed(action, "com.sonyericsson.intent.action.HDMI_EVENT");
            if (rootling && intent.getBooleanExtra("state", false)) {
                pauseVideo();
                onHdmiConnected();
            }
        }
    }

    //================================================================================
    // Receivers End
    //================================================================================
}
