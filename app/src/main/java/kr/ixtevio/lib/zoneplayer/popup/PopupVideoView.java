/*
 * Shows a video player as a full-screen overlay window and drives an Android MediaPlayer on a
 * SurfaceView inside it. setupWindow adds the view through WindowManager, registers the
 * external-display watchers, and calls setContents. setContents runs PrepareTask off the main
 * thread to resolve a downloaded copy, load subtitles, read saved progress and call prepareAsync.
 * MediaPlayer callbacks post messages to PlayerHandler, which starts playback and the Timer tasks
 * that count watch time, report progress to the LMS and DRM URLs, and scan for screen-sharing
 * packages. Those timer threads and the main thread share the playing/paused flags, playedSeconds,
 * maxTimeSeconds and playInfo's time counters. stopPopupService undoes the setup in order and
 * releases the player.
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
import android.media.MediaPlayer;
import android.media.MediaRouter;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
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
import kr.ixtevio.lib.zoneplayer.data.PlaylistItem;
import kr.ixtevio.lib.zoneplayer.data.RecordInfo;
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

import static kr.ixtevio.lib.zoneplayer.util.StringUtils.containsText;
import static kr.ixtevio.lib.zoneplayer.util.StringUtils.equalsTrimmed;
import static kr.ixtevio.lib.zoneplayer.util.StringUtils.hasText;
import static kr.ixtevio.lib.zoneplayer.util.StringUtils.isBlank;
import static kr.ixtevio.lib.zoneplayer.util.StringUtils.startsWithText;

/**
 * The class is also the TouchEndListener of the PopupDragController it builds in initViews, so a
 * finished drag or tap comes back through onTouchEnd.
 */
