/*
 * Plays a video in a full-screen overlay window with ExoPlayer on a SurfaceView, and reports
 * viewing progress to remote endpoints and a local database. startPopup adds the view to the
 * WindowManager and, when data is present, runs SetContentsTask, which resolves a downloaded copy
 * and subtitles off the UI thread and then prepares the player. The player itself is created when
 * the surface appears, and its state changes become messages for MediaPlayerHandler; on PREPARED
 * that handler starts the study, rate, capture-detection, LMS and DRM timers. Those
 * java.util.Timer tasks run on background threads and share fields such as mPlaying, mStudyTime,
 * mMaxTime and data with the UI thread. stopPopup removes the window, sends a final "close"
 * report, cancels the timers and releases the player and media session.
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
import android.media.MediaRouter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.Html;
import android.util.TypedValue;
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
 * Implements ResizeMoveMgrListener so that mResizeMoveMgr can call onEvent after it handles a
 * touch on the window.
 */
public class WindowExoPlayerView extends RelativeLayout implements BaseInterface, IntentDataDefine, PopupWindowResizeMoveMgr.ResizeMoveMgrListener {

	/**
	 * Message codes for mMediaPlayerHandler; each value is matched against msg.what in
	 * MediaPlayerHandler.handleMessage to pick the UI action to run.
	 */
	private static final int FADE_OUT = 0x01;
	private static final int SHOW_OVERLAY = 0x02;
	private static final int HIDE_OVERLAY = 0x03;
	private static final int SHOW_PROGRESS = 0x04;
	private static final int SURFACE_SIZE = 0x05;
	private static final int PREPARED = 0x06;
	private static final int PREPARED_ERROR = 0x07;
	private static final int FADE_OUT_INFO = 0x08;
	private static final int BUFFERING_END = 0x09;
	private static final int END_REACHED = 0x0c;
	private static final int SCHEDULE_SUBTITLE = 0x0d;
	private static final int SYSTEM_UI = 40;
	private static final int THRESHOLD = 80;

	/**
	 * Created lazily by initPlayer when the surface is first created, and set back to null in
	 * stopPopup after release. Several click listeners call it without a null check.
	 */
	SimpleExoPlayer player;
	MediaSource mediaSource;

	/**
	 * Set from onVideoSizeChanged; changeSurfaceView uses the ratio of these two values to fit the
	 * surface inside the window.
	 */
	int mVideoWidth;
	int mVideoHeight;

	/**
	 * mBuffering is set by seekTo and cleared by BUFFERING_END; while it is true, further seeks
	 * are ignored and setOverlayProgress skips updating. When mPaused is true, setPlayReady seeks
	 * without starting playback, and the LMS and rate timers skip their work.
	 */
	boolean mPlaying;
	boolean mPaused;
	boolean mBuffering;

	ZonePlayerData data;
	Uri mediaUri;

	ContentsDatabase2 cb;
	boolean mLocalPlay;
	/**
	 * Set to true only by PlayerMediaTimeProvider.onPrepared when it receives status 0; it gates
	 * the SCHEDULE_SUBTITLE loop.
	 */
	boolean mExistSubtitles;

	Context mContext;

	/**
	 * Each timer is created by its start method and cancelled and set to null by its stop method,
	 * so null means the timer is not running.
	 */
	Timer timerTimes;
	Timer timerLMS;
	Timer timerDetectCapture;
	Timer timerDRM;
	Timer mTimerRateTime;
	boolean mShowing;
	boolean mFinished;
	/**
	 * Seconds of playback, incremented once per second by TimesTimerTask, seeded from
	 * data.studyTime, and reset to 0 after each single LMS report.
	 */
	long mStudyTime;
	/**
	 * Furthest playback position in milliseconds. data.progressTime is parsed as seconds and
	 * converted by setMaxTime; for example "90" becomes 90 and then 90000. TimesTimerTask raises
	 * it as playback moves forward.
	 */
	long mMaxTime;
	/**
	 * When true, forward seeks and seek-bar releases beyond mMaxTime are clamped to it and a toast
	 * is shown.
	 */
	boolean mUseMaxTime;
	long mPlaySeekPosition;
	/**
	 * Sent as the DRM "status" parameter and incremented after each request, so the values go 0,
	 * 1, 2 and so on; initVariables resets it to 0.
	 */
	int drm_status;
	/**
	 * The window's parameters, obtained from mResizeMoveMgr in startPopup. The brightness gesture
	 * changes screenBrightness and pushes the result back with updateViewLayout.
	 */
	private WindowManager.LayoutParams layoutParams;
	private AudioManager audioManager;
	/**
	 * Finger position recorded at ACTION_DOWN; every drag distance in touchDragEvent is measured
	 * from this point.
	 */
	private float touchX;
	private float touchY;
	/**
	 * Brightness on a 0..255 scale and the music stream volume index, both captured when a gesture
	 * locks in; drag deltas are added to them.
	 */
	private float gestureDownBrightness;
	private int gestureDownVolume;
	/**
	 * Which gesture the current drag is locked to; both are cleared on ACTION_DOWN, and once one
	 * is set the other cannot start until the next touch.
	 */
	private boolean changeVolume;
	private boolean changeBrightness;
	/**
	 * Display size in pixels, refreshed in startPopup and onConfigurationChanged; used for the
	 * gesture halves, thresholds and level-bar sizes.
	 */
	int screenWidth;
	int screenHeight;
	HDMIPluggedReceiver hdmiReceiver;

	// video rate
	final float RATE_MIN = 0.5f;
	/**
	 * Upper rate bound; mCurrentRateMax starts from it and caps both the stored rate and the steps
	 * taken in setRateDelta.
	 */
	final float RATE_MAX = 2.0f;
	/**
	 * RateTimerTask adds 0.4 every 400 ms, so the normal and rate counters grow by about 1 per
	 * second of playback. For example, 25 ticks add 10.
	 */
	static final float UNIT_RATE_TIME = 0.4f;
	static final int PERIOD_RATE_TIME = 400;
	/**
	 * Playback speed multiplier. It is loaded from configuration in SetContentsTask, changed in
	 * steps of 0.1 by setRateDelta, and saved by stopPopup when saving is enabled.
	 */
	float mCurrentPlayRate = 1.0f;
	float mCurrentRateMax = RATE_MAX;

	Animation fadeIn;
	Animation fadeOut;
	/**
	 * Skip distance in seconds, read from configuration and multiplied by 1000 in the fast-forward
	 * and rewind listeners.
	 */
	int mSkipTime;
	/**
	 * Watches live-video routes; a route that gains a presentation display pauses playback and
	 * closes the popup.
	 */
	MediaRouter mMediaRouter;
	MediaRouter.SimpleCallback mMediaRouterCallback;

	/**
	 * Both handlers bind to the Looper of the thread that constructs the view; timer and worker
	 * threads post their UI changes and toasts through them.
	 */
	Handler mAsyncTaskHandler = new Handler();
	Handler handler = new Handler();
	/**
	 * Provides the window layout parameters, receives touch-up events, and reports back through
	 * onEvent.
	 */
	PopupWindowResizeMoveMgr mResizeMoveMgr;

	/**
	 * Drives overlay, progress, preparation and subtitle updates through message codes; it reaches
	 * this view through WeakHandler.
	 */
	final Handler mMediaPlayerHandler = new MediaPlayerHandler(this);

	View mHeader;
	View view_layout;
	View mLoading;
	ImageView mBack;
	TextView playerInfo;
	View mFastRewind;
	ImageView mPlayPause;
	View mFastForward;
	View mPlayerControlRight;
	TextView mRate;
	StrokeTextView currentTime;
	StrokeTextView durationTime;
	/**
	 * mMediaTimeProvider receives callbacks from mSmiTrack, and its onData writes subtitle text
	 * into subtitlesView.
	 */
	PlayerMediaTimeProvider mMediaTimeProvider = new PlayerMediaTimeProvider();
	MultiSmiTrack mSmiTrack = new MultiSmiTrack();
	StrokeTextView subtitlesView;
	SubtitlesFileManager mSubtitlesFileMgr = new SubtitlesFileManager(getContext());
	ViewGroup progress_brightness;
	ViewGroup progress_volume;
	/**
	 * Position bar in milliseconds; its range is set to 0..duration when PREPARED is handled.
	 */
	RangeSeekBar<Integer> rangeSeekBar;
	ImageView ivMode;
	View layout_seek_bar;

	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;

	/**
	 * Action placed on the intents that mBackListener sends when it returns playback to a
	 * full-screen activity.
	 */
	public static final String ACTION_RETURN_FROM_POPUP = "action_return_from_popup";

	/**
	 * Handles hardware media keys only on ACTION_DOWN: play, pause and toggle are acted on. Stop,
	 * next, previous, rewind and fast-forward are consumed by returning true with no action. Other
	 * key codes return false, and any other event goes to the default implementation.
	 */
	private final MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
		@Override
		public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
			final String intentAction = mediaButtonEvent.getAction();

			if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
				 final KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				 if (event != null) {
				     int keyAction = event.getAction();
					 if (keyAction == KeyEvent.ACTION_DOWN) {
						 int keyCode = event.getKeyCode();
						 switch (keyCode) {
							 case KeyEvent.KEYCODE_MEDIA_PLAY:
								 resumePlay();
								 return true;
							 case KeyEvent.KEYCODE_MEDIA_PAUSE:
								 pausePlay();
								 return true;
							 case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
								 // The toggle uses the player's play-when-ready flag rather than
								 // mPlaying, so it follows the player's actual state.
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
			}

			return super.onMediaButtonEvent(mediaButtonEvent);
		}
	};

	private MediaSessionCompat mMediaSessionCompat;

	/**
	 * Creates an active session whose media-button receiver is MediaButtonReceiver, so media keys
	 * reach mMediaSessionCallback; stopPopup releases it.
	 */
	private void initMediaSession() {
		ComponentName mediaButtonReceiver =
				new ComponentName(getContext(), MediaButtonReceiver.class);
		mMediaSessionCompat = new MediaSessionCompat(getContext(), "Tag", mediaButtonReceiver, null);
		mMediaSessionCompat.setCallback(mMediaSessionCallback);
		mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
		mMediaSessionCompat.setActive(true);
	}

	/**
	 * Leaves data and mContext null, so init sizes the resize manager as 0 by 0 and startPopup
	 * loads no content.
	 */
	public WindowExoPlayerView(Context context) {
		super(context);
		init();
	}