public class PopupVideoView extends RelativeLayout
        implements ZonePlayerConstants, PlayerMessageKeys, PopupDragController.TouchEndListener {

    // 팝업 플레이어에서 전체 화면 플레이어로 돌아갈 때 사용하는 인텐트 액션입니다.
    public static final String ACTION_RETURN_FROM_POPUP = "action_return_from_popup";

    // ── 플레이어 핸들러 메시지 식별자 ─────────────────────────────────────
    private static final int MSG_REMOVE_PLAYER_MESSAGES = 1;
    /**
     * These values are the Message.what codes that PlayerHandler switches on. MSG_HIDE_MESSAGE
     * hides the message text view rather than the controls, and MSG_VIDEO_SIZE is received but
     * does nothing.
     */
    private static final int MSG_SHOW_CONTROLS = 2;
    private static final int MSG_HIDE_CONTROLS = 3;
    private static final int MSG_UPDATE_PROGRESS = 4;
    private static final int MSG_VIDEO_SIZE = 5;
    private static final int MSG_PREPARED = 6;
    private static final int MSG_PERCENT_TOAST = 7;
    private static final int MSG_HIDE_MESSAGE = 8;
    private static final int MSG_SEEK_COMPLETE = 9;
    private static final int MSG_PREPARED_RESUME = 10;
    private static final int MSG_COMPLETION = 12;
    private static final int MSG_SUBTITLE_SYNC = 13;

    // ── 터치 제스처 감지 임계값 ───────────────────────────────────────────
    private static final int LARGE_TOUCH_DISTANCE = 80;
    /**
     * Pixel threshold for the brightness and volume gestures. A gesture starts only if the touch
     * began more than 40 px from the top and bottom edges and the finger has moved more than 40 px
     * vertically.
     */
    private static final int TOUCH_MIN_DISTANCE = 40;
    /**
     * RateTimerTask runs every 400 ms and adds RATE_STEP (0.4) to the counters on each run, so
     * they grow by about one unit per second of playback. For example, 10 runs over 4 seconds add
     * 4.0.
     */
    static final int RATE_TIMER_PERIOD_MS = 400;
    static final float RATE_STEP = 0.4f;

    // ── 미디어 플레이어 ──────────────────────────────────────────────────
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    MediaPlayer mediaPlayer;

    // ── 자막 ─────────────────────────────────────────────────────────────
    StrokeTextView subtitleView;

    // ── 팝업 드래그 컨트롤러 ─────────────────────────────────────────────
    PopupDragController windowController;
    /**
     * Screen size in pixels, filled by setupWindow and onConfigurationChanged. The gesture code
     * uses it to split the screen into left and right halves and to size the overlays, so it stays
     * 0 until setupWindow has run.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Set to true by SubtitleListener once the controller reports a successful load.
     * updateSubtitleVisibility and cancelSubtitleSync do nothing while it is false.
     */
    boolean subtitlesReady;

    // ── 비디오 크기 정보 ─────────────────────────────────────────────────
    int videoWidth;
    /**
     * Filled by videoSizeListener and read by fitVideoSurface when playback is prepared, so the
     * surface takes the aspect ratio reported most recently before that point.
     */
    int videoHeight;

    // ── 알림 메시지 ──────────────────────────────────────────────────────
    Toast toast;

    // ── 컨트롤 오버레이 뷰 ───────────────────────────────────────────────
    View topControls;
    /**
     * Set in PrepareTask by isLocalSource after applyContentInfo may have rewritten the URL, so
     * content, localhost and file URLs all count. It also decides how loadSubtitles finds files
     * and which mode string DrmTimerTask sends.
     */
    boolean drmMode; // 소스가 로컬(DRM 다운로드) 파일이면 true
    View bottomControls;

    // ── 타이머 ───────────────────────────────────────────────────────────
    Timer rateTimer;


    // ── 터치 이벤트 처리 ─────────────────────────────────────────────────
    private float touchStartX;
    private float touchStartY;

    ImageView drmIcon;
    private boolean adjustingVolume;
    private boolean adjustingBrightness;
    /**
     * Volume and brightness as they were when the current gesture began. Brightness is on a 0 to
     * 255 scale, and each move computes the new value from these starting values rather than
     * adding increments.
     */
    private int startVolume;
    private float startBrightness;
    private AudioManager audioManager;
    private WindowManager.LayoutParams windowParams;
    /**
     * Skip length in seconds, read from preferences. The rewind and forward listeners multiply it
     * by 1000 to get milliseconds.
     */
    int seekIntervalSec;
    View extraRow;
    TextView rateText;
    View seekRow;
    RangeSeekBar<Integer> seekBar;
    StrokeTextView currentTimeText;
    StrokeTextView durationText;
    ViewGroup brightnessOverlay;
    ViewGroup volumeOverlay;
    DownloadDatabase downloadManager;
    Timer positionTimer;
    Timer lmsTimer;
    /**
     * Sent as the "status" parameter and increased after each DRM check request. resetSessionState
     * puts it back to 0.
     */
    int statusCounter;
    /**
     * playing gates the playedSeconds and rate counters. seeking is set by seekTo and cleared on
     * MSG_SEEK_COMPLETE; while it is true, progress updates return 0 and further seeks are
     * ignored. timersPaused and playbackPaused make the timer tasks skip their work.
     */
    boolean playing;
    boolean seeking;
    boolean timersPaused;
    boolean playbackPaused;
    boolean controlsVisible;

    /**
     * Bounds for setRateDelta. PrepareTask also caps a saved rate at maxPlayRate, so a stored 3.0
     * starts at 2.0.
     */
    final float minPlayRate = 0.5f;
    final float defaultMaxPlayRate = 2.0f;
    float playRate = 1.0f;
    float maxPlayRate = 2.0f;
    // ── 핸들러 및 리스너 ─────────────────────────────────────────────────
    Handler mainHandler = new Handler();
    /**
     * Receives every MSG_ code. Because it is a static WeakHandler subclass, it gets the view
     * through getReferent on each message instead of holding an implicit outer reference.
     */
    final Handler playerHandler = new PlayerHandler(this);

    SubtitleListener subtitleListener = new SubtitleListener();
    SmiSubtitleController subtitleController = new SmiSubtitleController();
    /**
     * Java runs field initializers after the super(context) call, so getContext already returns
     * the constructor's context here.
     */
    SubtitleDownloader subtitleDownloader = new SubtitleDownloader(getContext());
    /**
     * A second handler on the same looper as mainHandler. The toast helpers post through it.
     */
    Handler uiHandler = new Handler();

    // 기존(전체화면) 플레이어로 돌아가는 버튼 리스너
    final View.OnClickListener returnToPlayerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // resumeTime and maxTime are converted from milliseconds to whole seconds. For
            // example, a position of 83,450 ms becomes "83", and a maxTimeSeconds of 300,000
            // becomes "300". playedTime is already counted in seconds by PositionTimerTask.
            playInfo.resumeTime = Long.toString(mediaPlayer.getCurrentPosition() / 1000);
            playInfo.playedTime = Long.toString(playedSeconds);
            if (hasMaxTime) {
                playInfo.maxTime = Long.toString(maxTimeSeconds / 1000);
            } else {
                playInfo.maxTime = "";
            }

            // 팝업 서비스 종료 후 이전 플레이어 액티비티로 복귀
            new PopupPlayerService().stop(getContext());

            // legacyMode 확인 → 플레이어 타입 분기
            Intent returnIntent;
            // Activities whose playInfo is legacy go back to MediaPlayerActivity. Otherwise player
            // mode 0 selects MediaPlayer2Activity and any other mode selects ExoPlayer2Activity.
            // The static setter hands over the updated playInfo before the intent is started.
            if (playInfo.legacyMode) {
                MediaPlayerActivity.setPlayData(playInfo);
                returnIntent = new Intent(appContext, MediaPlayerActivity.class);
            } else {
                if (PlayerPrefs.getPlayerMode(appContext) == 0) {
                    MediaPlayer2Activity.setContent(playInfo);
                    returnIntent = new Intent(appContext, MediaPlayer2Activity.class);
                } else {
                    ExoPlayer2Activity.setPlayData(playInfo);
                    returnIntent = new Intent(appContext, ExoPlayer2Activity.class);
                }
            }

            // 진행률을 가져가며 이어보기 복귀
            returnIntent.setAction(ACTION_RETURN_FROM_POPUP);
            // The activity is started from a non-activity context, which Android allows only when
            // FLAG_ACTIVITY_NEW_TASK is set.
            returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(returnIntent);
        }
    };

    // 팝업 서비스 종료 버튼 리스너
    final View.OnClickListener stopPopupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new PopupPlayerService().stop(getContext());
        }
    };

    // 최대 시청 시간 제한 사용 여부
    boolean hasMaxTime;
    // 이어보기 플래그 - 이어볼 위치가 있을 때 true
    boolean resumeRequested;

    // 현재까지 실제로 재생한 시간 (초 단위)
    long playedSeconds;
    // 이어보기 시작 위치 (밀리초 단위)
    long maxTimeMillis;
    long maxTimeSeconds;
    // 재생 데이터 정보 객체
    PlayData playInfo;
    boolean playerReady;

    // SeekBar 이벤트 리스너
    final RangeSeekBar.OnRangeListener seekBarListener = new RangeSeekBar.OnRangeListener() {
        @Override
        public void onRangeChanged(RangeSeekBar rangeSeekBar, Object o, Object o1) {
        }

        @Override
        public void onRangeSeek(RangeSeekBar rangeSeekBar, Object o) {
            // The seek bar range is set to 0 to duration in milliseconds, so s is in milliseconds.
            // It is compared with maxTimeSeconds, which also holds milliseconds. For example, with
            // a limit of 120,000, dragging to 150,000 seeks to 120,000 and shows the limit toast.
            int s = (int) o;
            if (hasMaxTime) {
                // 최대 학습 허용 시간을 넘어서지 않도록 탐색 위치 제한
                if (s > maxTimeSeconds) {
                    seekTo((int) maxTimeSeconds);
                    showToast(getResources().getString(R.string.MSG_LIMIT_REACHED));
                } else {
                    seekTo((long) s);
                    updatePlaybackProgress();
                    currentTimeText.setText(Logger.formatTime((long) s));
                }
            } else {
                // 최대시간 제한 비활성화일 때는 바로 탐색
                seekTo((long) s);
                updatePlaybackProgress();
                currentTimeText.setText(Logger.formatTime((long) s));
            }
        }
    };

    // SurfaceView 콜백 - 서피스 생성/변경/파괴 이벤트 처리
    final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // The player is created again here if stopPopupService nulled it. The display and all
            // listeners are attached only in this callback, so they are in place once the surface
            // exists.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        }
    };

    // 설정된 탐색 간격만큼 뒤로 이동 버튼 클릭 리스너
    final View.OnClickListener rewindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Positions are in milliseconds. With a 10-second interval, 25,000 becomes 15,000, and
            // 5,000 would become -5,000, so it is clamped to 0.
            int pos = mediaPlayer.getCurrentPosition();
            pos -= seekIntervalSec * 1000;
            if (pos < 0) {
                pos = 0;
            }
            seekTo(pos);
        }
    };

    // 설정된 탐색 간격만큼 앞으로 이동 버튼 클릭 리스너
    final View.OnClickListener forwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The target in milliseconds is compared with maxTimeSeconds, which holds
            // milliseconds. For example, at 50,000 with a 10-second step and a 55,000 limit, the
            // target 60,000 is over the limit, so the player seeks to 55,000 and shows a toast.
            int pos = mediaPlayer.getCurrentPosition();
            pos += seekIntervalSec * 1000;
            if (hasMaxTime) {
                long currentTimeMillis = (long) pos;
                // 최대 학습 허용 시간을 넘어서지 않도록 탐색 위치 제한
                if (currentTimeMillis > maxTimeSeconds) {
                    seekTo((int) maxTimeSeconds);
                    showToast(getResources().getString(R.string.MSG_LIMIT_REACHED));
                } else {
                    seekTo((long) pos);
                }
            } else {
                // 최대시간 제한 비활성화일 때는 바로 탐색
                seekTo((long) pos);
            }

        }
    };

    // 일시정지/재생 버튼 클릭 리스너
    final View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The choice follows the player's own isPlaying state, not the playing flag.
            // showControls afterwards shows the controls and restarts the progress updates.
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
            showControls();
        }
    };
    ImageView playPauseIcon;
    View forwardButtonView;
    View rewindButton;

    // 이어보기 여부에 따라 적절한 준비완료 메시지 전송
    final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            playPauseIcon.setImageResource(R.drawable.pause_icon);

            // A resume waits 1000 ms before MSG_PREPARED_RESUME, which seeks to the saved
            // position. A fresh start waits 500 ms before MSG_PREPARED.
            if (resumeRequested) {
                // 이어보기: 지연 후 이전 위치로 탐색
                playerHandler.sendEmptyMessageDelayed(MSG_PREPARED_RESUME, 1000);
            } else {
                // 처음부터 재생: 일정 시간 후 UI 초기화
                playerHandler.sendEmptyMessageDelayed(MSG_PREPARED, 500);
            }
        }
    };

    // 탐색 완료 리스너 - 핸들러에 메시지 전송
    final MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Seek completion is forwarded to the handler so that seeking is cleared and the
            // indicator hidden on the handler's thread.
            playerHandler.sendEmptyMessage(MSG_SEEK_COMPLETE);
        }
    };

    // 오류 리스너 - 서비스 종료 및 오류 메시지 표시
    final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // 팝업 서비스 종료 및 오류 메시지 표시
            new PopupPlayerService().stop(getContext());
            Logger.showDebugToast(getContext(), "네트워크 환경이 원할하지 않습니다. 네트워크 연결 상태를 확인해주세요.", Toast.LENGTH_LONG);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener. The service has already been told to stop.
            return true;
        }
    };

    // 비디오 크기 변경 리스너 - 비디오 크기 정보 저장 및 핸들러로 전송
    final MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // The size is stored before the message is sent so that fitVideoSurface sees it later.
            // The MSG_VIDEO_SIZE case itself does no resizing.
            videoWidth = width;
            videoHeight = height;
            playerHandler.sendEmptyMessage(MSG_VIDEO_SIZE);
        }
    };

    // 재생 완료 리스너 - 0.5초 후 완료 다이얼로그 표시
    final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The completion UI runs after 500 ms through MSG_COMPLETION, which resets the play
            // icon and opens the completion dialog.
            playerHandler.sendEmptyMessageDelayed(MSG_COMPLETION, 500);
        }
    };
    Timer smartViewTimer;
    HdmiReceiver hdmiReceiver;
    MediaRouter mediaRouter;
    MediaRouter.SimpleCallback routeCallback;
    Animation fadeInAnim;
    Animation fadeOutAnim;
    View seekingIndicator;
    TextView messageView;
    Timer drmTimer;
    Context appContext;

    // 진행률 업데이트, 시간 표시 업데이트
    // 핸들러를 통해 업데이트되며, 탐색 중이면 업데이트하지 않음
    // 반환: 현재 진행률(밀리초)
    private int updatePlaybackProgress() {
        // Returns the position in milliseconds, or 0 when the player is missing, not yet prepared
        // or seeking. PlayerHandler uses the value to time the next tick, so 0 reschedules one
        // second later.
        if (mediaPlayer == null || !playerReady) {
            return 0;
        }

        if (seeking) {
            return 0;
        }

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
     * Any pending hide is cancelled and none is scheduled, so the message stays until something
     * else hides it. showMessageTimed is the variant that also schedules the hide.
     */
    private void showMessage(String message) {
        messageView.setVisibility(VISIBLE);
        messageView.setText(message);
        playerHandler.removeMessages(MSG_HIDE_MESSAGE);
    }

    /**
     * All periodic work is stopped before the dialog opens, so nothing is reported while it is
     * shown. btnIndex 0 restarts from the beginning and btnIndex 1 reports an "end" log and
     * closes.
     */
    private void showCompletionDialog() {
        cancelSubtitleSync();
        cancelLmsTimer();
        cancelDrmTimer();
        cancelPositionTimer();
        PopupView.show(getContext(), 0, 0,
                getResources().getString(R.string.TITLE_COMPLETE),
                getResources().getString(R.string.MESSAGE_COMPLETE),
                getResources().getString(R.string.BUTTON_CLOSE),
                this,
                new PopupListener() {
                    @Override
                    public void onButtonClick(int id, int rowIndex, int btnIndex) {
                        if (0 == btnIndex) {
                            // A restart clears the session flags, seeks to 0 and starts the
                            // position timer and subtitle sync again. The LMS timer reports
                            // immediately with delay 0, while the DRM timer waits one interval
                            // before its first check. An interval that does not parse simply
                            // leaves that timer off.
                            resetSessionState();
                            showSeekingIndicator();
                            if (mediaPlayer != null) {
                                mediaPlayer.seekTo(0);
                            }
                            startPlayback();
                            startPositionTimer();
                            updateSubtitleVisibility();
                            if (hasText(playInfo.lmsUrl) && hasText(playInfo.lmsIntervalSec)
                                    && !equalsTrimmed(playInfo.lmsIntervalSec, "0")) {
                                try {
                                    startLmsTimer(0, Integer.parseInt(playInfo.lmsIntervalSec.trim()));
                                } catch (NumberFormatException e) {
                                }
                            }
                            if (hasText(playInfo.drmUrl) && hasText(playInfo.drmIntervalSec)
                                    && !equalsTrimmed(playInfo.drmIntervalSec, "0")) {
                                try {
                                    int drmSecond = Integer.parseInt(playInfo.drmIntervalSec.trim());
                                    startDrmTimer(drmSecond, drmSecond);
                                } catch (NumberFormatException e) {
                                }
                            }
                        } else if (1 == btnIndex) {

                            // The "end" log is sent before the service stops, reading duration and
                            // position while the player still exists. sendPlayLog itself returns
                            // early unless playerReady is set.
                            if (mediaPlayer != null) {
                                long duration = mediaPlayer.getDuration();
                                long current = mediaPlayer.getCurrentPosition();
                                sendPlayLog("end", duration, current);
                            }

                            // 팝업 서비스 종료
                            new PopupPlayerService().stop(getContext());
                        }
                    }

                    // 팝업 서비스 종료
                    @Override
                    public void onCancel() {
                        new PopupPlayerService().stop(getContext());
                    }
                }
        );
    }

    /**
     * The message is hidden only if it is visible, so repeated MSG_HIDE_MESSAGE deliveries do not
     * replay the fade-out.
     */
    private void hideMessage() {
        if (messageView.getVisibility() == VISIBLE) {
            messageView.startAnimation(fadeOutAnim);
            messageView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Posts MSG_HIDE_MESSAGE, which PlayerHandler routes to hideMessage. The delayed form waits
     * the given number of milliseconds first.
     */
    private void scheduleControlsHide() {
        scheduleControlsHideDelayed(0);
    }

    private void scheduleControlsHideDelayed(int delayMs) {
        playerHandler.sendEmptyMessageDelayed(MSG_HIDE_MESSAGE, delayMs);
    }

    private void loadAnimations() {
        fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
    }

    /**
     * Builds a JSON array with one {"title": name, "time": url} object for each playlist item and
     * URL-encodes it as EUC-KR. An empty playlist gives an encoded "[]", and an unsupported
     * encoding gives "". respFailHandle stores the result as the bookmark list.
     */
    private String encodePlayTimes() {
        JSONArray bookmarks = new JSONArray();
        for (PlaylistItem item : playInfo.playlist) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("title", item.name);
                obj.put("time", item.url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bookmarks.put(obj);
        }

        try {
            return URLEncoder.encode(bookmarks.toString(), "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public PopupVideoView(Context context) {
        super(context);
        initViews();
    }

    /**
     * playInfo has to be assigned before initViews, because initViews reads its default width and
     * height for the drag controller.
     */
    public PopupVideoView(Context appContext, PlayData playInfo) {
        super(appContext);
        this.appContext = appContext;
        this.playInfo = playInfo;
        initViews();
    }

    /**
     * 재생속도를 높이고 컨트롤을 표시합니다.
     */
    public void increaseRate() {
        // One step is 0.1. showControls afterwards shows the controls and refreshes the progress
        // display.
        setRateDelta(true);
        showControls();
    }

    /**
     * Only a "code" equal to "0" stops playback, and the server's "message" is passed to
     * handleDrmError for display. Any other code, or a missing one, leaves playback alone. The
     * method is called from the DrmTimerTask thread.
     */
    void handleDrmResponse(JSONObject json) {
        if (json != null) {
            try {
                String code = json.has("code") ? json.getString("code") : null;
                String message = json.has("message") ? json.getString("message") : null;
                if (equalsTrimmed(code, "0")) {
                    pausePlayback();
                    handleDrmError(message);
                }
            } catch (JSONException e) {
                Logger.logError("drm auth response json fail: " + json.toString());
            }
        }
    }

    /**
     * The method does nothing unless the player is actually playing. The icon change is posted to
     * mainHandler because timer threads reach this method through the DRM, route and scan
     * handlers.
     */
    void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playing = false;
            mediaPlayer.pause();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playPauseIcon.setImageResource(R.drawable.play_anim);
                    Drawable pauseBackground = playPauseIcon.getDrawable();
                    if (pauseBackground instanceof Animatable) {
                        ((Animatable) pauseBackground).start();
                    }
                }
            });
        }
    }

    /**
     * The order matters: the screen size is read for subtitle sizing and gestures, the window is
     * made full-screen, landscape and shown when locked, then the view is added. Only after that
     * are the external-display watchers registered and preparation begun, so the surface callback
     * can attach the player.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setupWindow() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            if (screenWidth > screenHeight) {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TEXT_SIZE_LANDSCAPE));
            } else {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TEXT_SIZE_PORTRAIT));
            }

            // The window parameters come from the drag controller and are kept in windowParams,
            // because the brightness gesture later changes screenBrightness on this same object.
            windowParams = windowController.getLayoutParams();
            windowParams.format = PixelFormat.RGBA_8888;
            windowParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            hideSystemUi();
            windowManager.addView(this, windowParams);
            setKeepScreenOn(true);
            showSeekingIndicator();

            // 재생 정보 객체가 있는 경우에만 외부 출력 감지 등록 및 콘텐츠 준비
            if (playInfo != null) {
                registerHdmiReceiver();
                registerMediaRouteCallback();

                // 화면 캡처가 허용되지 않은 경우 스크린샷 방지 설정
                if (!PlayerPrefs.isAllowCapture(getContext()) && !playInfo.isLocal) {
                    surfaceView.setSecure(true);
                }
                setContents(playInfo);
            }
        }
    }

    // 재생속도 타이머 시작
    void startRateTimer() {
        // The timer is cancelled first, so rateTimer is always null at the check and a fresh timer
        // starts with no initial delay.
        cancelRateTimer();
        if (rateTimer == null) {
            rateTimer = new Timer();
            rateTimer.schedule(new RateTimerTask(), 0, RATE_TIMER_PERIOD_MS);
        }
    }

    // 수강이력을 LMS 서버로 전송한다. 전송에 실패하면 LMS 테이블에 기록
    void sendPlayLog(String flag, long totalMilsec, long currentMilsec) {
        // Nothing is sent before playback is prepared. The work runs on a new thread because it
        // makes network and database calls. The local DRM progress is saved first in seconds, and
        // the LMS report follows only when an LMS URL exists.
        if (!playerReady) {
            return;
        }
        if (playInfo == null || getContext() == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                reportDrmProgress(totalMilsec / 1000, currentMilsec / 1000, playedSeconds, maxTimeSeconds / 1000);
                if (!hasText(playInfo.lmsUrl)) {
                    return;
                }
                final HashMap<String, String> smiParam = new HashMap<>();
                smiParam.put("site-id", playInfo.siteId);
                smiParam.put("user-id", playInfo.userId);
                try {
                    if (hasText(playInfo.extInfo)) {
                        smiParam.put("ext-info", URLEncoder.encode(playInfo.extInfo, "EUC-KR"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                smiParam.put("duration-time", String.valueOf(totalMilsec / 1000));
                smiParam.put("play-cur-time", String.valueOf(currentMilsec / 1000));
                smiParam.put("progress-time", String.valueOf(maxTimeSeconds / 1000));
                smiParam.put("normal-time", String.valueOf(getNormalTime()));
                smiParam.put("rate-time", String.valueOf(getRateTime()));
                smiParam.put("device-info", Logger.getDeviceInfo(getContext()));
                smiParam.put("mode", flag);
                if (PlayerPrefs.isDebug(getContext())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.showDebugToast(getContext(), "SingleLMSSend: lecture-id: " + playInfo.lectureId + " / current: " + currentMilsec, Toast.LENGTH_LONG);
                        }
                    });
                }

                // An interval over 30 seconds allows up to 5 attempts, one second apart, until the
                // response body contains "1". Otherwise one attempt is made. An interval that does
                // not parse counts as 0, so it takes the single-attempt path.
                int lmsTime = 0;
                try {
                    lmsTime = Integer.parseInt(playInfo.lmsIntervalSec);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // 수강이력 전송
                boolean sent = false;
                if (lmsTime > 30) {
                    for (int i = 0; i < 5; i++) {
                        HttpClient httpClient = HttpClient.getInstance();
                        HttpResponseData response = httpClient.request(playInfo.lmsUrl, null, smiParam, playInfo.cookie);
                        if (response != null && response.getBody() != null) {
                            String resultData = new String(response.getBody());
                            if (containsText(resultData, "1")) {
                                sent = true;
                                break;
                            }
                        }

                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    HttpClient httpClient = HttpClient.getInstance();
                    HttpResponseData response = httpClient.request(playInfo.lmsUrl, null, smiParam, playInfo.cookie);
                    if (response != null && response.getBody() != null) {
                        String resultData = new String(response.getBody());
                        if (containsText(resultData, "1")) {
                            sent = true;
                        }
                    }
                }
                // A report that did not succeed is saved to the LMS table. The counters are then
                // reset either way, so the next report starts from zero.
                if (!sent) {
                    respFailHandle(totalMilsec, currentMilsec);
                }
                playedSeconds = 0;
                maxTimeSeconds = 0;
                if (playInfo != null) {
                    playInfo.normalTime = 0.0f;
                    playInfo.rateTime = 0.0f;
                }
            }

            // The failed report is saved with id -1 and the same values the request carried, plus
            // the bookmark JSON and the current wall-clock time as its send time.
            private void respFailHandle(final long totalMilsec, final long currentMilsec) {
                LmsData lms = new LmsData();
                lms.setLmsId(-1);
                lms.setUserId(playInfo.userId);
                lms.setCourseId(playInfo.courseId);
                lms.setLectureId(playInfo.lectureId);
                lms.setLmsUrl(playInfo.lmsUrl);
                lms.setLmsTime(playInfo.lmsIntervalSec);
                lms.setExtInfo(playInfo.extInfo);
                lms.setCurrentTime((int)(currentMilsec / 1000));
                lms.setProgressTime((int)(maxTimeSeconds / 1000));
                lms.setDurationTime((int)(totalMilsec / 1000));
                lms.setNormalTime(getNormalTime());
                lms.setRateTime(getRateTime());
                lms.setBookmarkList(encodePlayTimes());
                lms.setDeviceInfo(Logger.getDeviceInfo(getContext()));
                lms.setMode(flag);
                lms.setSendTime(System.currentTimeMillis());

                // Insert operation
                LmsDatabase lmsDbHelper = LmsDatabase.getInstance(getContext());
                final int result = lmsDbHelper.insert(lms);
                if (PlayerPrefs.isDebug(getContext())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.showDebugMessage(getContext(), "LMSDBHelper.insert: " + result);
                        }
                    });
                }
            }
        }).start();
    }

    // 재생 시간 타이머 시작
    void startPositionTimer() {
        // playing is set on every call, but the timer is created only once. It runs every second
        // after a one-second delay.
        playing = true;
        if (positionTimer == null) {
            positionTimer = new Timer();
            positionTimer.schedule(new PositionTimerTask(), 1000, 1000);
        }
    }

    // 재생 세션 종료 및 리소스 정리
    void releaseSession() {
        // The "close" log reads duration and position first, while the player still exists. Then
        // every timer and the subtitle loop are stopped.
        if (mediaPlayer != null) {
            long total = mediaPlayer.getDuration();
            long current = mediaPlayer.getCurrentPosition();
            sendPlayLog("close", total, current);
        }
        cancelLmsTimer();
        cancelDrmTimer();
        cancelPositionTimer();
        cancelRateTimer();
        cancelSubtitleSync();
        cancelSmartViewTimer();
    }

    // DRM 타이머 취소
    void cancelDrmTimer() {
        // After cancel the Timer cannot take new tasks, so the field is nulled and startDrmTimer
        // builds a new one.
        if (drmTimer != null) {
            drmTimer.cancel();
            drmTimer = null;
        }
    }

    @Override
    public void onTouchEnd(MotionEvent motionEvent, int i, int i1, int i2) {
        if (!controlsVisible) {
            showControls();
        } else {
            removePlayerMessages();
        }
    }

    void cancelSmartViewTimer() {
        if (smartViewTimer != null) {
            smartViewTimer.cancel();
            smartViewTimer = null;
        }
    }

    /**
     * The checks match the conditions in registerHdmiReceiver, so the method unregisters only what
     * was registered. The field is then nulled so registration can happen again.
     */
    void unregisterHdmiReceiver() {
        if (playInfo == null) {
            return;
        }
        // 미러링이 허용되었거나 로컬 재생이면 등록하지 않았으므로 해제하지 않는다
        if (PlayerPrefs.isAllowMiracast(getContext()) || playInfo.isLocal) {
            return;
        }
        if (hdmiReceiver != null) {
            getContext().unregisterReceiver(hdmiReceiver);
            hdmiReceiver = null;
        }
    }

    // LMS 타이머 취소
    void cancelLmsTimer() {
        if (lmsTimer != null) {
            lmsTimer.cancel();
            lmsTimer = null;
        }
    }

    /**
     * Hides the buffering/seeking indicator that showSeekingIndicator displays during setup and
     * seeks.
     */
    void hideOverlayView() {
        if (seekingIndicator != null) {
            seekingIndicator.setVisibility(View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    void unregisterMediaRouteCallback() {
        // The same allow-mirroring and local checks used at registration decide whether the
        // callback is removed.
        if (mediaRouter == null || routeCallback == null) {
            return;
        }
        if (playInfo == null) {
            return;
        }
        // 미러링이 허용되었거나 로컬 재생이면 등록하지 않았으므로 해제하지 않는다
        if (PlayerPrefs.isAllowMiracast(getContext()) || playInfo.isLocal) {
            return;
        }
        if (mediaRouter != null) {
            mediaRouter.removeCallback(routeCallback);
        }
    }

    // DRM 콘텐츠 정보 적용 - 재생 URL과 DRM 콘텐츠 ID 설정
    void applyContentInfo(ContentInfo contentInfo) {
        // A positive flag builds a localhost URL by joining drmVersion and the checksum; otherwise
        // the checksum is used as a file path. Both forms start with a prefix isLocalSource
        // accepts, so drmMode becomes true. The status value becomes the DRM content id used by
        // reportDrmProgress.
        String url;
        if (contentInfo.flag > 0) {
            // flag가 있으면 로컬 서버를 통해 재생
            url = "http://localhost:" + ZonePlayerApplication.drmVersion + contentInfo.checksum;
        } else {
            url = "file://" + contentInfo.checksum;
        }

        playInfo.url = url;
        playInfo.drmContentId = String.valueOf(contentInfo.status);
    }

    // 팝업 서비스 중지 - 설정 저장, 뷰 제거, 타이머 취소
    public void stopPopupService() {
        // The current rate is saved only when rate control is on and saving is enabled.
        if (PlayerPrefs.isPlayRateUse(getContext())) {
            if (PlayerPrefs.isSavePlayRate(getContext())) {
                PlayerPrefs.setPlayRate(getContext(), playRate);
            }
        }
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // The view is removed before the watchers and timers are torn down.
            windowManager.removeView(this);
        }
        setKeepScreenOn(false);

        unregisterHdmiReceiver();
        unregisterMediaRouteCallback();
        // releaseSession needs the player to read duration and position for its close log, so it
        // runs before release. Pending progress updates are removed, and the player is released
        // and nulled last.
        releaseSession();
        playerHandler.removeMessages(MSG_UPDATE_PROGRESS);
        resetSessionState();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The sync loop is only started once subtitles are ready, so there is nothing to remove
     * otherwise.
     */
    void cancelSubtitleSync() {
        if (subtitlesReady) {
            playerHandler.removeMessages(MSG_SUBTITLE_SYNC);
        }
    }

    void cancelRateTimer() {
        if (rateTimer != null) {
            rateTimer.cancel();
            rateTimer = null;
        }
    }

    // 일반(1배속) 시간 반환
    int getNormalTime() {
        // The float counter is cut to whole units, so 7.6 is reported as 7. The same applies to
        // getRateTime.
        return (int) playInfo.normalTime;
    }

    // 배속 재생 시간 반환
    int getRateTime() {
        return (int) playInfo.rateTime;
    }

    // 비디오 비율에 맞춰 SurfaceView 크기 조정
    void fitVideoSurface() {
        // The surface is fitted inside the view while keeping the video's aspect ratio. For
        // example, a 1920x1080 view and a 640x480 video (ratio 1.333) give 1920/1080 = 1.78, which
        // is larger, so the width becomes 1080 × 1.333 = 1440 and the surface is 1440x1080.
        double viewWidth = getWidth();
        double viewHeight = getHeight();
        double videoRatio = (double) videoWidth / videoHeight;
        if (viewWidth / viewHeight < videoRatio) {
            viewHeight = viewWidth / videoRatio;
        } else {
            viewWidth = viewHeight * videoRatio;
        }
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        layoutParams.width = (int) Math.ceil(viewWidth);
        layoutParams.height = (int) Math.ceil(viewHeight);
        surfaceView.setLayoutParams(layoutParams);
    }

    // 화면 방향 변경 처리
    // 자막 크기 조정 및 시스템 UI 숨김
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Repeats the screen-size and subtitle-size logic from setupWindow after a rotation, so
        // gestures use the new dimensions.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            if (screenWidth > screenHeight) {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TEXT_SIZE_LANDSCAPE));
            } else {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TEXT_SIZE_PORTRAIT));
            }
        }

        hideSystemUi();
    }


    // 터치 이벤트 처리 - 드래그 및 볼륨/밝기 조절
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ANDing with the masked action removes the pointer-index bits, so DOWN, MOVE and UP match
        // the cases below. Returning true consumes every touch on the view.
        int action = event.getAction() & event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                handleVolumeBrightnessGesture(event);
                break;
            case MotionEvent.ACTION_UP:
                // On release the event goes to the drag controller, and both gesture overlays are
                // hidden.
                windowController.onTouchUp(event);

                // 볼륨/밝기 오버레이 숨기기
                brightnessOverlay.setVisibility(View.GONE);
                volumeOverlay.setVisibility(View.GONE);
                break;
        }
        return true;
    }

    // 다운로드된 콘텐츠 정보 조회 - 이미 로컬 주소이면 조회하지 않음
    ContentInfo resolveSource(PlayData playInfo) {
        // Runs on the PrepareTask thread because it queries the download database. A URL that is
        // already local returns null, so an already-resolved source is not looked up again. The
        // lookup needs site, course and lecture ids.
        if (null == playInfo) {
            return null;
        }
        if (hasText(playInfo.url) && (
                startsWithText(playInfo.url, "http://localhost") || startsWithText(playInfo.url, "file://"))) {
            return null;
        }
        if (hasText(playInfo.siteId) && hasText(playInfo.courseId) && hasText(playInfo.lectureId)) {
            return downloadManager.findContentInfo(playInfo.siteId, playInfo.courseId, playInfo.lectureId);
        }
        return null;
    }

    // 컨트롤 숨김 및 진행률 갱신 중지
    void removePlayerMessages() {
        // Any queued hide is dropped and one immediate hide is sent, so the controls close once.
        // The progress loop is stopped as well.
        playerHandler.removeMessages(MSG_HIDE_CONTROLS);
        playerHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
        playerHandler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    // 재생 콘텐츠 설정 - 백그라운드 작업을 통해 준비
    void setContents(PlayData playData) {
        // The thread-pool executor lets this preparation run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        PrepareTask task = new PrepareTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, playData);
    }

    // 최대 시청 허용 시간 설정 - 밀리초 단위로 변환
    void setMaxTime(long maxTime) {
        // The limit is stored multiplied by 1000. For example, a maxTime of 300 becomes 300,000,
        // which matches millisecond positions in the seek checks and PositionTimerTask.
        hasMaxTime = true;
        maxTimeSeconds = maxTime * 1000;
    }

    // 재생 URL로 데이터 소스 설정 및 비동기 준비
    @SuppressLint({"SetTextI18n"})
    void setPlayReady(String url) {
        // Called from the PrepareTask thread. The data source carries a "player" header.
        // prepareAsync returns at once, and readiness arrives through preparedListener.
        Uri videoUri = Uri.parse(url);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("player", "zoneplayer");

        try {
            mediaPlayer.setDataSource(getContext(), videoUri, headers);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // MediaPlayer에 재생 속도를 적용합니다.
    @TargetApi(Build.VERSION_CODES.M)
    void setPlaybackParams(float rate) {
        // A rate above 1 is lowered by 1.0E-7 before it is applied. Any exception is only logged,
        // so the rate shown on screen may differ from the one in effect.
        try {
            float newRate = rate;
            if (newRate > 1.0f) {
                newRate -= 1.0E-7f;
            }
            PlaybackParams params = mediaPlayer.getPlaybackParams();
            params.setSpeed(newRate);
            mediaPlayer.setPlaybackParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 재생 속도를 0.1 단위로 증가 또는 감소하고 UI에 반영합니다.
    // 범위를 벗어나면 이전 값으로 되돌립니다.
    @SuppressLint({"SetTextI18n"})
    @TargetApi(Build.VERSION_CODES.M)
    void setRateDelta(boolean isIncreased) {
        // newRate is the value Logger.formatRate renders, parsed back to a float. For example, 1.0
        // increased becomes 1.1 and is applied. A value outside 0.5 to 2.0, such as 2.1, is
        // undone, so playRate returns to 2.0 and the player is not touched.
        if (isIncreased) {
            playRate += 0.1f;
        } else {
            playRate -= 0.1f;
        }

        float newRate = Float.parseFloat(Logger.formatRate(playRate));
        if (minPlayRate <= newRate && maxPlayRate >= newRate) {
            try {
                PlaybackParams params = mediaPlayer.getPlaybackParams();
                params.setSpeed(newRate);
                mediaPlayer.setPlaybackParams(params);
                rateText.setText("X " + String.format("%s", newRate));
            } catch (Exception e) {
                e.printStackTrace();
                showToast(getContext().getString(R.string.MSG_RATE_ERROR));
            }
        } else {
            // 범위를 벗어나면 이전 값으로 롤백
            if (isIncreased) {
                playRate -= 0.1f;
            } else {
                playRate += 0.1f;
            }
        }
    }

    /**
     * Inflates the layout into this view, builds the drag controller from playInfo's default size,
     * looks up all the controls and wires their listeners.
     */
    void initViews() {
        inflate(getContext(), R.layout.popup_video, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setClickable(true);
        windowController = new PopupDragController(this, playInfo.defaultWidth, playInfo.defaultHeight, this);
        topControls = findViewById(R.id.topControls);
        bottomControls = findViewById(R.id.bottomControls);

        ImageView closeButton = findViewById(R.id.closeButton);
        drmIcon = findViewById(R.id.drmIcon);

        // 심플 플레이어 모드 설정 스위치
        Switch simpleModeSwitch = findViewById(R.id.simpleModeSwitch);
        simpleModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Switching stores the simple-player preference and shows a notice for 3 seconds.
                PlayerPrefs.setWindowPlayer(getContext(), isChecked);

                showMessageTimed(isChecked ? "심플 플레이어 모드가 설정되었습니다." : getResources().getString(R.string.MSG_LOCK_OFF), 3000);
            }
        });

        seekingIndicator = findViewById(R.id.seekingIndicator);
        messageView = findViewById(R.id.messageView);

        rewindButton = findViewById(R.id.rewindButton);
        playPauseIcon = findViewById(R.id.playPauseButton);
        forwardButtonView = findViewById(R.id.forwardButton);
        extraRow = findViewById(R.id.extraRow);
        rateText = findViewById(R.id.rateText);

        View increaseRateButton = findViewById(R.id.increaseRateButton);
        View decreaseRateButton = findViewById(R.id.decreaseRateButton);

        subtitleView = findViewById(R.id.subtitleText);

        closeButton.setOnClickListener(stopPopupListener);
        rewindButton.setOnClickListener(rewindListener);
        playPauseIcon.setOnClickListener(playPauseListener);
        forwardButtonView.setOnClickListener(forwardListener);

        increaseRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseRate();
            }
        });
        decreaseRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decreaseRate();
            }
        });

        // The player exists from construction, so setDataSource and surfaceCreated both have an
        // instance to work with.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        surfaceView = findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);

        seekRow = findViewById(R.id.seekRow);
        currentTimeText = findViewById(R.id.currentTimeText);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnRangeSeekBarListener(seekBarListener);

        durationText = findViewById(R.id.durationText);

        brightnessOverlay = findViewById(R.id.brightnessOverlay);
        volumeOverlay = findViewById(R.id.volumeOverlay);

        downloadManager = DownloadDatabase.getInstance(getContext());
        seekIntervalSec = PlayerPrefs.getFastSeekTime(getContext());
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // On Android Q and later, other apps are not allowed to capture this app's audio playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_NONE);
        }

        loadAnimations();
    }

    // 재생 변수 초기화
    void resetSessionState() {
        // Clears the play and pause flags and the DRM status counter, and stores 0 as the pause
        // progress. Watch-time counters are left as they are.
        playing = false;
        timersPaused = false;
        playbackPaused = false;
        statusCounter = 0;
        PlayerPrefs.setPauseProgress(getContext(), 0);
    }

    boolean isLocalSource(String url) {
        return hasText(url) && (startsWithText(url, "content")
                || startsWithText(url, "http://localhost")
                || startsWithText(url, "file://"));
    }

    // 최대 시청 시간 제한 해제
    void clearMaxTime() {
        // Only the flag is cleared. maxTimeSeconds keeps its value but is no longer used for seek
        // limits.
        hasMaxTime = false;
    }

    // 재생속도 낮춤
    public void decreaseRate() {
        setRateDelta(false);
        showControls();
    }

    // 핸들러 콜백 - 플레이어 UI 업데이트 및 메시지 처리
    static class PlayerHandler extends WeakHandler<PopupVideoView> {

        PlayerHandler(PopupVideoView player) {
            super(player);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            PopupVideoView player = getReferent();
            switch (msg.what) {
                case MSG_REMOVE_PLAYER_MESSAGES:
                    player.removePlayerMessages();
                    break;
                case MSG_SHOW_CONTROLS:
                    if (!player.controlsVisible) {
                        player.controlsVisible = true;
                        if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                            player.playPauseIcon.setImageResource(R.drawable.pause_icon);
                        } else {
                            player.playPauseIcon.setImageResource(R.drawable.play_icon);
                        }
                        player.topControls.setVisibility(VISIBLE);
                        player.bottomControls.setVisibility(VISIBLE);
                        if (PlayerPrefs.isPlayRateUse(player.getContext())) {
                            player.extraRow.setVisibility(VISIBLE);
                        }
                        player.seekRow.setVisibility(VISIBLE);
                    }
                    break;
                case MSG_HIDE_CONTROLS:
                    if (player.controlsVisible) {
                        player.topControls.setVisibility(GONE);
                        player.bottomControls.setVisibility(GONE);
                        if (PlayerPrefs.isPlayRateUse(player.getContext())) {
                            player.extraRow.setVisibility(GONE);
                        }
                        player.seekRow.setVisibility(GONE);
                        player.controlsVisible = false;
                    }
                    break;
                case MSG_UPDATE_PROGRESS:
                    int pos = player.updatePlaybackProgress();
                    msg = obtainMessage(MSG_UPDATE_PROGRESS);
                    // The next update is timed to land on a whole second. For example, at position
                    // 12,300 it comes 700 ms later, near 13,000.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    break;
                case MSG_VIDEO_SIZE:
                    // Resizing happens only in the prepared cases through fitVideoSurface.
                    break;
                case MSG_PERCENT_TOAST:
                    if (!player.playing) {
                        player.showPercentToast(100);
                    }
                    break;
                case MSG_PREPARED:
                    // Marks the player ready, so progress updates and play logs are allowed, fits
                    // the surface and starts playback. It then starts the position and rate timers
                    // and sets the seek bar range to 0 to duration in milliseconds.
                    player.playerReady = true;
                    player.fitVideoSurface();

                    // 플레이어 준비 완료 후 자동 재생 시작
                    // 처음부터 시작하는 경우
                    player.resumePlayback();
                    player.hideOverlayView();
                    if (player.playInfo != null) {
                        player.startPositionTimer();
                        player.startRateTimer();
                        if (player.mediaPlayer != null) {
                            int duration = player.mediaPlayer.getDuration();
                            player.seekBar.setRange(0, duration);
                        }
                    }
                    player.startSmartViewScan();

                    // The LMS timer starts with no delay, so the first report goes out right away.
                    // A value that does not parse leaves 0, and startLmsTimer ignores a period of
                    // 0.
                    if (hasText(player.playInfo.lmsUrl) && hasText(player.playInfo.lmsIntervalSec)
                            && !equalsTrimmed(player.playInfo.lmsIntervalSec, "0")) {
                        int lmsSecond = 0;
                        try {
                            lmsSecond = Integer.parseInt(player.playInfo.lmsIntervalSec.trim());
                        } catch (NumberFormatException e) {
                        }
                        player.startLmsTimer(0, lmsSecond);
                    }

                    if (hasText(player.playInfo.drmUrl) && hasText(player.playInfo.drmIntervalSec)
                            && !equalsTrimmed(player.playInfo.drmIntervalSec, "0")) {
                        int drmSecond = 0;
                        try {
                            drmSecond = Integer.parseInt(player.playInfo.drmIntervalSec.trim());
                        } catch (NumberFormatException e) {
                        }
                        // Delay and period are both the DRM interval, so the first check waits one
                        // full interval.
                        player.startDrmTimer(drmSecond, drmSecond);
                    }

                    player.rateText.setText("X " + Logger.formatRate(player.playRate));

                    // A rate restored from preferences is applied only when it differs from 1.0,
                    // because the player starts at normal speed.
                    if (player.playRate != 1.0f) {
                        try {
                            player.setPlaybackParams(player.playRate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_SUBTITLE_SYNC:
                    if (player.mediaPlayer != null) {
                        // Every 500 ms the selected track and the current position go to the
                        // subtitle controller. The loop reposts itself until cancelSubtitleSync or
                        // updateSubtitleVisibility removes it.
                        player.subtitleController.onTrackChanged(player.playInfo.subtitleIndex, player.mediaPlayer.getCurrentPosition());
                    }
                    player.playerHandler.sendEmptyMessageDelayed(MSG_SUBTITLE_SYNC, 500);
                    break;
                case MSG_PREPARED_RESUME:
                    player.playerReady = true;
                    player.fitVideoSurface();

                    // 준비 완료 후 자동 재생 시작
                    // 재생 위치 복원
                    player.resumePlayback();
                    if (player.mediaPlayer != null) {
                        // The saved position is applied with the player's own seekTo, so the
                        // seeking flag and the near-end adjustment in this class's seekTo do not
                        // apply. maxTimeMillis holds the resume point in milliseconds.
                        player.mediaPlayer.seekTo((int) player.maxTimeMillis);
                    }
                    player.hideOverlayView();
                    if (player.playInfo != null) {
                        player.startPositionTimer();
                        player.startRateTimer();
                        if (player.mediaPlayer != null) {
                            int duration = player.mediaPlayer.getDuration();
                            player.seekBar.setRange(0, duration);
                        }
                    }
                    player.startSmartViewScan();

                    if (hasText(player.playInfo.lmsUrl) && hasText(player.playInfo.lmsIntervalSec)
                            && !equalsTrimmed(player.playInfo.lmsIntervalSec, "0")) {
                        int lmsSecond = 0;
                        try {
                            lmsSecond = Integer.parseInt(player.playInfo.lmsIntervalSec.trim());
                        } catch (NumberFormatException e) {
                        }
                        player.startLmsTimer(0, lmsSecond);
                    }

                    if (hasText(player.playInfo.drmUrl) && hasText(player.playInfo.drmIntervalSec)
                            && !equalsTrimmed(player.playInfo.drmIntervalSec, "0")) {
                        int drmSecond = 0;
                        try {
                            drmSecond = Integer.parseInt(player.playInfo.drmIntervalSec.trim());
                        } catch (NumberFormatException e) {
                        }
                        player.startDrmTimer(drmSecond, drmSecond);
                    }

                    player.rateText.setText("X " + Logger.formatRate(player.playRate));

                    if (player.playRate != 1.0f) {
                        try {
                            player.setPlaybackParams(player.playRate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_SEEK_COMPLETE:
                    // Clearing seeking here allows the next seek and lets progress updates resume.
                    player.seeking = false;
                    player.hideOverlayView();
                    break;
                case MSG_COMPLETION:
                    // 재생이 완료되어 일시정지 상태로 변경
                    player.playing = false;
                    // The play animation is shown because the player is no longer playing, then
                    // the completion dialog stops the timers.
                    player.playPauseIcon.setImageResource(R.drawable.play_anim);
                    Drawable pauseBackground = player.playPauseIcon.getDrawable();
                    if (pauseBackground instanceof Animatable) {
                        ((Animatable) pauseBackground).start();
                    }

                    // 재생 완료 다이얼로그 표시
                    player.showCompletionDialog();
                    break;
                case MSG_HIDE_MESSAGE:
                    player.hideMessage();
                    break;
            }
        }
    }

    // 자막 리스너 구현
    class SubtitleListener implements SubtitleController {
        @Override
        public void attachSource(Listener listener, String siteId, String subtitleId, String subtitleUrl) {
            // A subtitle id means the file is loaded through the site and id; without one it is
            // loaded from the URL.
            if (hasText(subtitleId)) {
                // 로컬 파일에서 자막 로드
                listener.loadFile(siteId, subtitleId, subtitleUrl);
            } else {
                // 원격 URI에서 자막 로드
                listener.loadFileFromUri(siteId, subtitleUrl);
            }
        }

        @Override
        public void setListenerWithTracks(Listener listener, ArrayList<RecordInfo> tracks) {
            // 리스너 설정 및 트랙 정보 로드
            if (null != listener) {
                listener.loadTracks(tracks);
            }
        }

        @Override
        public void removeListener(Listener listener) {
        }

        @Override
        public void notifyLoadResult(int state) {
            // 자막 로드 결과 상태에 따라 준비 상태 업데이트
            if (state == 0) {
                // A state of 0 counts as success and enables visibility updates and the sync loop.
                subtitlesReady = true;
            }
        }

        @Override
        public long getPosition(boolean seek, boolean loop) throws IllegalStateException {
            return 0;
        }

        @Override
        public void showTrackList(int errorState, ArrayList<RecordInfo> tracks) {
            // 트랙 목록 표시 - 자막 트랙 목록 업데이트
            if (errorState == 0) {
                // On success, the chosen track is applied on the main thread only for an index
                // above 0. updateSubtitleVisibility then shows or hides the view and starts the
                // sync loop.
                subtitlesReady = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> dataList = new ArrayList<>();
                        for (int i = 0; i < tracks.size(); i++) {
                            dataList.add(tracks.get(i).name);
                        }

                        // 선택된 자막 트랙이 있으면 적용
                        if (playInfo.subtitleIndex > 0) {
                            subtitleController.seekToTrack(playInfo.subtitleIndex);
                        }

                    }
                });
                updateSubtitleVisibility();
            }
        }

        /**
         * The cue text is rendered as HTML, so its markup shows as formatting in the stroked text
         * view.
         */
        @Override
        public void showSubtitle(Cue cue) {
            // 자막 표시 - Cue 객체를 받아서 자막 뷰에 텍스트 설정
            subtitleView.setText(Html.fromHtml(cue.getText()));
        }

        @Override
        public void startTiming(long position, Listener sourceListener) {
        }
    }

    // 자막 표시 여부 업데이트 - 설정에 따라 자막 뷰 보이기/숨김
    void updateSubtitleVisibility() {
        // Visibility follows the subtitle preference and is posted to the main thread because the
        // method can run from PrepareTask's callbacks. Removing the sync message before sending it
        // keeps a single sync loop running.
        if (!subtitlesReady) {
            return;
        }

        if (PlayerPrefs.isUseSubtitles(getContext())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    subtitleView.setVisibility(VISIBLE);
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    subtitleView.setVisibility(GONE);
                }
            });
        }

        playerHandler.removeMessages(MSG_SUBTITLE_SYNC);
        playerHandler.sendEmptyMessageDelayed(MSG_SUBTITLE_SYNC, 0);
    }

    void cancelPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    // 화면 공유 앱 감지 시 오류 메시지 표시 후 재생 중지 및 팝업 종료
    void handleDrmFailure() {
        // The toast goes through uiHandler. The scan timer is cancelled so no further checks run,
        // then playback pauses and the service stops.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(getResources().getString(R.string.MSG_DRM_FAILED));
            }
        });

        cancelSmartViewTimer();
        pausePlayback();
        new PopupPlayerService().stop(getContext());
    }

    // 알림 메시지 표시
    void showToast(String message) {
        // Any previous toast is cancelled, so only the newest message is shown.
        if (getContext() == null) {
            return;
        }
        if (null != toast) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    // DRM 오류 처리 - UI에 오류 메시지 표시
    void handleDrmError(String message) {
        // A blank server message falls back to the generic DRM error text. Playback then pauses
        // and the service stops.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.hasText(message)) {
                    showToast(message);
                } else {
                    showToast(getResources().getString(R.string.MSG_DRM_ERROR));
                }
            }
        });
        pausePlayback();
        new PopupPlayerService().stop(getContext());
    }

    // 볼륨 및 밝기 조절 - 좌측 터치로 밝기, 우측 터치로 볼륨 조절
    void handleVolumeBrightnessGesture(MotionEvent motionEvent) {
        // The vertical distance is measured from the point where the gesture started, so each move
        // sets an absolute change, not a step.
        float fingerX = motionEvent.getX();
        float fingerY = motionEvent.getY();
        float touchDistanceY = fingerY - touchStartY;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = fingerX;
                touchStartY = fingerY;
                adjustingVolume = false;
                adjustingBrightness = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!adjustingBrightness && !adjustingVolume) {
                    // The left half controls brightness and the right half controls volume. The
                    // mode is chosen once, on the first qualifying move, and held until the next
                    // down event.
                    if (touchStartX < screenWidth * 0.5f) {
                        // 좌측: 밝기 조절 (메뉴 영역 제외)
                        if (touchStartY > TOUCH_MIN_DISTANCE && touchStartY < screenHeight - TOUCH_MIN_DISTANCE
                                && Math.abs(touchDistanceY) > TOUCH_MIN_DISTANCE) {
                            adjustingBrightness = true;
                            float brightness = windowParams.screenBrightness;
                            // A negative window brightness means the window follows the system
                            // setting, so the starting value is read from system settings on the 0
                            // to 255 scale.
                            if (brightness < 0) {
                                try {
                                    startBrightness = (float) Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                } catch (Settings.SettingNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A window value between 0 and 1 is scaled to 0 to 255 to match
                                // the system setting's range.
                                startBrightness = brightness * 255.0f;
                            }
                        }
                    } else {
                        // 우측: 볼륨 조절 (메뉴 영역 제외)
                        if (touchStartY > TOUCH_MIN_DISTANCE && touchStartY < screenHeight - TOUCH_MIN_DISTANCE
                                && Math.abs(touchDistanceY) > TOUCH_MIN_DISTANCE) {
                            adjustingVolume = true;
                            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        }
                    }
                }

                if (adjustingVolume) {
                    volumeOverlay.setVisibility(VISIBLE);
                    float movement = -touchDistanceY;
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Swiping up increases volume. For example, with a maximum of 15, a screen
                    // height of 1080 and a 540 px swipe up, 15 × 540 × 1.2 / 1080 = 9, so a start
                    // of 5 becomes 14, clamped to 0 to 15.
                    int newVolume = startVolume + (int) (maxVolume * movement * 1.2 / screenHeight);
                    if (newVolume > maxVolume) {
                        newVolume = maxVolume;
                    } else if (newVolume < 0) {
                        newVolume = 0;
                    }

                    // The overlay uses a steeper scale than the volume itself. Using the same
                    // example, 5 × 100 / 15 = 33 in integer math, plus 540 × 1.5 × 100 / 1080 =
                    // 75, gives 108, which is clamped to 100 percent.
                    int volumeHeight = (int) (startVolume * 100 / maxVolume + movement * 1.5 * 100.0 / screenHeight);
                    if (volumeHeight > 100) {
                        volumeHeight = 100;
                    } else if (volumeHeight < 0) {
                        volumeHeight = 0;
                    }

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) volumeOverlay.getLayoutParams();
                    layoutParams.width = screenWidth / 2;
                    layoutParams.height = (int) (screenHeight * (volumeHeight / 100.0f));
                    volumeOverlay.setLayoutParams(layoutParams);
                    volumeOverlay.requestLayout();
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                } else if (adjustingBrightness) {
                    brightnessOverlay.setVisibility(VISIBLE);
                    float movement = -touchDistanceY;
                    // Only the change is cast to an integer. The result is stored as 0 to 1 on the
                    // window, with 0.01 as the lowest value and 1.0 as the highest.
                    float newBrightness = startBrightness + (int) (255.0f * movement * 1.2 / screenHeight);
                    if (newBrightness / 255.0f >= 1.0f) {
                        windowParams.screenBrightness = 1.0f;
                    } else if (newBrightness / 255.0f <= 0.0f) {
                        windowParams.screenBrightness = 0.01f;
                    } else {
                        windowParams.screenBrightness = newBrightness / 255.0f;
                    }

                    int brightnessHeight = (int) (startBrightness * 100.0f / 255.0f + movement * 1.5 * 100.0 / screenHeight);
                    if (brightnessHeight > 100) {
                        brightnessHeight = 100;
                    } else if (brightnessHeight < 0) {
                        brightnessHeight = 0;
                    }

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) brightnessOverlay.getLayoutParams();
                    layoutParams.width = screenWidth / 2;
                    layoutParams.height = (int) (screenHeight * (brightnessHeight / 100.0f));
                    brightnessOverlay.setLayoutParams(layoutParams);
                    brightnessOverlay.requestLayout();

                    WindowManager windowManager =
                            (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    if (windowManager != null) {
                        // The changed screenBrightness takes effect only after the window layout
                        // is updated.
                        windowManager.updateViewLayout(this, windowParams);
                    }
                }
                break;
        }
    }

    // 퍼센트 정보를 토스트로 표시
    void showPercentToast(final int percent) {
        // Posted to uiHandler so the toast is created on that handler's looper.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(percent + " " + getResources().getString(R.string.MSG_PERCENT_SUFFIX));
            }
        });

    }

    /**
     * The toast is posted, and then playback pauses and the service stops.
     */
    void showRouteError() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(getResources().getString(R.string.MSG_ROUTE_ERROR));
            }
        });
        pausePlayback();
        new PopupPlayerService().stop(getContext());
    }

    public void hideSystemUi() {
        // Sticky immersive mode hides the status and navigation bars. A swipe brings them back
        // only for a moment.
        setSystemUiVisibility(SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @SuppressLint("StaticFieldLeak")
    private class PrepareTask extends AsyncTask<PlayData, Void, Void> {

        PlayData playData;

        @SuppressLint("WrongThread")
        @Override
        protected Void doInBackground(PlayData... params) {
            // Runs off the main thread. The stored source is resolved first, so drmMode and the
            // subtitle source reflect a downloaded copy if one exists.
            playData = params[0];
            ContentInfo info = resolveSource(playData);
            if (null != info) {
                applyContentInfo(info);
            }
            drmMode = isLocalSource(playData.url);
            // The DRM icon is set on the main thread because view changes cannot be made from this
            // worker.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    drmIcon.setImageResource(drmMode ? R.drawable.drm_on : R.drawable.drm_off);
                }
            });
            // Subtitles are loaded after drmMode is set for this content.
            if (PlayerPrefs.isUseSubtitles(getContext())) {
                loadSubtitles();
            }

            try {
                // A value that does not parse only logs the error and leaves the previous value,
                // which is 0 on a first run.
                playedSeconds = Long.parseLong(playData.playedTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                maxTimeSeconds = Long.parseLong(playData.maxTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (0 < maxTimeSeconds) {
                setMaxTime(maxTimeSeconds);
            } else {
                clearMaxTime();
            }

            // The saved rate is capped at maxPlayRate. setPlayUrl then works out the resume point
            // and calls prepareAsync.
            if (PlayerPrefs.isPlayRateUse(getContext())) {
                playRate = PlayerPrefs.getPlayRate(getContext()) > maxPlayRate ? maxPlayRate : PlayerPrefs.getPlayRate(getContext());
            } else {
                playRate = 1.0f;
            }
            // 재생 URL과 이어보기 시작 시간으로 플레이어 준비 시작
            setPlayUrl(playData.url, playData.resumeTime);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, clearing any subtitle left from
            // earlier content.
            subtitleView.setText("");
        }
    }

    // 자막 파일 로드 - DRM 모드면 로컬 경로가 있는 자막을, 아니면 원격 자막을 내려받아 사용
    public void loadSubtitles() {
        // Subtitle files may be downloaded here, so this must run off the main thread. Kept tracks
        // get timestamps 0, 1, 2 in order. For example, if the second of three downloads fails,
        // the kept tracks get 0 and 1.
        ArrayList<RecordInfo> tracks = new ArrayList<RecordInfo>();
        int timestamp = 0;
        if (drmMode) {
            for (RecordInfo element : playInfo.subtitles) {
                if (hasText(element.path)) {
                    element.timestamp = timestamp++;
                    tracks.add(element);
                }
            }
        } else {
            for (RecordInfo element : playInfo.subtitles) {
                if (hasText(element.url)) {
                    File out = subtitleDownloader.createCacheFile(getContext(), element.url);
                    int result = subtitleDownloader.download(element.url, out);
                    if (result == 0) {
                        element.timestamp = timestamp++;
                        element.path = out.getAbsolutePath();
                        tracks.add(element);
                    }
                }
            }
        }

        // playInfo.subtitles is replaced by only the usable tracks, each with a file path set.
        playInfo.subtitles.clear();
        playInfo.subtitles.addAll(tracks);

        if (playInfo.subtitles != null && playInfo.subtitles.size() > 0) {
            subtitleController.attachWithTracks(subtitleListener, playInfo.subtitles);
        } else {
            subtitlesReady = false;
        }
    }

    /**
     * Blank text is ignored. Otherwise the message shows and any earlier hide is replaced by one
     * that fires after the given milliseconds.
     */
    public void showMessageTimed(String message, int milliseconds) {
        if (isBlank(message)) {
            return;
        }

        messageView.setVisibility(VISIBLE);
        messageView.setText(message);

        playerHandler.removeMessages(MSG_HIDE_MESSAGE);
        playerHandler.sendEmptyMessageDelayed(MSG_HIDE_MESSAGE, milliseconds);
    }

    // 컨트롤 표시 및 진행률 갱신 시작
    void showControls() {
        // The show is replaced rather than queued twice, and one progress update is sent to
        // restart the updates.
        playerHandler.removeMessages(MSG_SHOW_CONTROLS);
        playerHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
        playerHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    void startDrmTimer(long delaySec, long periodSec) {
        // A period of 0 means no DRM checks. Periods under 10 seconds are raised to 10, so 5
        // becomes 10, while the delay is used as given.
        if (periodSec == 0) {
            return;
        }
        cancelDrmTimer();
        drmTimer = new Timer();
        long intervalSec = periodSec < 10 ? 10 : periodSec;
        drmTimer.schedule(new DrmTimerTask(), delaySec * 1000, intervalSec * 1000);
    }

    /**
     * No scan runs when capture is allowed or the source is local. Otherwise a scan runs every 3
     * seconds, starting after 3 seconds.
     */
    void startSmartViewScan() {
        if (playInfo == null) {
            return;
        }
        if (PlayerPrefs.isAllowCapture(getContext()) || playInfo.isLocal) {
            return;
        }
        if (smartViewTimer == null) {
            smartViewTimer = new Timer();
            smartViewTimer.schedule(new SmartViewScanTask(), 3000, 3000);
        }
    }

    void registerHdmiReceiver() {
        // The receiver listens for two HDMI broadcasts. It is not registered when mirroring is
        // allowed, when the content is local, or when it is already registered.
        if (hdmiReceiver != null) {
            return;
        }
        if (playInfo == null) {
            return;
        }

        // 미러링이 허용되었거나 로컬 재생이면 HDMI 연결을 감지하지 않는다
        if (PlayerPrefs.isAllowMiracast(getContext()) || playInfo.isLocal) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HDMI_PLUGGED");
        filter.addAction("com.sonyericsson.intent.action.HDMI_EVENT");
        hdmiReceiver = new HdmiReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().registerReceiver(hdmiReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            getContext().registerReceiver(hdmiReceiver, filter);
        }

    }

    // LMS 타이머 시작 - 설정된 간격으로 수강이력 전송
    void startLmsTimer(long delaySec, long periodSec) {
        // For example, an interval of 60 reports every 60 seconds, while 3 is raised to 10.
        if (periodSec == 0) {
            return;
        }
        cancelLmsTimer();
        lmsTimer = new Timer();
        // 간격이 잘못 지정된 시간으로 들어오는 경우 수강이력 전송 간격을 최소 10초로 지정한다
        long intervalSec = periodSec < 10 ? 10 : periodSec;
        lmsTimer.schedule(new LmsTimerTask(), delaySec * 1000, intervalSec * 1000);
    }

    void showSeekingIndicator() {
        if (seekingIndicator != null) {
            seekingIndicator.setVisibility(VISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    void registerMediaRouteCallback() {
        // Any presentation display already on the live-video route stops playback right away. The
        // callback then catches displays that are attached later.
        if (mediaRouter != null && routeCallback != null) {
            return;
        }
        if (playInfo == null) {
            return;
        }
        // 미러링이 허용되었거나 로컬 재생이면 외부 디스플레이를 감지하지 않는다
        if (PlayerPrefs.isAllowMiracast(getContext()) || playInfo.isLocal) {
            return;
        }
        mediaRouter = (MediaRouter) getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
        if (mediaRouter != null) {
            MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
            Display display = route.getPresentationDisplay();
            if (display != null) {
                pausePlayback();
                showRouteError();
            }
        }

        routeCallback = new MediaRouter.SimpleCallback() {
            @Override
            public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
                Display display = info.getPresentationDisplay();
                if (display != null) {
                    pausePlayback();
                    showRouteError();
                }
            }
        };
        mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, routeCallback);
    }

    // 재생 재개
    void resumePlayback() {
        // Unlike startPlayback, this starts the player unconditionally, clears playbackPaused and
        // leaves the icon unchanged.
        playing = true;
        playbackPaused = false;
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    void startPlayback() {
        // Starts only if the player is not already playing, then posts the pause animation to the
        // main thread.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            playing = true;
            mediaPlayer.start();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playPauseIcon.setImageResource(R.drawable.pause_anim);
                    Drawable drawable = playPauseIcon.getDrawable();
                    if (drawable instanceof Animatable) {
                        ((Animatable) drawable).start();
                    }
                }
            });
        }
    }

    // DRM 콘텐츠의 진행 정보를 다운로드 DB에 저장
    void reportDrmProgress(long totalSoFar, long playedSoFar, long studiedSoFar, long reportedSoFar) {
        // Values arrive in seconds. For example, 300 of 1200 gives 25 percent. The reported
        // progress is stored only when a watch limit is active; otherwise null is passed.
        if (drmMode && hasText(playInfo.drmContentId)) {
            int percent = (int) (playedSoFar / (float) totalSoFar * 100);
            if (hasMaxTime) {
                downloadManager.updateDownloadProgress(playInfo.drmContentId, Long.toString(playedSoFar), Long.toString(studiedSoFar), Long.toString(reportedSoFar), percent);
            } else {
                downloadManager.updateDownloadProgress(playInfo.drmContentId, Long.toString(playedSoFar), Long.toString(studiedSoFar), null, percent);
            }
        }
    }

    // 이어보기 위치를 설정하고 재생 준비
    void setPlayUrl(String url, String resume) {
        // The resume time is given in seconds and converted to milliseconds. For example, "90"
        // sets a resume point of 90,000. A value that is missing or does not parse means a fresh
        // start.
        long pausedMs = 0;
        try {
            pausedMs = Long.parseLong(resume);
        } catch (NumberFormatException e) {
            // 무시됨
        }

        if (pausedMs > 0) {
            resumeRequested = true;
            maxTimeMillis = pausedMs * 1000;
        } else {
            resumeRequested = false;
            maxTimeMillis = 0;
        }
        setPlayReady(url);
    }

    // 지정된 위치로 재생 탐색
    void seekTo(long millis) {
        // A seek requested while another is still running is dropped, and the indicator is shown
        // until MSG_SEEK_COMPLETE.
        if (seeking) {
            return;
        }

        showSeekingIndicator();

        if (mediaPlayer != null) {
            // 끝에서 10초 이내로 탐색하면 10초 앞으로 조정
            if (millis > mediaPlayer.getDuration() - 10000) {
                millis -= 10000;
            }
            seeking = true;
            mediaPlayer.seekTo((int) millis);
        }
    }

    /**
     * Runs every second on the Timer thread. playedSeconds counts one per second while playing.
     * With a limit active, maxTimeSeconds is raised to the furthest position reached, in
     * milliseconds.
     */
    class PositionTimerTask extends TimerTask {
        @Override
        public void run() {
            if (playing && !timersPaused) {
                playedSeconds += 1;
            }

            if (hasMaxTime && !timersPaused) {
                long pos = mediaPlayer.getCurrentPosition();
                if (pos > maxTimeSeconds) {
                    maxTimeSeconds = pos;
                }
            }
        }
    }

    // 일반/배속 재생 시간 누적 타이머
    class RateTimerTask extends TimerTask {
        @Override
        public void run() {
            // Both counters advance by the same step whatever playRate is, and only while playing
            // and not paused.
            if (playing && !timersPaused && !playbackPaused) {
                playInfo.normalTime += RATE_STEP;
                playInfo.rateTime += RATE_STEP;
            }

        }
    }

    /**
     * Runs on the Timer thread and sends the site, user, device, status counter and DRM or
     * STREAMING mode to the DRM URL. An empty body stops playback through handleDrmError. A body
     * that is not JSON is ignored, and JSON goes to handleDrmResponse.
     */
    class DrmTimerTask extends TimerTask {
        @Override
        public void run() {
            if (playInfo == null) {
                return;
            }
            if (timersPaused) {
                return;
            }
            if (getContext() == null) {
                return;
            }
            final HashMap<String, String> smiParam = new HashMap<>();
            smiParam.put("site-id", playInfo.siteId);
            smiParam.put("user-id", playInfo.userId);
            try {
                if (hasText(playInfo.extInfo)) {
                    smiParam.put("ext-info", URLEncoder.encode(playInfo.extInfo, "EUC-KR"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            smiParam.put("device-info", Logger.getDeviceInfo(getContext()));
            smiParam.put("status", String.valueOf(statusCounter++));
            smiParam.put("mode", drmMode ? "DRM" : "STREAMING");
            HttpClient httpClient = HttpClient.getInstance();
            HttpResponseData response = httpClient.request(playInfo.drmUrl, null, smiParam, playInfo.cookie);
            if (PlayerPrefs.isDebug(getContext())) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.showDebugMessage(getContext(), smiParam.toString());
                    }
                });
                Logger.logError("DRMTimerTask: " + smiParam.toString());
            }
            if (null != response && null != response.getBody()) {
                String responseData = new String(response.getBody());
                if (hasText(responseData)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(responseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    handleDrmResponse(json);
                } else {
                    handleDrmError(null);
                }
            }
        }
    }

    /**
     * Sends a "play" report at each interval while playback is not paused. It uses the same retry
     * rule as sendPlayLog, but a failure is not saved. Only the normal and rate counters are reset
     * afterwards.
     */
    class LmsTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mediaPlayer != null && !playbackPaused && !timersPaused) {
                if (getContext() == null) {
                    return;
                }
                final long total = mediaPlayer.getDuration();
                final long current = mediaPlayer.getCurrentPosition();
                if (playInfo != null) {
                    final HashMap<String, String> smiParam = new HashMap<>();
                    smiParam.put("site-id", playInfo.siteId);
                    smiParam.put("user-id", playInfo.userId);
                    try {
                        if (hasText(playInfo.extInfo)) {
                            smiParam.put("ext-info", URLEncoder.encode(playInfo.extInfo, "EUC-KR"));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    smiParam.put("duration-time", String.valueOf(total / 1000));
                    smiParam.put("play-cur-time", String.valueOf(current / 1000));
                    smiParam.put("progress-time", String.valueOf(maxTimeSeconds / 1000));
                    smiParam.put("normal-time", String.valueOf(getNormalTime()));
                    smiParam.put("rate-time", String.valueOf(getRateTime()));
                    smiParam.put("device-info", Logger.getDeviceInfo(getContext()));
                    smiParam.put("mode", "play");
                    if (PlayerPrefs.isDebug(getContext())) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.showDebugToast(getContext(), "LMSTimerTask: lecture-id: " + playInfo.lectureId + " / current: " + current, Toast.LENGTH_LONG);
                            }
                        });
                    }

                    // 수강이력 전송
                    if (Integer.parseInt(playInfo.lmsIntervalSec.trim()) > 30) {
                        for (int i = 0; i < 5; i++) {
                            HttpClient httpClient = HttpClient.getInstance();
                            HttpResponseData response = httpClient.request(playInfo.lmsUrl, null, smiParam, playInfo.cookie);
                            if (response != null && response.getBody() != null) {
                                String resultData = new String(response.getBody());
                                if (containsText(resultData, "1")) {
                                    break;
                                }
                            }

                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        HttpClient httpClient = HttpClient.getInstance();
                        httpClient.request(playInfo.lmsUrl, null, smiParam, playInfo.cookie);
                    }
                }
                if (playInfo != null) {
                    playInfo.normalTime = 0.0f;
                    playInfo.rateTime = 0.0f;
                }
            }
        }
    }

    // HDMI 연결 이벤트를 처리하여 재생을 일시정지합니다.
    class HdmiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (equalsTrimmed(action, "android.intent.action.HDMI_PLUGGED")
                    || equalsTrimmed(action, "com.sonyericsson.intent.action.HDMI_EVENT")) {
                // A true "state" extra means a display was connected, which pauses playback and
                // closes the player.
                boolean connect = intent.getBooleanExtra("state", false);
                if (connect) {
                    pausePlayback();
                    showRouteError();
                }
            }
        }
    }

    /**
     * Each run checks every listed package. Each installed package posts its own pause and failure
     * handling, and handleDrmFailure cancels the timer, so later runs stop.
     */
    class SmartViewScanTask extends TimerTask {
        final String[] smartViewPackages = new String[]{
                "com.rsupport",
                "com.ahranta.android.scrd.m",
                "com.samsung.smartviewad",
                "com.samsung.smartview"
        };

        @Override
        public void run() {
            for (String packageName : smartViewPackages) {
                if (Logger.isPackageInstalled(getContext(), packageName)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pausePlayback();
                            handleDrmFailure();
                        }
                    });
                }
            }
        }
    }

}