	public WindowExoPlayerView(Context context, ZonePlayerData data) {
		super(context);
		// mContext is the context used later by mBackListener to start the full-screen activities.
		this.mContext = context;
		this.data = data;
		init();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Re-reads the display size so gesture geometry stays correct. Landscape, meaning width
		// greater than height, uses the subtitles_text size and portrait uses
		// popup_subtitles_text. The system UI flags are then applied again.
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		if (null != manager) {
			Point point = new Point();
			manager.getDefaultDisplay().getSize(point);
			screenWidth = point.x;
			screenHeight = point.y;
			if (point.x > point.y) {
				subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.subtitles_text));
			} else {
				subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_subtitles_text));
			}
		}
		forceFullScreen();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// DOWN and MOVE go to the brightness and volume gesture. UP is passed to mResizeMoveMgr
		// and hides both level bars. Returning true in every case keeps the whole touch stream for
		// this view.
		switch (event.getAction() & event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchDragEvent(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				mResizeMoveMgr.touchUp(event);
				progress_brightness.setVisibility(View.GONE);
				progress_volume.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				touchDragEvent(event);
				break;
		}

		return true;
	}

	@Override
	public void onEvent(MotionEvent event, int direction, int action, int resize) {
		if (!mShowing) {
			showOverlay();
		} else {
			hideOverlay();
		}
	}

	/**
	 * Left half of the screen controls brightness and right half controls volume. A gesture locks
	 * in only when the touch started more than 40 px from the top and bottom edges and has moved
	 * more than 40 px vertically. Dragging upward raises the value.
	 */
	void touchDragEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// This is the vertical pixel offset from the down point, not a percentage; a negative
		// value means the finger moved up.
		float percentY = y - touchY;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchX = x;
				touchY = y;
				changeVolume = false;
				changeBrightness = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (changeBrightness == false && changeVolume == false) {
					if (touchX < screenWidth * .5f) {
						if (touchY > 40 && touchY < screenHeight - 40 && Math.abs(percentY) > 40) {
							changeBrightness = true;
							// A negative screenBrightness means the window follows the system
							// setting, so the start value is read from the 0..255 system setting;
							// otherwise the window's 0..1 value is scaled to 0..255.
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
						if (touchY > 40 && touchY < screenHeight - 40 && Math.abs(percentY) > 40) {
							changeVolume = true;
							gestureDownVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						}
					}
				}
				if (changeVolume) {
					progress_volume.setVisibility(View.VISIBLE);
					// 변화된 볼륨
					int change = (int) (-percentY * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 1.2 / screenHeight);
					// Worked example: screenHeight 1000, maximum volume 15, start volume 6 and a
					// 200 px drag up. change = 200*15*1.2/1000 = 3.6, truncated to 3 steps, giving
					// volume 9. volumePercent = 30 + 40 = 70, so the bar is 700 px tall.
					int volumePercent = (int) (-percentY * 1.5 * 100 / screenHeight + gestureDownVolume * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
					if (volumePercent > 100) {
						volumePercent = 100;
					} else if (volumePercent < 0) {
						volumePercent = 0;
					}
					// The new volume is clamped to the range 0..max before it is applied, so an
					// overshooting drag stops at the limit.
					int volume = gestureDownVolume + change;
					if (volume > audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
						volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					} else if (volume < 0) {
						volume = 0;
					}
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progress_volume.getLayoutParams();
					params.width = screenWidth / 2;
					params.height = (int) (screenHeight * (volumePercent / 100f));
					progress_volume.setLayoutParams(params);
					progress_volume.requestLayout();
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				} else if (changeBrightness) {
					progress_brightness.setVisibility(View.VISIBLE);
					// Example: screenHeight 1000 and a 300 px drag up give 91.8, truncated to 91.
					// From a start of 100 this gives 191/255, about 0.75. Results at or above 1
					// become 1, and results at or below 0 become 0.01.
					float change = (int) (-percentY * 255 * 1.2 / screenHeight);
					if ((gestureDownBrightness + change) / 255 >= 1) {
						layoutParams.screenBrightness = 1;
					} else if ((gestureDownBrightness + change) / 255 <= 0) {
						layoutParams.screenBrightness = .01f;
					} else {
						layoutParams.screenBrightness = (gestureDownBrightness + change) / 255;
					}
					int brightnessPercent = (int) (-percentY * 1.5 * 100 / screenHeight + gestureDownBrightness * 100 / 255f);
					if (brightnessPercent > 100) {
						brightnessPercent = 100;
					} else if (brightnessPercent < 0) {
						brightnessPercent = 0;
					}
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progress_brightness.getLayoutParams();
					params.width = screenWidth / 2;
					params.height = (int) (screenHeight * (brightnessPercent / 100f));
					progress_brightness.setLayoutParams(params);
					progress_brightness.requestLayout();
					// The view is a window added through WindowManager, so the changed brightness
					// takes effect only after its parameters are passed to updateViewLayout.
					WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
					if (windowManager != null) {
						windowManager.updateViewLayout(this, layoutParams);
					}
				}
				break;
		}
	}

	/**
	 * Inflates the layout and wires the controls. It reads data.videoWidth and data.videoHeight,
	 * so a given data must be set before this runs; without data the window takes no video size.
	 */
	void init() {
		View.inflate(getContext(), R.layout.window_player, this);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setClickable(true);

		// Uses the video size from data to size the window, with 0 for each side when there is no
		// data.
		mResizeMoveMgr = new PopupWindowResizeMoveMgr(this, data == null ? 0 : data.videoWidth, data == null ? 0 : data.videoHeight, this);
		initMediaSession();

		mHeader = findViewById(R.id.player_header);
		view_layout = findViewById(R.id.view_layout);
		mBack = (ImageView) findViewById(R.id.player_back);
		ivMode = (ImageView) findViewById(R.id.iv_mode);
		((Switch) findViewById(R.id.sw_simple_mode)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stores the chosen mode in configuration and shows a confirming message for 3000
				// ms.
				ConfigurationManager.setWindowPlayer(getContext(), isChecked);
				showInfo(isChecked ? "심플 플레이어 모드가 설정되었습니다." : getResources().getString(R.string.message_change_basic_mode), 3000);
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

		surfaceView = (SurfaceView) findViewById(R.id.surface_player);
		surfaceHolder = surfaceView.getHolder();
		// The player is created inside this callback when the surface first exists, so the player
		// is present only after the layout is attached.
		surfaceHolder.addCallback(mSurfaceCallback);

		layout_seek_bar = findViewById(R.id.layout_seek_bar);
		currentTime = (StrokeTextView) findViewById(R.id.player_time);
		rangeSeekBar = (RangeSeekBar) findViewById(R.id.player_seek_bar);
		rangeSeekBar.setOnRangeSeekBarListener(seekBarChangeListener);
		durationTime = (StrokeTextView) findViewById(R.id.player_length);
		progress_brightness = (ViewGroup) findViewById(R.id.progress_brightness);
		progress_volume = (ViewGroup) findViewById(R.id.progress_volume);

		// Shared database used for download lookups in getDownloadData and for progress saving in
		// saveLMSInfoToLocalDB.
		cb = ContentsDatabase2.getInstance(getContext());

		mSkipTime = ConfigurationManager.getFastSeekTime(getContext());

		audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		// On Android Q and later, other apps are not allowed to capture this app's audio. The
		// device microphone is muted until stopPopup unmutes it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_NONE);
		}
		audioManager.setMicrophoneMute(true);

		initAnimation();
	}

	private void initAnimation() {
		fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
	}

	void initPlayer() {
		// Builds the player with a default track selector and attaches the state and video-size
		// listeners; it is called only when player is null.
		DefaultTrackSelector trackSelector = new DefaultTrackSelector();
		player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
		player.addListener(mPlayerEventListener);
		player.addVideoListener(mVideoListener);
	}

	/**
	 * Order matters here: the screen is measured, the window parameters are set, the view is
	 * added, and only then are the receivers and content loading started. The method returns
	 * without doing anything when no WindowManager is available.
	 */
	public void startPopup() {
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		if (manager == null) {
			return;
		}

		Point point = new Point();
		manager.getDefaultDisplay().getSize(point);
		screenWidth = point.x;
		screenHeight = point.y;
		if (point.x > point.y) {
			subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.subtitles_text));
		} else {
			subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_subtitles_text));
		}

		layoutParams = mResizeMoveMgr.getLayoutParam();
		layoutParams.format = PixelFormat.RGBA_8888;
		// Sets the window to show over the lock screen, run full screen and fill the screen;
		// sensor landscape lets it rotate between the two landscape orientations.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

		if (Build.VERSION.SDK_INT >= 19) {
			// The same system UI visibility flags that forceFullScreen applies again after
			// configuration changes.
			setSystemUiVisibility(0x00001306);
		}

		manager.addView(this, layoutParams);
		setKeepScreenOn(true);

		startLoadingAnimation();

		if (null != data) {
			startHDMIReceiver();
			startMediaRouterCallback();

			if (Build.VERSION.SDK_INT >= 17) {
				// Unless capture is allowed by configuration or by data.captureOn, the surface is
				// marked secure, so its content is not shown in screenshots or non-secure
				// displays.
				if (!ConfigurationManager.getAllowCapture(getContext()) && !data.captureOn) {
					surfaceView.setSecure(true);
				}
			}

			setContents(data);
		}
	}

	public void stopPopup() {
		// The current rate is stored only when rate control and rate saving are both enabled.
		if (ConfigurationManager.getPlayRateUse(getContext()) && ConfigurationManager.getSavePlayRate(getContext())) {
			ConfigurationManager.setPlayRate(getContext(), mCurrentPlayRate);
		}

		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		if (manager != null) {
			manager.removeView(this);
		}
		setKeepScreenOn(false);

		stopHDMIReceiver();
		stopMediaRouterCallback();
		// Must run before the player is released, because it reads the duration and position from
		// the player for the final "close" report.
		stopAllTimerScheduler();
		initVariables();

		if (null != player) {
			player.release();
			player = null;
		}

		audioManager.setMicrophoneMute(false);

		if (null != mMediaSessionCompat) {
			mMediaSessionCompat.release();
			mMediaSessionCompat = null;
		}
	}

	public void forceFullScreen() {
		if (Build.VERSION.SDK_INT >= 19) {
			setSystemUiVisibility(0x00001306);
		}
	}

	void preparePlayBack(String url, String startTime) {
		// startTime is in seconds as text. Text that does not parse, and values of 0 or less,
		// start from the beginning; for example "75" seeks to 75000 ms.
		long pauseSec = 0;

		try {
			pauseSec = Long.parseLong(startTime);
		} catch (NumberFormatException e) {
		}

		if (0 < pauseSec) {
			mPlaySeekPosition = pauseSec * 1000;
		} else {
			mPlaySeekPosition = 0;
		}

		setPlayReady(url, mPlaySeekPosition);
	}

	void setMaxTime(long seconds) {
		mUseMaxTime = true;
		mMaxTime = seconds * 1000;
	}

	void notUseMaxTime() {
		mUseMaxTime = false;
	}

	void setPlayReady(String url, long startTime) {
		// Builds a progressive extractor source with the "zoneplayer" user agent. If the player
		// does not exist yet, the method stops after storing mediaUri and mediaSource.
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "zoneplayer"), bandwidthMeter);
		mediaUri = Uri.parse(url);
		mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);
		if (null == player) {
			return;
		}
		player.prepare(mediaSource);

		mRate.setText("X " + Lib.formatRateString(mCurrentPlayRate));
		// A rate other than 1.0 is applied right after prepare, so a stored speed takes effect
		// from the first frame.
		if (mCurrentPlayRate != 1.0f) {
			try {
				setPlaybackParams(mCurrentPlayRate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// When paused, a positive start position seeks without playing and shows the play icon
		// instead. A start position of 0 always begins playback. mPaused is cleared in both cases.
		if (startTime > 0) {
			player.seekTo(startTime);
			if (!mPaused) {
				player.setPlayWhenReady(true);
			} else {
				stopLoadingAnimation();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					mPlayPause.setImageResource(R.drawable.avd_morph_pause_play);
					Drawable drawable = mPlayPause.getDrawable();
					if (drawable instanceof Animatable) {
						((Animatable) drawable).start();
					}
				} else {
					mPlayPause.setImageResource(R.drawable.vector_play);
				}
			}
		} else {
			player.setPlayWhenReady(true);
		}
		mPaused = false;
	}

	void changeSurfaceView() {
		// Fits the video inside the view while keeping its aspect ratio. Example: view 1920x1080
		// (ratio 1.78) and video 640x480 (ratio 1.33); the video ratio is smaller, so the height
		// stays 1080 and the width becomes 1440. Both sides are rounded up.
		double layout_width = getWidth();
		double layout_height = getHeight();
		double video_width = mVideoWidth;
		double video_height = mVideoHeight;
		double video_ratio = video_width / video_height;

		double temp_ratio = layout_width / layout_height;
		if (temp_ratio < video_ratio) {
			layout_height = layout_width / video_ratio;
		} else {
			layout_width = layout_height * video_ratio;
		}

		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		params.width = (int) Math.ceil(layout_width);
		params.height = (int) Math.ceil(layout_height);

		surfaceView.setLayoutParams(params);
	}

	void startLoadingAnimation() {
		if (null != mLoading) {
			mLoading.setVisibility(VISIBLE);
		}
	}

	void stopLoadingAnimation() {
		if (null != mLoading) {
			mLoading.setVisibility(GONE);
		}
	}

	void startPlayBack() {
		// Sets the flags and starts the player without touching the loading indicator or the
		// play/pause icon.
		mPlaying = true;
		mPaused = false;
		if (null != player) {
			player.setPlayWhenReady(true);
		}
	}

	void seekTo(long time) {
		// A seek is ignored while an earlier seek is still buffering. Targets within the last 10 s
		// are moved back by 10 s; for example, with duration 600000 a request for 595000 becomes
		// 585000. mBuffering stays true until the player reports READY.
		if (mBuffering) {
			return;
		}
		startLoadingAnimation();

		long seekTime = time;
		if (player != null) {
			if (seekTime > player.getDuration() - 10000) {
				seekTime = seekTime - 10000;
			}
		} else {
			return;
		}

		mBuffering = true;
		player.seekTo((int) seekTime);
	}

	void resumePlay() {
		// Acts only when the player exists and is not already set to play. The icon change is
		// posted to mAsyncTaskHandler so it runs on that handler's thread even when the call comes
		// from a timer or a receiver.
		if (player != null && !player.getPlayWhenReady()) {
			mPlaying = true;
			player.setPlayWhenReady(true);

			mAsyncTaskHandler.post(new Runnable() {
				@Override
				public void run() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						mPlayPause.setImageResource(R.drawable.avd_morph_play_pause);
						Drawable drawable = mPlayPause.getDrawable();
						if (drawable instanceof Animatable) {
							((Animatable) drawable).start();
						}
					} else {
						mPlayPause.setImageResource(R.drawable.vector_pause);
					}
				}
			});
		}
	}

	void pausePlay() {
		// Acts only when the player exists and is set to play; it is the mirror of resumePlay and
		// ends with the play icon.
		if (player != null && player.getPlayWhenReady()) {
			mPlaying = false;
			player.setPlayWhenReady(false);

			mAsyncTaskHandler.post(new Runnable() {
				@Override
				public void run() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						mPlayPause.setImageResource(R.drawable.avd_morph_pause_play);
						Drawable drawable = mPlayPause.getDrawable();
						if (drawable instanceof Animatable) {
							((Animatable) drawable).start();
						}
					} else {
						mPlayPause.setImageResource(R.drawable.vector_play);
					}
				}
			});
		}
	}

	void showOverlay() {
		// Pending SHOW_OVERLAY messages are removed so only one show is queued, and SHOW_PROGRESS
		// starts a loop that re-posts itself every second.
		mMediaPlayerHandler.removeMessages(SHOW_OVERLAY);
		mMediaPlayerHandler.sendEmptyMessage(SHOW_OVERLAY);
		mMediaPlayerHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	void hideOverlay() {
		// Removing SHOW_PROGRESS ends the self-scheduling progress loop while the controls are
		// hidden.
		mMediaPlayerHandler.removeMessages(HIDE_OVERLAY);
		mMediaPlayerHandler.sendEmptyMessage(HIDE_OVERLAY);
		mMediaPlayerHandler.removeMessages(SHOW_PROGRESS);
	}

	private int setOverlayProgress() {
		// Returns the current position in ms, or 0 when there is no player, playback is paused or
		// a seek is buffering. A return of 0 makes the next progress tick exactly 1000 ms later.
		// Negative time or duration values are not written to the labels.
		if (player == null || mPaused) {
			return 0;
		}

		if (mBuffering) {
			return 0;
		}

		int time = (int) player.getCurrentPosition();
		int length = (int) player.getDuration();
		rangeSeekBar.setCurrentValue(time);
		if (time >= 0) {
			currentTime.setText(Lib.millisToString(time));
		}
		if (length >= 0) {
			durationTime.setText(Lib.millisToString(length));
		}

		return time;
	}

	void stopAllTimerScheduler() {
		// The "close" report is sent first while the player can still report its duration and
		// position; then every timer, the subtitle loop and the progress loop are stopped.
		if (null != player) {
			startSingleLMSSend("close", player.getDuration(), player.getCurrentPosition());
		}

		stopLMSSend();
		stopDRMSend();
		stopStudyTimer();
		stopRateTimer();
		cancelScheduleSubtitle();
		stopDetectCaptureTimer();
		mMediaPlayerHandler.removeMessages(SHOW_PROGRESS);
	}

	void initVariables() {
		// Clears the playback flags and the DRM status counter, and writes a pause progress of 0
		// to configuration.
		mPlaying = false;
		mFinished = false;
		mPaused = false;
		drm_status = 0;
		ConfigurationManager.setPauseProgress(getContext(), 0);
	}

	void setContents(ZonePlayerData data) {
		// Runs on the thread-pool executor, so the task does not wait behind other AsyncTasks on
		// the default serial executor.
		new SetContentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
	}

	/**
	 * The background step waits 1 s, decides whether the source is local and loads subtitles,
	 * which may include network downloads. The UI-thread step switches to a downloaded copy if one
	 * exists, parses the saved times, chooses the playback rate and starts preparation.
	 */
	private class SetContentsTask extends AsyncTask<ZonePlayerData, Void, Void> {
		ZonePlayerData playerData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			subtitlesView.setText("");
		}

		@Override
		protected Void doInBackground(final ZonePlayerData... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			playerData = params[0];
			// A downloaded copy counts as local at this point, so subtitles are read from their
			// stored paths instead of being fetched from their URLs.
			mLocalPlay = isLocalData(playerData.mrl) || null != getDownloadData(playerData);

			//자막넣기용
			if (ConfigurationManager.getUseSubtitles(getContext())) {
				setSubtitlesBundles2();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			ZoneDownloadData zoneDownloadData = getDownloadData(playerData);
			if (null != zoneDownloadData) {
				applyZoneDownloadData(zoneDownloadData);
			}
			mLocalPlay = isLocalData(playerData.mrl);

			mAsyncTaskHandler.post(new Runnable() {
				@Override
				public void run() {
					ivMode.setImageResource(mLocalPlay ? R.drawable.ic_insert_drive_file : R.drawable.ic_cell_wifi);
				}
			});

			try {
				// A value that does not parse leaves the previous value in place; mMaxTime is in
				// seconds here until setMaxTime converts it to ms.
				mStudyTime = Long.parseLong(playerData.studyTime);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			try {
				mMaxTime = Long.parseLong(playerData.progressTime);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (0 < mMaxTime) {
				setMaxTime(mMaxTime);
			} else {
				notUseMaxTime();
			}

			if (ConfigurationManager.getPlayRateUse(getContext())) {
				// The saved rate is capped at mCurrentRateMax; for example, a saved 2.5 becomes
				// 2.0. Without rate control, playback uses 1.0.
				mCurrentPlayRate = ConfigurationManager.getPlayRate(getContext()) > mCurrentRateMax ? mCurrentRateMax : ConfigurationManager.getPlayRate(getContext());
			} else {
				mCurrentPlayRate = 1.0f;
			}

			preparePlayBack(playerData.mrl, playerData.playCurTime);
		}
	}

	public void setSubtitlesBundles2() {
		// Rebuilds the subtitle list, keeping local entries that have a path, or remote entries
		// whose download returned 0. Kept entries are numbered 0, 1, 2 in order; for example,
		// entries A (blank), B and C give B=0 and C=1. A non-empty list goes to mSmiTrack, which
		// reports back through mMediaTimeProvider.
		ArrayList<SubtitlesData> tmpList = new ArrayList<SubtitlesData>();
		int i = 0;
		if (mLocalPlay) {
			for (SubtitlesData subtitlesData : data.arrayListSubtitles) {
				if (StringUtil.isNotBlank(subtitlesData.subtitlesPath)) {
					subtitlesData.subtitlesID = i;
					tmpList.add(subtitlesData);
					i++;
				}
			}
		} else {
			for (SubtitlesData subtitlesData : data.arrayListSubtitles) {
				if (StringUtil.isNotBlank(subtitlesData.subtitlesURL)) {
					File subtitlesFile = mSubtitlesFileMgr.createCacheFile(getContext(), subtitlesData.subtitlesURL);
					int result = mSubtitlesFileMgr.getSubtitlesFile(subtitlesData.subtitlesURL, subtitlesFile);
					if (0 == result) {
						subtitlesData.subtitlesID = i;
						subtitlesData.subtitlesPath = subtitlesFile.getAbsolutePath();
						tmpList.add(subtitlesData);
						i++;
					}
				}
			}
		}

		data.arrayListSubtitles.clear();
		data.arrayListSubtitles.addAll(tmpList);

		if (null != data.arrayListSubtitles && 0 < data.arrayListSubtitles.size()) {
			mSmiTrack.setTimeProvider(mMediaTimeProvider, data.arrayListSubtitles);
		} else {
			mExistSubtitles = false;
		}

	}

	boolean isLocalData(String mrl) {
		boolean result = false;
		if (StringUtil.isNotBlank(mrl)) {
			if (StringUtil.startsWith(mrl, "content")
					|| StringUtil.startsWith(mrl, "http://localhost")
					|| StringUtil.startsWith(mrl, "file://")) {
				result = true;
			}
		}

		return result;
	}

	void startStudyTimer() {
		// Sets mPlaying and schedules TimesTimerTask at 1 s intervals only if it is not already
		// running, so repeated PREPARED messages do not stack timers.
		mPlaying = true;
		if (timerTimes == null) {
			timerTimes = new Timer();
			timerTimes.schedule(new TimesTimerTask(), 1000, 1000);
		}
	}

	void stopStudyTimer() {
		if (null != timerTimes) {
			timerTimes.cancel();
			timerTimes = null;
		}
	}

	void startLMSSend(long wait, long period) {
		// A period of 0 disables sending. Any running timer is replaced. Periods below 10 s are
		// raised to 10; for example, lmsTime "5" with wait 0 sends immediately and then every 10
		// s.
		if (period == 0) {
			return;
		}

		stopLMSSend();
		timerLMS = new Timer();
		timerLMS.schedule(new LMSTimerTask2(), wait * 1000, (period < 10 ? 10 : period) * 1000);
	}

	void stopLMSSend() {
		if (timerLMS != null) {
			timerLMS.cancel();
			timerLMS = null;
		}
	}

	void startDetectCaptureTimer() {
		// Runs only when capture is disallowed by both configuration and data; the first check
		// comes after 3 s and later checks every 3 s.
		if (null == data) {
			return;
		}

		if (!ConfigurationManager.getAllowCapture(getContext()) && !data.captureOn) {
			if (timerDetectCapture == null) {
				timerDetectCapture = new Timer();
				timerDetectCapture.schedule(new DetectCaptureTask(), 3000, 3000);
			}
		}
	}

	void stopDetectCaptureTimer() {
		if (timerDetectCapture != null) {
			timerDetectCapture.cancel();
			timerDetectCapture = null;
		}
	}

	void startDRMSend(long wait, long period) {
		// Uses the same rules as startLMSSend. PREPARED passes drmTime as both the delay and the
		// period; for example, "60" checks first at 60 s and then every 60 s, while "5" waits 5 s
		// and then repeats every 10 s.
		if (period == 0) {
			return;
		}

		stopDRMSend();
		timerDRM = new Timer();
		timerDRM.schedule(new DRMTimerTask(), wait * 1000, (period < 10 ? 10 : period) * 1000);
	}

	void stopDRMSend() {
		if (null != timerDRM) {
			timerDRM.cancel();
			timerDRM = null;
		}
	}

	void scheduleSubtitleListener() {
		// Visibility follows the subtitle setting. The SCHEDULE_SUBTITLE loop is restarted
		// immediately with no delay and then re-posts itself every 500 ms.
		if (mExistSubtitles) {
			if (ConfigurationManager.getUseSubtitles(getContext())) {
				mAsyncTaskHandler.post(new Runnable() {
					@Override
					public void run() {
						subtitlesView.setVisibility(VISIBLE);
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
			mMediaPlayerHandler.removeMessages(SCHEDULE_SUBTITLE);
			mMediaPlayerHandler.sendEmptyMessageDelayed(SCHEDULE_SUBTITLE, 0);
		}
	}

	void cancelScheduleSubtitle() {
		if (mExistSubtitles) {
			mMediaPlayerHandler.removeMessages(SCHEDULE_SUBTITLE);
		}
	}

	void startSingleLMSSend(String mode, final long duration, final long current) {
		// Works on a new thread: it saves progress locally, then sends one report to data.lmsURL.
		// Durations and positions arrive in ms and are sent in seconds. When no success is seen,
		// an LMSDTO row is stored with lmsID -1 and the send time.
		if (null == data) {
			return;
		}

		if (null == getContext()) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Local progress is saved before any network attempt, so it is kept even when the
				// report fails.
				saveLMSInfoToLocalDB(duration / 1000, current / 1000, mStudyTime, mMaxTime / 1000);

				if (StringUtil.isNotBlank(data.lmsURL)) {
					boolean sendCheck = false;
					final HashMap<String, String> params = new HashMap<String, String>();
					params.put("site-id", data.siteID);
					params.put("user-id", data.userID);
					try {
						if (StringUtil.isNotBlank(data.extInfo)) {
							// Text values are URL-encoded in EUC-KR before being put into the
							// query parameters.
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
					params.put("mode", mode);

					if (ConfigurationManager.getDebug(getContext())) {
						mAsyncTaskHandler.post(new Runnable() {
							@Override
							public void run() {
								Lib.toaster(getContext(), "SingleLMSSend: lecture-id: " + data.lectureID + " / current: " + current, Toast.LENGTH_LONG);
							}
						});
					}

					// An lmsTime that does not parse gives 0, which results in a single attempt.
					int tempLmsTime = 0;
					try {
						tempLmsTime = Integer.parseInt(data.lmsTime);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					// For intervals over 30 s the request is tried up to 5 times, 1 s apart,
					// stopping at the first body that contains "1" anywhere.
					if (tempLmsTime > 30) {
						for (int i = 0; i < 5; i++) {
							SimpleHttpResponse response = HttpUtil.with().get(data.lmsURL, null, params, data.cookie);
							if (null != response && null != response.getHttpResponseBody()) {
								String resultString = new String(response.getHttpResponseBody());
								if (StringUtil.contains(resultString, "1")) {
									sendCheck = true;
									break;
								}
							}

							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} else {
						SimpleHttpResponse response = HttpUtil.with().get(data.lmsURL, null, params, data.cookie);
						if (null != response && null != response.getHttpResponseBody()) {
							String resultString = new String(response.getHttpResponseBody());
							if (StringUtil.contains(resultString, "1")) {
								sendCheck = true;
							}
						}
					}

					if (!sendCheck) {
						LMSDTO lmsDto = new LMSDTO();
						lmsDto.setLmsID(-1);
						lmsDto.setUserID(data.userID);
						lmsDto.setCourseID(data.courseID);
						lmsDto.setLectureID(data.lectureID);
						lmsDto.setLmsURL(data.lmsURL);
						lmsDto.setLmsTime(data.lmsTime);
						lmsDto.setExtInfo(data.extInfo);
						lmsDto.setDurationTime((int) (duration / 1000));
						lmsDto.setCurrentTime((int) (current / 1000));
						lmsDto.setProgressTime((int) (mMaxTime / 1000));
						lmsDto.setNormalTime(getNormalTime());
						lmsDto.setRateTime(getRateTime());
						lmsDto.setBookmarkList(makeBookmarkList());
						lmsDto.setDeviceInfo(Lib.getDeviceUUID(getContext()));
						lmsDto.setMode(mode);
						lmsDto.setSendTime(System.currentTimeMillis());
						final int ret = LMSDBHelper.with(getContext()).insert(lmsDto);
						if (ConfigurationManager.getDebug(getContext())) {
							mAsyncTaskHandler.post(new Runnable() {
								@Override
								public void run() {
									Lib.toaster(getContext(), "LMSDBHelper.insert: " + ret);
								}
							});
						}
					}

					// The counters are reset whether or not the send succeeded, since failed
					// reports are stored in the database with their values.
					mStudyTime = 0;
					mMaxTime = 0;
					if (null != data) {
						data.mNormalTime = 0;
						data.mRateTime = 0;
					}
				}
			}
		}).start();
	}

	private String makeBookmarkList() {
		// Serializes the bookmarks as a JSON array of title and time objects, then URL-encodes it
		// in EUC-KR; it returns an empty string if that charset is unavailable.
		JSONArray listObj = new JSONArray();

		for (BookmarkData bookmarkData : data.arrayListBookmark) {
			JSONObject bookmarkObj = new JSONObject();
			try {
				bookmarkObj.put("title", bookmarkData.title);
				bookmarkObj.put("time", bookmarkData.startTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listObj.put(bookmarkObj);
		}

		try {
			return URLEncoder.encode(listObj.toString(), "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	void saveLMSInfoToLocalDB(long totalTime, long resumPos, long timesInfo, long maxTime) {
		// 학습 진행 상태 저장
		if (mLocalPlay && StringUtil.isNotBlank(data.fileID)) {
			int progress = (int) (((float) resumPos / totalTime) * 100);
			if (mUseMaxTime) {
				cb.saveStudyProgress(data.fileID, Long.toString(resumPos), Long.toString(timesInfo), Long.toString(maxTime), progress);
			} else {
				cb.saveStudyProgress(data.fileID, Long.toString(resumPos), Long.toString(timesInfo), null, progress);
			}
		}
	}

	void startHDMIReceiver() {
		// Registers the HDMI receiver once, and only when data exists and neither configuration
		// nor data.captureOn allows external display output.
		if (null != hdmiReceiver) {
			return;
		}

		if (null == data) {
			return;
		}

		if (ConfigurationManager.getAllowMiracast(getContext()) || data.captureOn) {
			return;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HDMI_PLUGGED");
		filter.addAction("com.sonyericsson.intent.action.HDMI_EVENT");
		hdmiReceiver = new HDMIPluggedReceiver();
		getContext().registerReceiver(hdmiReceiver, filter);
	}

	void stopHDMIReceiver() {
		// Checks the same conditions as startHDMIReceiver, so it unregisters only a receiver that
		// start registered.
		if (null == data) {
			return;
		}

		if (ConfigurationManager.getAllowMiracast(getContext()) || data.captureOn) {
			return;
		}

		if (null != hdmiReceiver) {
			getContext().unregisterReceiver(hdmiReceiver);
			hdmiReceiver = null;
		}
	}

	void startMediaRouterCallback() {
		// Requires API 17 for presentation displays. It first checks the currently selected
		// live-video route, then registers a callback for later changes. Either check pauses
		// playback and closes the popup when a presentation display appears.
		if (Build.VERSION.SDK_INT < 17) {
			return;
		}

		if (null != mMediaRouter && null != mMediaRouterCallback) {
			return;
		}

		if (null == data) {
			return;
		}

		if (ConfigurationManager.getAllowMiracast(getContext()) || data.captureOn) {
			return;
		}

		mMediaRouter = (MediaRouter) getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
		if (null != mMediaRouter) {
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

	void stopMediaRouterCallback() {
		if (Build.VERSION.SDK_INT < 17) {
			return;
		}

		// Removes the callback only under the same conditions that allowed
		// startMediaRouterCallback to register it.
		if (null == mMediaRouter || null == mMediaRouterCallback) {
			return;
		}

		if (null == data) {
			return;
		}

		if (ConfigurationManager.getAllowMiracast(getContext()) || data.captureOn) {
			return;
		}

		if (null != mMediaRouter) {
			mMediaRouter.removeCallback(mMediaRouterCallback);
			mMediaRouterCallback = null;
		}
	}

	void parseDRMResponse(JSONObject resultObj) {
		// Only a "code" equal to "0" pauses playback and shows the "message" text; any other code,
		// or a missing code, lets playback continue. JSON errors are only logged.
		if (resultObj != null) {
			try {

				String code = null;
				String message = null;

				if (resultObj.has("code")) {
					code = resultObj.getString("code");
				}

				if (resultObj.has("message")) {
					message = resultObj.getString("message");
				}

				if (StringUtil.equals(code, "0")) {
					pausePlay();
					dialogDRMError(message);
				}
			} catch (JSONException e) {
				Lib.log("drm auth response json fail: " + resultObj.toString());
			}
		}
	}

	Toast mToast;

	void toast(String message) {
		// Cancels the previous toast before showing a new one, so rapid messages replace each
		// other instead of queuing.
		if (null == this.getContext()) {
			return;
		}

		if (null != mToast) {
			mToast.cancel();
			mToast = null;
		}
		mToast = Toast.makeText(this.getContext(), message, Toast.LENGTH_SHORT);
		mToast.show();
	}

	int getNormalTime() {
		// Truncates the accumulated seconds; for example, 12.8 is reported as 12.
		return (int) data.mNormalTime;
	}

	int getRateTime() {
		return (int) data.mRateTime;
	}

	// rate setting sub function
	void setRateDelta(boolean bPlus) {
		// Moves the rate by 0.1 and normalizes it through formatRateString. Results outside
		// 0.5..mCurrentRateMax undo the step; for example, pressing up at 2.0 gives 2.1 and
		// reverts to 2.0. The label shows the applied value, such as "X 1.1".
		if (bPlus)
			mCurrentPlayRate += 0.1F;
		else
			mCurrentPlayRate -= 0.1F;

		float num = Float.parseFloat(Lib.formatRateString(mCurrentPlayRate));

		if (0.5f <= num && mCurrentRateMax >= num) {
			try {
				setPlaybackParams(num);
				mRate.setText(String.format("X %s", num));
			} catch (Exception e) {
				e.printStackTrace();
				toast(getContext().getString(R.string.toast_speed_fail));
			}
		} else {
			if (bPlus)
				mCurrentPlayRate -= 0.1F;
			else
				mCurrentPlayRate += 0.1F;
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

	void setPlaybackParams(float nRate) {
		// On Android N and later, rates above 1.0 are reduced by 0.0000001 before being applied;
		// any exception from the player is only logged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (nRate > 1.0f) {
				nRate = nRate - 0.0000001F;
			}
		}

		try {
			PlaybackParameters playbackParameters = new PlaybackParameters(nRate);
			player.setPlaybackParameters(playbackParameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void startRateTimer() {
		// Always starts a fresh timer that runs right away and then every 400 ms.
		stopRateTimer();
		if (mTimerRateTime == null) {
			mTimerRateTime = new Timer();
			mTimerRateTime.schedule(new RateTimerTask(), 0, PERIOD_RATE_TIME);
		}
	}

	void stopRateTimer() {
		if (null != mTimerRateTime) {
			mTimerRateTime.cancel();
			mTimerRateTime = null;
		}
	}

	void dialogDRMError(final String message) {
		// The toast shows the server's message when it is not blank, otherwise a default DRM error
		// text; playback is paused and the popup service is stopped.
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

	void dialogMiracastDetect() {
		// Called when an external display route or HDMI connection is detected; it shows the
		// message, pauses and stops the popup service.
		handler.post(new Runnable() {
			@Override
			public void run() {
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
				toast(getResources().getString(R.string.dialog_message_detect_capture));
			}
		});
		// The detection timer is stopped first so the same capture process does not trigger this
		// again.
		stopDetectCaptureTimer();
		pausePlay();

		new PopupPlayerService().stopService(getContext());
	}

	private void dialogEndReached() {
		// Stops the reporting, DRM and study timers but not the rate timer. Button 0 resets the
		// flags and replays from position 0. Button 1 sends an "end" report and closes the popup.
		// Cancelling the dialog closes the popup without a report.
		cancelScheduleSubtitle();
		stopLMSSend();
		stopDRMSend();
		stopStudyTimer();

		PopupDialog.with(getContext(), 0, 0,
				getResources().getString(R.string.dialog_message_end_reached),
				getResources().getString(R.string.replay_first),
				getResources().getString(R.string.close),
				this, new PopupDialogListener() {
					@Override
					public void onDialog(int dialogId, int requestCode, int buttonIndex) {
						if (buttonIndex == 0) {
							initVariables();
							startLoadingAnimation();
							if (null != player) {
								player.seekTo(0);
							}
							resumePlay();
						} else if (buttonIndex == 1) {
							if (null != player) {
								long duration = player.getDuration();
								long current = player.getCurrentPosition();
								startSingleLMSSend("end", duration, current);
							}
							new PopupPlayerService().stopService(getContext());
						}
					}

					@Override
					public void onCancel() {
						new PopupPlayerService().stopService(getContext());
					}
				});
	}

	void dialogError(final int error) {
		// The error code is placed before the message text; for example, PREPARED_ERROR shows "100
		// " followed by the finish message.
		handler.post(new Runnable() {
			@Override
			public void run() {
				toast(error + " " + getResources().getString(R.string.dialog_message_error_finish));
			}
		});
	}

	//clikc
	final OnClickListener mBackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Writes the position and furthest time in seconds, plus the study time, back into
			// data, then stops the popup. The full-screen activity is chosen by offRatePlay, the
			// decoder mode and API 23. FLAG_ACTIVITY_NEW_TASK is needed because the start comes
			// from a non-Activity context.
			data.playCurTime = Long.toString(player.getCurrentPosition() / 1000);
			data.studyTime = Long.toString(mStudyTime);
			if (mUseMaxTime) {
				data.progressTime = Long.toString(mMaxTime / 1000);
			} else {
				data.progressTime = "";
			}

			new PopupPlayerService().stopService(getContext());

			if (data.offRatePlay) {
				MediaPlayerActivity.setContentsData(data);
				Intent in = new Intent(mContext, MediaPlayerActivity.class);
				in.setAction(ACTION_RETURN_FROM_POPUP);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(in);
			} else {
				if (ConfigurationManager.getDecoderMode(mContext) == 0) {
					if (Build.VERSION.SDK_INT >= 23) {
						MediaPlayer2Activity.setContentsData(data);
						Intent in = new Intent(mContext, MediaPlayer2Activity.class);
						in.setAction(ACTION_RETURN_FROM_POPUP);
						in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(in);
					} else {
						MediaPlayerActivity.setContentsData(data);
						Intent in = new Intent(mContext, MediaPlayerActivity.class);
						in.setAction(ACTION_RETURN_FROM_POPUP);
						in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(in);
					}
				} else {
					ExoPlayer2Activity.setContentsData(data);
					Intent in = new Intent(mContext, ExoPlayer2Activity.class);
					in.setAction(ACTION_RETURN_FROM_POPUP);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(in);
				}
			}
		}
	};


	final OnClickListener mFinishListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back control closes the popup only; it does not return to a full-screen
			// activity.
			new PopupPlayerService().stopService(getContext());
		}
	};

	/***
	 * 재생 위치 이동 seekbar
	 */
	final RangeSeekBar.OnRangeSeekBarChangeListener<Integer> seekBarChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

		@Override
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

		}

		@Override
		public void onStopTrackingTouch(RangeSeekBar<?> bar, Integer value) {
			// Releasing the seek bar past the tracked furthest time clamps to it and shows a
			// toast. Otherwise the time label is set directly, because setOverlayProgress returns
			// early while the seek is buffering.
			if (mUseMaxTime) {
				if (value > mMaxTime) {
					seekTo((int) mMaxTime);
					toast(getResources().getString(R.string.toast_cannot_over_max_time));
				} else {
					seekTo(value);
					setOverlayProgress();
					currentTime.setText(Lib.millisToString(value));
				}
			} else {
				seekTo(value);
				setOverlayProgress();
				currentTime.setText(Lib.millisToString(value));
			}
		}
	};

	//add surface callback
	final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The first surface creates the player, and every later surface is attached to the
			// existing player; surfaceDestroyed does nothing.
			if (null == player) {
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

	//fastfoward, rewind listner
	final OnClickListener mFastRewindListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Moves back by mSkipTime seconds with a floor at 0; for example, position 7000 with a
			// 10 s skip seeks to 0.
			long pos = player.getCurrentPosition();
			pos -= mSkipTime * 1000;
			if (pos < 0) {
				pos = 0;
			}
			seekTo(pos);
		}
	};

	final OnClickListener mFastForwardListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Example: position 50000, a 10 s skip and mMaxTime 55000 give 60000, which exceeds
			// the limit, so playback seeks to 55000 and a toast is shown.
			long pos = player.getCurrentPosition();
			pos += mSkipTime * 1000;

			if (mUseMaxTime) {
				if (pos > mMaxTime) {
					seekTo((int) mMaxTime);
					toast(getResources().getString(R.string.toast_cannot_over_max_time));
				} else {
					seekTo(pos);
				}
			} else {
				seekTo(pos);
			}
		}
	};

	//play pause
	final OnClickListener mPlayPauseListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles according to the player's flag, then shows the overlay so the updated
			// controls become visible.
			if (player.getPlayWhenReady()) {
				pausePlay();
			} else {
				resumePlay();
			}
			showOverlay();
		}
	};

	final Player.EventListener mPlayerEventListener = new Player.EventListener() {

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

		}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			if (playbackState == Player.STATE_READY && playWhenReady) {
				if (!mBuffering) {
					mMediaPlayerHandler.sendEmptyMessage(PREPARED);
				}
				mPlaying = true;
				mMediaPlayerHandler.sendEmptyMessage(BUFFERING_END);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					mPlayPause.setImageResource(R.drawable.avd_morph_play_pause);
					Drawable drawable = mPlayPause.getDrawable();
					if (drawable instanceof Animatable) {
						((Animatable) drawable).start();
					}
				} else {
					mPlayPause.setImageResource(R.drawable.vector_pause);
				}
			} else if (playbackState == Player.STATE_READY) {
				mMediaPlayerHandler.sendEmptyMessage(BUFFERING_END);
			} else if (playbackState == Player.STATE_IDLE) {
				new PopupPlayerService().stopService(getContext());
				if (null != mediaUri) {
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
			mVideoWidth = width;
			mVideoHeight = height;

			mMediaPlayerHandler.sendEmptyMessage(SURFACE_SIZE);
		}

		@Override
		public void onRenderedFirstFrame() {

		}
	};

	/**
	 * Links mSmiTrack to this view. The player position is pushed to the track through
	 * onTimedEvent in the SCHEDULE_SUBTITLE loop, and parsed text comes back through onData.
	 */
	class PlayerMediaTimeProvider implements MediaTimeProvider {

		@Override
		public void scheduleUpdate(MediaTimeProvider.OnMediaTimeListener listener, String mSubtitles, String mCCPath, String mFontPath) {
			if (StringUtil.isNotBlank(mCCPath)) {
				listener.initialize(mSubtitles, mCCPath, mFontPath);
			} else {
				listener.initialize(mSubtitles, mFontPath);
			}
		}

		@Override
		public void scheduleUpdate(MediaTimeProvider.OnMediaTimeListener listener, ArrayList<SubtitlesData> arrayList) {
			if (null != listener) {
				listener.initialize(arrayList);
			}
		}

		@Override
		public void cancelNotifications(MediaTimeProvider.OnMediaTimeListener listener) {

		}

		@Override
		public long getCurrentTimeUs(boolean precise, boolean explicit) throws IllegalStateException {
			return 0;
		}

		@Override
		public void notifyAt(long timeUs, OnMediaTimeListener listener) {

		}

		@Override
		public void onPrepared(int state) {
			if (0 == state) {
				mExistSubtitles = true;
			}
		}

		@Override
		public void onPrepared(int status, final ArrayList<SubtitlesData> parsedData) {
			if (0 == status) {
				// A successful parse marks subtitles as present and starts the subtitle schedule.
				// A selected index above 0 switches the track to it; index 0 keeps the default
				// track.
				mExistSubtitles = true;

				mAsyncTaskHandler.post(new Runnable() {
					@Override
					public void run() {
						ArrayList<String> subtitlesTitle = new ArrayList<String>();
						for (int i = 0; i < parsedData.size(); i++) {
							subtitlesTitle.add(parsedData.get(i).subtitlesTitle);
						}
						if (0 < data.subtitlesIndex) {
							mSmiTrack.refreshSubtitles(data.subtitlesIndex);
						}
					}
				});

				scheduleSubtitleListener();
			}
		}

		@Override
		public void onData(SmiData subData) {
			// Subtitle text is parsed as HTML so markup tags in the file are rendered rather than
			// shown as text.
			subtitlesView.setText(Html.fromHtml(subData.getText()));
		}
	}

	/**
	 * Runs every UI action on this handler's Looper and reaches the view through getOwner.
	 */
	static class MediaPlayerHandler extends WeakHandler<WindowExoPlayerView> {
		MediaPlayerHandler(WindowExoPlayerView owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			WindowExoPlayerView player = getOwner();
			int count = 0;
			switch (msg.what) {
				case FADE_OUT:
					player.hideOverlay();
					break;
				case HIDE_OVERLAY:
					if (player.mShowing) {
						player.mHeader.setVisibility(GONE);
						player.view_layout.setVisibility(GONE);
						if (ConfigurationManager.getPlayRateUse(player.getContext())) {
							player.mPlayerControlRight.setVisibility(GONE);
						}
						player.layout_seek_bar.setVisibility(GONE);
						player.mShowing = false;
					}
					break;
				case SHOW_OVERLAY:
					if (!player.mShowing) {
						player.mShowing = true;

						if (null != player.player && player.player.getPlayWhenReady()) {
							player.mPlayPause.setImageResource(R.drawable.vector_pause);
						} else {
							player.mPlayPause.setImageResource(R.drawable.vector_play);
						}

						player.mHeader.setVisibility(VISIBLE);
						player.view_layout.setVisibility(VISIBLE);
						if (ConfigurationManager.getPlayRateUse(player.getContext())) {
							player.mPlayerControlRight.setVisibility(VISIBLE);
						}
						player.layout_seek_bar.setVisibility(VISIBLE);
					}
					break;
				case SHOW_PROGRESS:
					// Aligns the next tick with the next whole second of media time; for example,
					// position 3250 gives a delay of 750 ms.
					int pos = player.setOverlayProgress();
					msg = obtainMessage(SHOW_PROGRESS);
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					break;
				case PREPARED:
					// Fits the surface, hides the loading indicator, starts the study and rate
					// timers, and sets the seek range to 0..duration. The first LMS report is sent
					// immediately and then once every lmsTime seconds.
					player.changeSurfaceView();
					player.stopLoadingAnimation();
					if (null != player.data) {
						player.startStudyTimer();
						player.startRateTimer();

						if (null != player.player) {
							int duration = (int) player.player.getDuration();
							player.rangeSeekBar.setRangeValues(0, duration);
						}
					}

					player.startDetectCaptureTimer();

					if (StringUtil.isNotBlank(player.data.lmsURL) && StringUtil.isNotBlank(player.data.lmsTime) && !StringUtil.equals(player.data.lmsTime, "0")) {
						count = 0;
						try {
							count = Integer.parseInt(player.data.lmsTime.trim());
						} catch (NumberFormatException e) {
						}
						player.startLMSSend(0, count);
					}

					if (StringUtil.isNotBlank(player.data.drmURL) && StringUtil.isNotBlank(player.data.drmTime) && !StringUtil.equals(player.data.drmTime, "0")) {
						count = 0;
						try {
							count = Integer.parseInt(player.data.drmTime.trim());
						} catch (NumberFormatException e) {
						}

						player.startDRMSend(count, count);
					}

					break;
				case BUFFERING_END:
					player.mBuffering = false;
					player.stopLoadingAnimation();
					break;
				case PREPARED_ERROR:
					// Shows error 100 only when playback has not started.
					if (!player.mPlaying) {
						player.dialogError(100);
					}
					break;
				case FADE_OUT_INFO:
					player.fadeOutInfo();
					break;
				case END_REACHED:
					player.mPlaying = false;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						player.mPlayPause.setImageResource(R.drawable.avd_morph_pause_play);
						Drawable drawable = player.mPlayPause.getDrawable();
						if (drawable instanceof Animatable) {
							((Animatable) drawable).start();
						}
					} else {
						player.mPlayPause.setImageResource(R.drawable.vector_play);
					}
					player.dialogEndReached();
					break;
				case SCHEDULE_SUBTITLE:
					if (null != player.player) {
						// Passes the selected track index and the position in ms to the track,
						// then re-posts itself every 500 ms until cancelScheduleSubtitle removes
						// it.
						player.mSmiTrack.onTimedEvent(player.data.subtitlesIndex, player.player.getCurrentPosition());
					}
					player.mMediaPlayerHandler.sendEmptyMessageDelayed(SCHEDULE_SUBTITLE, 500);
					break;
			}
		}
	}

	/**
	 * Periodic "play" report on the timer thread, skipped while paused or finished. It uses the
	 * same parameters and retry rule as startSingleLMSSend but stores no failed report. The normal
	 * and rate counters are reset after every run.
	 */
	class LMSTimerTask2 extends TimerTask {
		public void run() {
			if (player == null || mPaused || mFinished) {
				return;
			}

			if (getContext() == null) {
				return;
			}

			final long duration = player.getDuration();
			final long time = player.getCurrentPosition();
			if (null != data) {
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
				params.put("duration-time", String.valueOf(duration / 1000));
				params.put("play-cur-time", String.valueOf(time / 1000));
				params.put("progress-time", String.valueOf(mMaxTime / 1000));
				params.put("normal-time", String.valueOf(getNormalTime()));
				params.put("rate-time", String.valueOf(getRateTime()));
				params.put("device-info", Lib.getDeviceUUID(getContext()));
				params.put("mode", "play");

				if (ConfigurationManager.getDebug(getContext())) {
					mAsyncTaskHandler.post(new Runnable() {
						@Override
						public void run() {
							Lib.toaster(getContext(), "LMSTimerTask: lecture-id: " + data.lectureID + " / current: " + time, Toast.LENGTH_LONG);
						}
					});
				}

				if (Integer.parseInt(data.lmsTime.trim()) > 30) {
					for (int i = 0; i < 5; i++) {
						SimpleHttpResponse response = HttpUtil.with().get(data.lmsURL, null, params, data.cookie);
						if (null != response && null != response.getHttpResponseBody()) {
							String resultString = new String(response.getHttpResponseBody());
							if (StringUtil.contains(resultString, "1")) {
								break;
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
			}
			if (null != data) {
				data.mNormalTime = 0;
				data.mRateTime = 0;
			}
		}
	}

	class TimesTimerTask extends TimerTask {
		/**
		 * Each 1 s tick adds a study second while playing. When tracking is on, it raises mMaxTime
		 * to the current position; for example, 90000 becomes 91000 at position 91000.
		 */
		public void run() {
			if (mPlaying && !mFinished) {
				mStudyTime++;
			}

			if (mUseMaxTime) {
				if (!mFinished) {
					long tmptime = player.getCurrentPosition();
					if (tmptime > mMaxTime) {
						mMaxTime = tmptime;
					}
				}
			}
		}
	}

	class DRMTimerTask extends TimerTask {
		/**
		 * Sends the status counter and the mode to data.drmURL. A blank body triggers the DRM
		 * error. Invalid JSON, or a missing response or body, is ignored until the next run.
		 */
		public void run() {
			if (null == data) {
				return;
			}

			if (mFinished) {
				return;
			}

			if (null == getContext()) {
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

			if (null != response) {
				byte[] result = response.getHttpResponseBody();
				if (null != result) {
					String resultString = new String(result);
					if (StringUtil.isNotBlank(resultString)) {
						JSONObject obj = null;
						try {
							obj = new JSONObject(resultString);
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						parseDRMResponse(obj);
					} else {
						dialogDRMError(null);
					}
				}
			}
		}
	}

	class HDMIPluggedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null == intent) {
				return;
			}

			String action = intent.getAction();

			if (StringUtil.equals(action, "android.intent.action.HDMI_PLUGGED")
					|| StringUtil.equals(action, "com.sonyericsson.intent.action.HDMI_EVENT")) {
				boolean plugged = intent.getBooleanExtra("state", false);
				if (plugged) {
					pausePlay();
					dialogMiracastDetect();
				}
			}
		}
	}

	class DetectCaptureTask extends TimerTask {
		/**
		 * Every 3 s, each listed process name is checked with Lib.isRunningProcess. Each match
		 * posts a pause and the capture dialog to the UI thread, so two matches in one run post
		 * two calls.
		 */
		final String[] detectProcess = {
				"com.rsupport",
				"com.ahranta.android.scrd.m",
				"com.samsung.smartviewad",
				"com.samsung.smartview",
		};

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

	class RateTimerTask extends TimerTask {
		/**
		 * Adds the same amount to both counters on each tick, so they grow equally whatever the
		 * playback speed.
		 */
		public void run() {
			if (mPlaying && !mFinished && !mPaused) {
				data.mNormalTime += UNIT_RATE_TIME;
				data.mRateTime += UNIT_RATE_TIME;
			}
		}
	}

	public void showInfo(String text, int duration) {
		// Blank text is ignored. Otherwise the text is shown and any earlier fade is replaced by
		// one scheduled after duration ms.
		if (StringUtil.isBlank(text)) {
			return;
		}

		playerInfo.setVisibility(View.VISIBLE);
		playerInfo.setText(text);
		mMediaPlayerHandler.removeMessages(FADE_OUT_INFO);
		mMediaPlayerHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
	}

	private void showInfo(String text) {
		// Shows the text with no automatic hide, cancelling any pending fade.
		playerInfo.setVisibility(View.VISIBLE);
		playerInfo.setText(text);
		mMediaPlayerHandler.removeMessages(FADE_OUT_INFO);
	}

	private void hideInfo(int duration) {
		mMediaPlayerHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
	}

	private void hideInfo() {
		hideInfo(0);
	}

	private void fadeOutInfo() {
		// Plays the fade-out and sets INVISIBLE, so the label keeps its layout space.
		if (playerInfo.getVisibility() == View.VISIBLE) {
			playerInfo.startAnimation(fadeOut);
			playerInfo.setVisibility(View.INVISIBLE);
		}
	}

	ZoneDownloadData getDownloadData(ZonePlayerData zonePlayerData) {
		ZoneDownloadData result = null;

		if (null == zonePlayerData) {
			return null;
		}

		// local contents check
		if (StringUtil.isNotBlank(zonePlayerData.mrl) &&
				(StringUtil.startsWith(zonePlayerData.mrl, "http://localhost") || StringUtil.startsWith(zonePlayerData.mrl, "file://"))) {
			return result;
		}

		if (StringUtil.isNotBlank(zonePlayerData.siteID)
				&& StringUtil.isNotBlank(zonePlayerData.courseID)
				&& StringUtil.isNotBlank(zonePlayerData.lectureID)) {
			result = cb.getFileInfoDetail(zonePlayerData.siteID, zonePlayerData.courseID, zonePlayerData.lectureID);
		}

		return result;
	}

	void applyZoneDownloadData(ZoneDownloadData zoneDownloadData) {
		String mrl = null;

		if (zoneDownloadData.isCert > 0) {
			mrl = "http://localhost:" + IMGApplication.mZoneHttpDPort + zoneDownloadData.filePath;
		} else {
			mrl = "file://" + zoneDownloadData.filePath;
		}

		data.mrl = mrl;
		data.fileID = String.valueOf(zoneDownloadData.fileID);
	}

}
