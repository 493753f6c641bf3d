/*
 * Shows a floating, draggable video player window over other apps: the view adds itself to the
 * WindowManager, plays one ZonePlayerData item through an android MediaPlayer and draws controls,
 * a seek bar, a rate display and subtitles. startPopup adds the window and runs SetContentsTask in
 * the background, which resolves a downloaded copy, loads subtitles, reads the saved times and
 * calls prepareAsync; the listeners attached in surfaceCreated then post PREPARED or PREPARED_SEEK
 * to MediaPlayerHandler, which starts playback and the timers. Timer threads count study time and
 * rate time, send progress to the LMS URL and poll the DRM URL, while detectors for capture apps,
 * HDMI and presentation displays pause playback and stop the service. stopPopup reverses
 * startPopup by removing the window, sending a final "close" report, cancelling every timer and
 * releasing the player and media session; many flags and timers are shared between the main thread
 * and timer threads.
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
import android.media.MediaPlayer;
import android.media.MediaRouter;
import android.media.PlaybackParams;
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

public class PopupMediaPlayerView extends RelativeLayout implements BaseInterface, IntentDataDefine, PopupWindowResizeMoveMgr.ResizeMoveMgrListener {
	/**
	 * Intent action put on the full-screen player intent when the user leaves the popup through
	 * the back button, so that activity can tell it was opened from here.
	 */
	public static final String ACTION_RETURN_FROM_POPUP = "action_return_from_popup";
	/**
	 * Context
	 */
	Context mContext;

	/**
	 * Contents, Rate Data
	 */
	ZonePlayerData data;

	/**
	 * RangeSeekBar
	 */
	RangeSeekBar<Integer> rangeSeekBar;

	/**
	 * Feature
	 */
	int mSkipTime;
	/**
	 * Used in init to block capture of this app's audio on Android Q and later and to mute the
	 * microphone, which stopPopup unmutes.
	 */
	private AudioManager audioManager;
	/**
	 * Download database used to find an already downloaded copy of the content and to store study
	 * progress for local playback.
	 */
	ContentsDatabase2 cb;

	/**
	 * Playback flags shared by the main thread, MediaPlayerHandler and the timer tasks; mShowing
	 * tracks overlay visibility, mBuffering blocks new seeks until a seek completes, mUseMaxTime
	 * enables the furthest-watched limit.
	 */
	boolean mPaused, mFinished, mPlaying, mShowing, isPrepared, mPlaySeek, mUseMaxTime, mBuffering;
	int  mVideoWidth, mVideoHeight;
	int screenWidth, screenHeight;

	/**
	 * Lower bound that setRateDelta checks; the upper bound it checks is mCurrentRateMax, not
	 * RATE_MAX.
	 */
	final float RATE_MIN = 0.5f;
	final float RATE_MAX = 2.0f;
	/**
	 * Current playback speed, loaded in SetContentsTask from the saved setting (clamped to
	 * mCurrentRateMax) or forced to 1.0 when rate control is off.
	 */
	float mCurrentPlayRate = 1.0f;
	float mCurrentRateMax = 2.0f;

	/**
	 * Posts UI work from background threads to the thread that created this view, for example icon
	 * updates from pausePlay called on a timer thread.
	 */
	Handler mAsyncTaskHandler = new Handler();

	/**
	 * Start position in milliseconds used by PREPARED_SEEK; preparePlayBack sets it from the saved
	 * play time in seconds.
	 */
	long mPlaySeekPosition;
	/**
	 * mStudyTime counts whole seconds of playback, one per TimesTimerTask tick; mMaxTime holds the
	 * furthest allowed or reached position in milliseconds once setMaxTime has scaled it.
	 */
	long mStudyTime, mMaxTime;

	/**
	 * Message code for the 500 ms subtitle tick; it is kept apart from the other codes below and
	 * shares this handler.
	 */
	private static final int SCHEDULE_SUBTITLE = 13;
	/**
	 * Holds the view weakly through WeakHandler, so queued messages keep no strong reference to a
	 * detached popup.
	 */
	final Handler mMediaPlayerHandler = new MediaPlayerHandler(this);
	/**
	 * Runs every playback state change and UI refresh on the handler's thread, so MediaPlayer
	 * callbacks and timer threads reach the views only by sending messages.
	 */
	static class MediaPlayerHandler extends WeakHandler<PopupMediaPlayerView> {
		MediaPlayerHandler( PopupMediaPlayerView owner) { super(owner); }

		@Override
		public void handleMessage(Message msg) {
			PopupMediaPlayerView player = getOwner();

			switch (msg.what) {
				// Shows the header, control layout and seek bar, picking the play or pause icon
				// from the player's live state; the mShowing guard turns a repeated message into a
				// no-op.
				case SHOW_OVERLAY:
					if (!player.mShowing) {
						player.mShowing = true;

						if (player.player != null && player.player.isPlaying()) {
							player.mPlayPause.setImageResource(R.drawable.vector_pause);
						} else {
							player.mPlayPause.setImageResource(R.drawable.vector_play);
						}

						player.mHeader.setVisibility(View.VISIBLE);
						player.view_layout.setVisibility(VISIBLE);
						if(ConfigurationManager.getPlayRateUse(player.getContext()))
							player.mPlayerControlRight.setVisibility(View.VISIBLE);
						player.layout_seek_bar.setVisibility(VISIBLE);
					}

					break;

				// Hides the same views SHOW_OVERLAY shows; the rate controls change only when play
				// rate use is enabled, matching how they were shown.
				case HIDE_OVERLAY:
					if (player.mShowing) {
						player.mHeader.setVisibility(View.GONE);
						player.view_layout.setVisibility(GONE);
						if(ConfigurationManager.getPlayRateUse(player.getContext()))
							player.mPlayerControlRight.setVisibility(View.GONE);
						player.layout_seek_bar.setVisibility(GONE);
						player.mShowing = false;
					}
					break;

				case FADE_OUT:
					player.hideOverlay();
					break;

				// Refreshes the time labels and seek bar, then keeps ticking.
				case SHOW_PROGRESS:
					int pos = player.setOverlayProgress();
					Message msgc = obtainMessage(SHOW_PROGRESS);
					// Reschedules itself so the next tick lands on the next whole second of
					// playback: at position 3250 ms the delay is 750 ms. While not prepared or
					// buffering the position is 0, so the delay is a flat 1000 ms. The loop ends
					// only when hideOverlay or stopPopup removes SHOW_PROGRESS.
					sendMessageDelayed(msgc, 1000 - (pos % 1000));
					break;

				// Sent 500 ms after onPrepared when no start position was saved; it starts
				// playback and then the timers that need a running, prepared player.
				case PREPARED:
					player.isPrepared = true;

					// isPrepared is set first because setOverlayProgress and startSingleLMSSend do
					// nothing until it is true.
					player.startPlayBack();
					player.stopLoadingAnimation();

					if (player.data != null) {
						player.startStudyTimer();
						player.startRateTimer();

						if (player.player != null) {
							int duration = player.player.getDuration();
							// Sets the seek bar's range to the duration in milliseconds, so its
							// values match player positions directly.
							player.rangeSeekBar.setRangeValues(0, duration);
						}
					}

					// Starts the 3-second capture-app scan only when capture is not allowed by
					// settings or by the content.
					player.startDetectCaptureTimer();

					// With lmsTime "60" the first progress report goes out at once and then every
					// 60 seconds; a value of "0", a blank value or one that fails to parse sends
					// no periodic reports.
					if (StringUtil.isNotBlank(player.data.lmsURL)) {
						if (StringUtil.isNotBlank(player.data.lmsTime) && !StringUtil.equals(player.data.lmsTime, "0")) {
							int lmsT = 0;
							try {
								lmsT = Integer.parseInt(player.data.lmsTime.trim());
							} catch (NumberFormatException e) {
								//
							}

							player.startLMSSend(0, lmsT);
						}
					}

					// For DRM the delay and the interval are both drmTime: with "120" the first
					// check runs after 120 seconds; the interval, but not the delay, is raised to
					// at least 10 seconds by startDRMSend.
					if (StringUtil.isNotBlank(player.data.drmURL)) {
						if (StringUtil.isNotBlank(player.data.drmTime) && !StringUtil.equals(player.data.drmTime, "0")) {
							int drmT = 0;
							try {
								drmT = Integer.parseInt(player.data.drmTime.trim());
							} catch (NumberFormatException e) {
								//
							}

							player.startDRMSend(drmT, drmT);
						}
					}

					player.mRate.setText("X " + Lib.formatRateString(player.mCurrentPlayRate));

					// The speed is applied only when it differs from normal, as the player starts
					// at 1.0.
					if(player.mCurrentPlayRate != 1.0f) {
						try {
							player.setPlaybackParams(player.mCurrentPlayRate);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					break;

				case PREPARED_ERROR:
					if (!player.mPlaying) {
						player.dialogError(100);
					}
					break;

				// Same start-up as PREPARED, with a jump to the saved position; onPrepared delays
				// this message by 1000 ms instead of 500.
				case PREPARED_SEEK:
					player.isPrepared = true;
					player.startPlayBack();

					// Calls the player directly instead of seekTo, so mBuffering is not set and
					// the loading indicator is not re-shown; onSeekComplete still sends
					// BUFFERING_END.
					if(player.player != null)
						player.player.seekTo((int) player.mPlaySeekPosition);

					player.stopLoadingAnimation();

					if (player.data != null) {
						player.startStudyTimer();
						player.startRateTimer();

						if (player.player != null) {
							int duration = player.player.getDuration();
							player.rangeSeekBar.setRangeValues(0, duration);
						}
					}

					player.startDetectCaptureTimer();

					if (StringUtil.isNotBlank(player.data.lmsURL)) {
						if (StringUtil.isNotBlank(player.data.lmsTime) && !StringUtil.equals(player.data.lmsTime, "0")) {
							int lmsT = 0;
							try {
								lmsT = Integer.parseInt(player.data.lmsTime.trim());
							} catch (NumberFormatException e) {
								//
							}

							player.startLMSSend(0, lmsT);
						}
					}

					if (StringUtil.isNotBlank(player.data.drmURL)) {
						if (StringUtil.isNotBlank(player.data.drmTime) && !StringUtil.equals(player.data.drmTime, "0")) {
							int drmT = 0;
							try {
								drmT = Integer.parseInt(player.data.drmTime.trim());
							} catch (NumberFormatException e) {
								//
							}

							player.startDRMSend(drmT, drmT);
						}
					}

					player.mRate.setText("X " + Lib.formatRateString(player.mCurrentPlayRate));

					if(player.mCurrentPlayRate != 1.0f) {
						try {
							player.setPlaybackParams(player.mCurrentPlayRate);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					break;

				// Sent by onSeekComplete; clearing mBuffering lets seekTo accept the next seek and
				// lets setOverlayProgress report positions again.
				case BUFFERING_END:
					player.mBuffering = false;
					player.stopLoadingAnimation();
					break;

				// Sent 500 ms after onCompletion; on Android M and later the icon animates from
				// pause to play, older versions just swap the image.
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

					// Reports "end" and offers replay or close.
					player.dialogEndReached();
					break;

				// Feeds the current position in milliseconds to the subtitle track for the
				// selected subtitle index, then re-queues itself every 500 ms until
				// cancelScheduleSubtitle removes it.
				case SCHEDULE_SUBTITLE:
					if(player.player != null) {
						player.mSmiTrack.onTimedEvent(player.data.subtitlesIndex, player.player.getCurrentPosition());
					}

					player.mMediaPlayerHandler.sendEmptyMessageDelayed(SCHEDULE_SUBTITLE, 500);
					break;

				default:
					break;
			}
		}
	}

	View view_layout;

	/**
	 * UI
	 */
	View mHeader;
	ImageView mBack, mFinish;
	View mLoading;
	View mFastRewind, mFastForward;
	ImageView mPlayPause;
	View mPlayerControlRight;
	StrokeTextView currentTime, durationTime;
	TextView mRate;
	View layout_seek_bar;
	ImageView ivMode;
	StrokeTextView subtitlesView;

	ViewGroup progress_volume;
	ViewGroup progress_brightness;

	/**
	 * Leaves the popup for the full-screen player: it stores the position, study time and furthest
	 * position in data as seconds, stops the popup service and hands data to the chosen activity.
	 */
	View.OnClickListener mBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Positions are converted from milliseconds to seconds: 95400 ms is stored as "95".
			data.playCurTime = Long.toString(player.getCurrentPosition() / 1000);
			data.studyTime = Long.toString(mStudyTime);

			// An empty progressTime tells the next player no furthest-position limit is active.
			if(mUseMaxTime)
				data.progressTime = Long.toString(mMaxTime / 1000);
			else
				data.progressTime = "";

			new PopupPlayerService().stopService(getContext());

			Intent it;
			// offRatePlay always selects MediaPlayerActivity; otherwise decoder mode 0 uses
			// MediaPlayer2Activity on Android M and later, MediaPlayerActivity below that, and any
			// other mode uses ExoPlayer2Activity.
			if(data.offRatePlay) {
				MediaPlayerActivity.setContentsData(data);
				it = new Intent(mContext, MediaPlayerActivity.class);
			} else {
				int decoderMode = ConfigurationManager.getDecoderMode(mContext);

				if (decoderMode == 0) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						MediaPlayer2Activity.setContentsData(data);
						it = new Intent(mContext, MediaPlayer2Activity.class);
					} else {
						MediaPlayerActivity.setContentsData(data);
						it = new Intent(mContext, MediaPlayerActivity.class);
					}
				} else {
					ExoPlayer2Activity.setContentsData(data);
					it = new Intent(mContext, ExoPlayer2Activity.class);
				}
			}

			// FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity, as for a popup
			// run from a service.
			it.setAction(ACTION_RETURN_FROM_POPUP);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(it);
		}
	};

	/**
	 * Closes the popup by stopping the popup service.
	 */
	View.OnClickListener mFinishListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			new PopupPlayerService().stopService(getContext());
		}
	};

	/**
	 * Seeks only when the user releases the thumb; moving the thumb does nothing.
	 */
	RangeSeekBar.OnRangeSeekBarChangeListener seekBarChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
		@Override
		public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) { }
		@Override
		public void onStopTrackingTouch(RangeSeekBar bar, Object progress) {
			int pos = (Integer) progress;

			// With the limit on, a drop past the furthest position is pulled back: limit 120000 ms
			// and a drop at 300000 ms seeks to 120000 and shows a toast.
			if(mUseMaxTime) {
				if(pos > mMaxTime) {
					seekTo((int) mMaxTime);
					toast(getResources().getString(R.string.toast_cannot_over_max_time));

				} else {
					seekTo(pos);
					setOverlayProgress();
					currentTime.setText(Lib.millisToString(pos));
				}
			} else {
				seekTo(pos);
				setOverlayProgress();
				currentTime.setText(Lib.millisToString(pos));
			}
		}
	};

	/**
	 * Media Player Handle Value
	 */
	private static final int SHOW_OVERLAY = 2;
	/**
	 * Message codes for MediaPlayerHandler; FADE_OUT, SHOW_OVERLAY and the rest must stay distinct
	 * from each other and from SCHEDULE_SUBTITLE.
	 */
	private static final int HIDE_OVERLAY = 3;
	private static final int SHOW_PROGRESS = 4;
	private static final int SURFACE_SIZE = 5;
	private static final int PREPARED = 6;
	private static final int PREPARED_ERROR = 7;
	private static final int FADE_OUT_INFO = 8;
	private static final int BUFFERING_END = 9;
	private static final int PREPARED_SEEK = 10;
	private static final int FADE_OUT = 1;
	private static final int END_REACHED = 12;

	/**
	 * MediaPlayer
	 */
	MediaPlayer player;
	/**
	 * The player draws into this surface; its holder callback attaches the display and all player
	 * listeners.
	 */
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;

	/**
	 * HDMI Receive
	 */
	HDMIPluggedReceiver hdmiReceiver;

	/**
	 * Miracast
	 */
	MediaRouter mMediaRouter;
	MediaRouter.SimpleCallback mMediaRouterCallback;

	/**
	 * Smi Data
	 */
	MultiSmiTrack mSmiTrack = new MultiSmiTrack();
	/**
	 * Passed to mSmiTrack so subtitle parsing reports back through
	 * PlayerMediaTimeProvider.onPrepared and onData.
	 */
	PlayerMediaTimeProvider mMediaTimeProvider = new PlayerMediaTimeProvider();

	/**
	 * Download Manager Object
	 */
	SubtitlesFileManager mSubtitlesFileMgr = new SubtitlesFileManager(getContext());

	/**
	 * True when the final play address is a content, local HTTP or file URL; it selects subtitle
	 * paths, the mode icon, the DRM mode string and whether progress is saved to the local
	 * database.
	 */
	boolean mLocalPlay;
	/**
	 * Sequence number sent as "status" with each DRM check, starting at 0 and reset by
	 * initVariables.
	 */
	int drm_status;
	/**
	 * Session that routes hardware and headset media buttons to mMediaSessionCallback2; released
	 * in stopPopup.
	 */
	private MediaSessionCompat mMediaSessionCompat;

	/**
	 * Drag and Drop
	 */
	PopupWindowResizeMoveMgr mResizeMoveMgr;

	/**
	 * Set only when the subtitle track reports a successful parse; it gates starting and
	 * cancelling the subtitle tick.
	 */
	boolean mExistSubtitles;

	/**
	 * Posts toast work for the dialog methods, which can run on timer threads, to the thread that
	 * created the view.
	 */
	Handler handler = new Handler();

	/**
	 * Creates and activates the media session with MediaButtonReceiver as its button receiver, so
	 * button presses arrive while the popup is open.
	 */
	private void initMediaSession() {
		ComponentName compName = new ComponentName(getContext(), MediaButtonReceiver.class);

		mMediaSessionCompat = new MediaSessionCompat(getContext(), "Tag", compName, null);
		mMediaSessionCompat.setCallback(mMediaSessionCallback2);
		mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
		mMediaSessionCompat.setActive(true);
	}

	/**
	 * Handles only key-down media button events; play, pause and play/pause drive playback, while
	 * stop, fast forward, rewind, previous and next are consumed without any action.
	 */
	private final MediaSessionCompat.Callback mMediaSessionCallback2 = new MediaSessionCompat.Callback() {

		@Override
		public boolean onMediaButtonEvent(final Intent intent) {
			if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
				final KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (keyEvent == null) {

					return super.onMediaButtonEvent(intent);
				}

				// Key-up events and other actions fall through to the default session handling.
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

					switch (keyEvent.getKeyCode()) {
						case KeyEvent.KEYCODE_MEDIA_STOP:

							return true;
						case KeyEvent.KEYCODE_MEDIA_PAUSE:
							pausePlay();
							return true;
						case KeyEvent.KEYCODE_MEDIA_PLAY:
							resumePlay();
							return true;
						case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
							if (player.isPlaying()) {
								pausePlay();

							} else {
								resumePlay();

							}
							return true;
						case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
						case KeyEvent.KEYCODE_MEDIA_REWIND:
						case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
						case KeyEvent.KEYCODE_MEDIA_NEXT:
							return true;
						// Returning false leaves other keys to be handled elsewhere.
						default:
							return false;
					}
				}
			}

			return super.onMediaButtonEvent(intent);
		}
	};

	/**
	 * Builds the usable subtitle list: local playback keeps entries with a file path, streaming
	 * downloads each URL to a cache file and keeps those whose download returns 0.
	 */
	public void setSubtitlesBundles2() {
		ArrayList<SubtitlesData>descriptionSubtitles = new ArrayList<SubtitlesData>();

		// IDs are renumbered over kept entries only: of three subtitles where the second fails,
		// the rest get IDs 0 and 1.
		int subtitlesID = 0;
		if (mLocalPlay) {
			for (SubtitlesData subtitles : data.arrayListSubtitles) {
				if(StringUtil.isNotBlank(subtitles.subtitlesPath)) {
					subtitles.subtitlesID = subtitlesID;
					descriptionSubtitles.add(subtitles);

					subtitlesID++;
				}
			}
		} else {
			for (SubtitlesData subtitles : data.arrayListSubtitles) {
				if(StringUtil.isNotBlank(subtitles.subtitlesURL)){
					File smiFile = mSubtitlesFileMgr.createCacheFile(getContext(), subtitles.subtitlesURL);

					// This download runs on the SetContentsTask background thread, so it can
					// block.
					int result = mSubtitlesFileMgr.getSubtitlesFile(subtitles.subtitlesURL, smiFile);
					if (result == 0) {
						subtitles.subtitlesID = subtitlesID;
						subtitles.subtitlesPath = smiFile.getAbsolutePath();

						descriptionSubtitles.add(subtitles);

						subtitlesID++;
					}
				}
			}
		}

		// The list inside data is replaced in place, so later readers of data see only usable
		// subtitles with local paths.
		data.arrayListSubtitles.clear();
		data.arrayListSubtitles.addAll(descriptionSubtitles);

		// A non-empty list is handed to the subtitle track, which parses it and reports success
		// through mMediaTimeProvider; an empty list clears mExistSubtitles.
		if (data.arrayListSubtitles != null && data.arrayListSubtitles.size() > 0) {
			mSmiTrack.setTimeProvider(mMediaTimeProvider, data.arrayListSubtitles);
		} else {
			mExistSubtitles = false;
		}
	}

	/**
	 * Treats content URIs, localhost HTTP URLs and file URLs as local data; blank addresses are
	 * not local.
	 */
	boolean isLocalData(String mrl) {
		return StringUtil.isNotBlank(mrl) && (StringUtil.startsWith(mrl, "content") || StringUtil.startsWith(mrl, "http://localhost") || StringUtil.startsWith(mrl, "file://"));
	}

	/**
	 * Prepares content off the main thread, because the download lookup, subtitle downloads and
	 * setDataSource can block.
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
			playerData = params[0];

			// A matching downloaded copy replaces the play address before mLocalPlay is computed,
			// so a download turns streaming into local play.
			ZoneDownloadData dlData = getDownloadData(playerData);
			if (dlData != null)
				applyZoneDownloadData(dlData);

			mLocalPlay = isLocalData(playerData.mrl);

			if(ConfigurationManager.getUseSubtitles(getContext())) {
				setSubtitlesBundles2();
			}

			// The mode icon is updated through the handler, since this code runs on a background
			// thread.
			mAsyncTaskHandler.post(new Runnable() {
				@Override
				public void run() {
					ivMode.setImageResource(mLocalPlay ? R.drawable.ic_insert_drive_file : R.drawable.ic_cell_wifi);
				}
			});

			// Saved values that fail to parse leave the previous mStudyTime or mMaxTime unchanged.
			try {
				mStudyTime = Long.parseLong(playerData.studyTime);
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}

			try {
				mMaxTime = Long.parseLong(playerData.progressTime);
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}

			// progressTime is in seconds: "90" becomes a 90000 ms limit, while 0 or less disables
			// the limit.
			if(mMaxTime > 0)
				setMaxTime(mMaxTime);
			else
				notUseMaxTime();

			// A saved rate above mCurrentRateMax is clamped: a saved 2.5 with max 2.0 gives 2.0.
			if(ConfigurationManager.getPlayRateUse(getContext())) {
				mCurrentPlayRate = ConfigurationManager.getPlayRate(getContext()) > mCurrentRateMax ? mCurrentRateMax : ConfigurationManager.getPlayRate(getContext());
			} else {
				mCurrentPlayRate = 1.0f;
			}

			// Starts asynchronous preparation; the prepared listener continues the start-up on the
			// main thread.
			preparePlayBack(playerData.mrl, playerData.playCurTime);

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);


		}
	}

	public PopupMediaPlayerView(Context context) {
		super(context);
		init();
	}

	/**
	 * Assigns data before init, because init reads the video size from it to create the resize and
	 * move manager.
	 */
	public PopupMediaPlayerView(Context context, ZonePlayerData _data) {
		super(context);

		mContext = context;
		data = _data;

		init();
	}

	/**
	 * After a rotation the window is kept inside the screen and resized, and the subtitle size is
	 * chosen again from the new orientation.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		mResizeMoveMgr.checkMovingRange();
		mResizeMoveMgr.resizePopupPlayView();

		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		if(windowManager != null) {
			Point size = new Point();
			windowManager.getDefaultDisplay().getSize(size);

			screenWidth = size.x;
			screenHeight = size.y;

			// Landscape uses the subtitles_text size, portrait the smaller popup size.
			if(size.x > size.y) {
				subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.subtitles_text));
			} else {
				subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_subtitles_text));
			}
		}
	}

	/**
	 * Passes every touch to the resize and move manager, which reports taps back through onEvent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// ANDing the raw action with its masked form leaves only the masked action, so pointer
		// index bits don't affect the switch.
		switch (ev.getAction() & ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mResizeMoveMgr.touchDown(ev);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mResizeMoveMgr.touchPointerDown(ev);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mResizeMoveMgr.touchPointerUp(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				mResizeMoveMgr.touchMove(ev);
				break;
			case MotionEvent.ACTION_UP:
				mResizeMoveMgr.touchUp(ev);
				break;
		}

		// Always consumes the touch so the window keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * Called by the resize and move manager; every reported event toggles the overlay.
	 */
	@Override
	public void onEvent(MotionEvent e, int mode, int curX, int curY) {
		if(!mShowing)
			showOverlay();
		else
			hideOverlay();
	}

	/**
	 * Inflates the layout, wires controls and creates the MediaPlayer; it must run after data is
	 * set and before startPopup uses the views.
	 */
	void init() {
		View.inflate(getContext(), R.layout.popup_exo_player, this);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setClickable(true);

		// The manager owns the window layout parameters used by startPopup and receives this
		// view's touches.
		mResizeMoveMgr = new PopupWindowResizeMoveMgr(this, data.videoWidth, data.videoHeight, this);

		initMediaSession();

		/**
		 * UI
		 */
		mHeader = findViewById(R.id.player_header);
		view_layout = findViewById(R.id.view_layout);
		mBack = (ImageView) findViewById(R.id.player_back);
		mFinish = (ImageView) findViewById(R.id.player_finish);
		ivMode = (ImageView) findViewById(R.id.iv_mode);
		mLoading = findViewById(R.id.player_loading);
		mFastRewind = findViewById(R.id.player_fast_rewind);
		mPlayPause = (ImageView) findViewById(R.id.player_play);
		mFastForward = findViewById(R.id.player_fast_forward);

		mPlayerControlRight = findViewById(R.id.player_controller_right);

		mRate = (TextView) findViewById(R.id.player_rate);
		View rate_up = findViewById(R.id.rate_up);
		View rate_down = findViewById(R.id.rate_down);

		subtitlesView = (StrokeTextView) findViewById(R.id.subtitles_view);

		mBack.setOnClickListener(mBackListener);
		mFinish.setOnClickListener(mFinishListener);
		mFastRewind.setOnClickListener(mFastRewindListener);
		mPlayPause.setOnClickListener(mPlayPauseListener);
		mFastForward.setOnClickListener(mFastForwardListener);

		rate_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRateUp();
			}
		});

		rate_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRateDown();
			}
		});

		// The player is created here so setPlayReady has one even if the surface is not created
		// yet; surfaceCreated creates another only if this one is missing.
		if (player == null)
			player = new MediaPlayer();

		surfaceView = (SurfaceView) findViewById(R.id.surface_player);
		surfaceHolder = surfaceView.getHolder();
		// Player listeners are attached only when the surface is created, in mSurfaceCallback.
		surfaceHolder.addCallback(mSurfaceCallback);

		layout_seek_bar = findViewById(R.id.layout_seek_bar);
		currentTime = (StrokeTextView) findViewById(R.id.player_time);
		rangeSeekBar = (RangeSeekBar)findViewById(R.id.player_seek_bar);
		rangeSeekBar.setOnRangeSeekBarListener(seekBarChangeListener);
		durationTime = (StrokeTextView) findViewById(R.id.player_length);

		progress_brightness = (ViewGroup) findViewById(R.id.progress_brightness);
		progress_volume = (ViewGroup) findViewById(R.id.progress_volume);

		cb = ContentsDatabase2.getInstance(getContext());

		mSkipTime = ConfigurationManager.getFastSeekTime(getContext());

		audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

		// Blocks other apps from capturing this app's audio on Android Q and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_NONE);
		}

		// The microphone stays muted while the popup exists; stopPopup unmutes it.
		audioManager.setMicrophoneMute(true);
	}

	/**
	 * Opens the window: it sizes subtitles for the current orientation, adds the view to the
	 * WindowManager, starts the output detectors and loads the content; without a WindowManager
	 * nothing happens.
	 */
	public void startPopup() {
		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		if(windowManager == null)
			return;

		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);

		screenWidth = size.x;
		screenHeight = size.y;

		if(size.x > size.y) {
			subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.subtitles_text));
		} else {
			subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_subtitles_text));
		}

		/**
         * Window Manager Setting
         */
		windowManager.addView(this, mResizeMoveMgr.getLayoutParam());

		/**
		 * Set KeepScreenOn
		 */
		setKeepScreenOn(true);

		// Loading stays visible until PREPARED or PREPARED_SEEK hides it.
		startLoadingAnimation();

		if (data != null) {
			startHDMIReceiver();

			startMediaRouterCallback();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// The surface is marked secure, blocking screenshots and screen recording of the
				// video, unless capture is allowed by settings or the content.
				if (!ConfigurationManager.getAllowCapture(getContext()) && !data.captureOn) {
					surfaceView.setSecure(true);
				}
			}

			// Runs the background loading task; everything after this continues in the player
			// callbacks.
			setContents(data);
		}
	}

	/**
	 * Closes the window and releases resources in a fixed order: the "close" report is sent while
	 * the player still exists, and the player is released only after the timers are stopped.
	 */
	public void stopPopup() {
		// The current rate is saved only when rate use and rate saving are both enabled.
		if(ConfigurationManager.getPlayRateUse(getContext())) {
			if (ConfigurationManager.getSavePlayRate(getContext()))
				ConfigurationManager.setPlayRate(getContext(), mCurrentPlayRate);
		}

		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		if(windowManager != null) {
			windowManager.removeView(this);
		}

		setKeepScreenOn(false);

		stopHDMIReceiver();
		stopMediaRouterCallback();

		// This sends the final "close" LMS report from the live player position before any timer
		// is cancelled.
		stopAllTimerScheduler();

		initVariables();
		// Stops the progress loop so it does not touch the player after release.
		mMediaPlayerHandler.removeMessages(SHOW_PROGRESS);

		if(player != null) {
			player.release();
			player = null;
		}

		audioManager.setMicrophoneMute(false);

		if(mMediaSessionCompat != null) {
			mMediaSessionCompat.release();
			mMediaSessionCompat = null;
		}
	}

	/**
	 * Saved play time is in seconds; any positive value makes onPrepared use PREPARED_SEEK: "95"
	 * gives a start position of 95000 ms, while blank, "0" or unparsable text starts from the
	 * beginning.
	 */
	void preparePlayBack(final String mrl, final String currentTime) {
		long currentTimeS = 0L;
		try {
			currentTimeS = Long.parseLong(currentTime);
		} catch(NumberFormatException e) {
			//
		}

		if (currentTimeS > 0) {
			mPlaySeek = true;
			mPlaySeekPosition = currentTimeS * 1000;
		} else {
			mPlaySeek = false;
			mPlaySeekPosition = 0;
		}

		setPlayReady(mrl);
	}

	/**
	 * Takes seconds and stores milliseconds: 90 becomes 90000.
	 */
	void setMaxTime(long maxTime) {
		mUseMaxTime = true;
        mMaxTime = maxTime * 1000;
	}

	void notUseMaxTime() {
        mUseMaxTime = false;
    }

	/**
	 * Sends a "player" request header with the media request, then prepares asynchronously; an
	 * IOException is only printed, leaving the loading indicator shown.
	 */
	void setPlayReady(String mrl) {
		Uri playUri = Uri.parse(mrl);

		HashMap<String, String> header = new HashMap();
		header.put("player", "zoneplayer");

		try {
			player.setDataSource(getContext(), playUri, header);
			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void startLoadingAnimation() {
		if (mLoading != null)
			mLoading.setVisibility(View.VISIBLE);
	}

	void stopLoadingAnimation() {
		if (mLoading != null)
			mLoading.setVisibility(View.GONE);
	}

	/**
	 * Marks playing before start so the study and rate timers count from the first tick.
	 */
	void startPlayBack() {
		mPlaying = true;
		mPaused = false;

		if(player != null)
			player.start();
	}

	/**
	 * Seeks by position in milliseconds; while a previous seek is still buffering the call is
	 * dropped, and mBuffering stays set until BUFFERING_END arrives.
	 */
	void seekTo(long position) {
		if (mBuffering)
			return;

		startLoadingAnimation();

		if (player != null) {
			// Seeks into the last 10 seconds are moved back 10 seconds: with a 600000 ms duration,
			// 595000 becomes 585000.
			if (position > player.getDuration() - 10000) {
				position = position - 10000;
			}
			mBuffering = true;
			player.seekTo((int) position);
		}
	}

	/**
	 * Resumes only a paused player and swaps the icon on the view thread, as media buttons and
	 * dialogs can call this from elsewhere.
	 */
	void resumePlay() {
		if (player != null) {
			if (!player.isPlaying()) {
				mPlaying = true;

				player.start();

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
	}

	/**
	 * Pauses only a playing player; it is called from timer threads too, which is why the icon
	 * change is posted to the handler.
	 */
	void pausePlay() {
		if (player != null) {
			if (player.isPlaying()) {
				mPlaying = false;

				player.pause();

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
	}

	/**
	 * Shows the overlay and starts the SHOW_PROGRESS loop; pending SHOW_OVERLAY messages are
	 * dropped first.
	 */
	void showOverlay() {
		mMediaPlayerHandler.removeMessages(SHOW_OVERLAY);
		mMediaPlayerHandler.sendEmptyMessage(SHOW_OVERLAY);

		mMediaPlayerHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	/**
	 * Hides the overlay and stops the progress loop, so the labels are not refreshed while hidden.
	 */
	void hideOverlay() {
		mMediaPlayerHandler.removeMessages(HIDE_OVERLAY);

		mMediaPlayerHandler.sendEmptyMessage(HIDE_OVERLAY);

		mMediaPlayerHandler.removeMessages(SHOW_PROGRESS);
	}

	/**
	 * Jumps back by the configured skip time in seconds, never below 0: at 8000 ms with a
	 * 10-second skip it seeks to 0.
	 */
	View.OnClickListener mFastRewindListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			long pos = player.getCurrentPosition();

			// mSkipTime is seconds and positions are milliseconds.
			pos -= mSkipTime * 1000;

			if (pos < 0)
				pos = 0;

			seekTo(pos);
		}
	};

	/**
	 * Jumps forward by the skip time; with the limit on, a target past the furthest position seeks
	 * to that position and shows a toast instead.
	 */
	View.OnClickListener mFastForwardListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			long pos = player.getCurrentPosition();
			pos += mSkipTime * 1000;

			if(mUseMaxTime) {
				if(pos > mMaxTime){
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

	/**
	 * Toggles playback from the player's live state, then shows the overlay so the new icon is
	 * visible.
	 */
	View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (player.isPlaying()) {
				pausePlay();
			} else {
				resumePlay();
			}

			showOverlay();
		}
	};

	/**
	 * Updates the seek bar and both time labels and returns the current position in milliseconds,
	 * or 0 while unprepared, released or buffering so the seek bar does not jump during a seek.
	 */
	private int setOverlayProgress() {
		if (player == null || !isPrepared) {
			return 0;
		}

		if (mBuffering)
			return 0;

		int position = 0;

		int time = player.getCurrentPosition();
		int length = player.getDuration();

		rangeSeekBar.setCurrentValue(time);

		if (time >= 0)
			currentTime.setText(Lib.millisToString(time));

		if (length >= 0)
			durationTime.setText(Lib.millisToString(length));

		position = time;

		return position;
	}

	/**
	 * Shows the pause icon at once and defers the start to the handler; a saved position waits
	 * 1000 ms and sends PREPARED_SEEK, otherwise 500 ms and PREPARED.
	 */
	MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer p) {
			mPlayPause.setImageResource(R.drawable.vector_pause);

			if(mPlaySeek) {
				mMediaPlayerHandler.sendEmptyMessageDelayed(PREPARED_SEEK, 1000);
			} else {
				mMediaPlayerHandler.sendEmptyMessageDelayed(PREPARED, 500);
			}
		}
	};

	/**
	 * Each completed seek, including the start-up seek, clears buffering through BUFFERING_END.
	 */
	MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			mMediaPlayerHandler.sendEmptyMessage(BUFFERING_END);
		}
	};

	/**
	 * Any player error stops the popup service and shows a long network-error toast.
	 */
	MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			new PopupPlayerService().stopService(getContext());
			Lib.toaster(getContext(), "네트워크 환경이 원활하지 않습니다. 네트워크 연결 상태를 확인해주세요.", Toast.LENGTH_LONG);
			// Returning true marks the error handled, so the player does not also call the
			// completion listener.
			return true;
		}

	};

	/**
	 * Stores the new video size and sends SURFACE_SIZE to the handler.
	 */
	MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangeListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			mVideoWidth = width;
			mVideoHeight = height;
			mMediaPlayerHandler.sendEmptyMessage(SURFACE_SIZE);
		}
	};

	/**
	 * Completion is reported to the handler after 500 ms as END_REACHED.
	 */
	MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer player) {
			mMediaPlayerHandler.sendEmptyMessageDelayed(END_REACHED, 500);
		}
	};

	/**
	 * Attaches the player to the surface and registers every player listener once the surface
	 * exists.
	 */
	SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if(player == null)
				player = new MediaPlayer();

			player.setDisplay(holder);

			player.setOnPreparedListener(mPreparedListener);
			player.setOnErrorListener(mErrorListener);
			player.setOnSeekCompleteListener(mSeekCompleteListener);
			player.setOnVideoSizeChangedListener(mVideoSizeChangeListener);
			player.setOnCompletionListener(mCompletionListener);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};

	/**
	 * Starts the one-second tick of TimesTimerTask, which counts study time and tracks the
	 * furthest position; the null check stops a second timer from starting.
	 */
	void startStudyTimer() {
		mPlaying = true;

		if (timerTimes == null) {
			timerTimes = new Timer();
			timerTimes.schedule(new TimesTimerTask(), 1000, (int)(1000));
		}
	}

	void stopStudyTimer() {
		if (timerTimes != null) {
			timerTimes.cancel();
			timerTimes = null;
		}
	}

	/**
	 * Restarts the rate timer, ticking every PERIOD_RATE_TIME ms from now.
	 */
	void startRateTimer() {
		stopRateTimer();

		if(mTimerRateTime == null) {
			mTimerRateTime = new Timer();
			mTimerRateTime.schedule(new RateTimerTask(), 0, (int)(PERIOD_RATE_TIME));
		}
	}

	void stopRateTimer() {
		if (mTimerRateTime != null) {
			mTimerRateTime.cancel();
			mTimerRateTime = null;
		}
	}

	/**
	 * Sends a final "close" report while the player still exists, then stops the LMS, DRM, study,
	 * rate and capture timers and the subtitle tick.
	 */
	void stopAllTimerScheduler() {
		if(player != null)
			startSingleLMSSend("close", player.getDuration(), player.getCurrentPosition());

		stopLMSSend();
		stopDRMSend();

		stopStudyTimer();
		stopRateTimer();
		stopDetectCaptureTimer();

		cancelScheduleSubtitle();
	}

	/**
	 * Resets the playback flags and the DRM counter and clears the saved pause progress, ready for
	 * a replay or a new session.
	 */
	void initVariables() {
		mPlaying = false;
		mFinished = false;
		mPaused = false;

		drm_status = 0;

		ConfigurationManager.setPauseProgress(getContext(), 0);
	}

	/**
	 * Each timer has its own thread; every start method creates a new Timer and every stop method
	 * cancels and clears it, so a stopped timer is never restarted.
	 */
	Timer timerTimes;
	Timer mTimerRateTime;

	Timer timerLMS;
	Timer timerDetectCapture;
	Timer timerDRM;

	/**
	 * Runs on the thread pool executor, so loading never waits behind other AsyncTasks.
	 */
	void setContents(ZonePlayerData playerData) {
		new SetContentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, playerData);
	}

	/**
	 * Periodic progress report: it sends durations and positions in seconds, normal and rate time,
	 * and the furthest position to the LMS URL, then resets the normal and rate counters.
	 */
	class LMSTimerTask2 extends TimerTask {
		@Override
		public void run() {
			// Paused, finished or released playback sends nothing for this tick.
			if (player == null || mPaused || mFinished)
				return;

			if (getContext() == null) {
				return;
			}

			final long durationTime = player.getDuration();
			final long currentTime = player.getCurrentPosition();

			if (data != null) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("site-id", data.siteID);
				params.put("user-id", data.userID);
				try {
					if(StringUtil.isNotBlank(data.extInfo)) {
						params.put("ext-info", URLEncoder.encode(data.extInfo, "EUC-KR"));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				params.put("duration-time", String.valueOf(durationTime/1000));
				params.put("play-cur-time", String.valueOf(currentTime/1000));
				params.put("progress-time", String.valueOf(mMaxTime/1000));
				params.put("normal-time", String.valueOf(getNormalTime()));
				params.put("rate-time", String.valueOf(getRateTime()));
				params.put("device-info", Lib.getDeviceUUID(getContext()));
				params.put("mode", "play");

				if (ConfigurationManager.getDebug(getContext())) {
					mAsyncTaskHandler.post(new Runnable() {
						@Override
						public void run() {
							Lib.toaster(getContext(), "LMSTimerTask: lecture-id: " + data.lectureID + " / current: " + currentTime, Toast.LENGTH_LONG);
						}
					});
				}

				// This value parsed to a non-zero number when PREPARED scheduled this timer, as
				// startLMSSend does not schedule with 0.
				int lmsTime = Integer.parseInt(data.lmsTime.trim());
				// Intervals over 30 seconds get up to 5 attempts, with a 1-second sleep after each
				// response whose body does not contain "1"; a missing response retries at once.
				if(lmsTime > 30) {
					int maxRetry = 5;
					for(int i = 0; i < maxRetry; i++) {
						SimpleHttpResponse response = HttpUtil.with().get(data.lmsURL, null, params, data.cookie);

						if(response != null && response.getHttpResponseBody() != null) {
							String result = new String(response.getHttpResponseBody());

							// Any body containing the character "1" counts as accepted.
							if(StringUtil.contains(result, "1")) {
								break;
							} else {
								try {
									Thread.sleep(1 * 1000);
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

			// Counters are cleared after every run, even when every attempt failed.
			if (data != null) {
				data.mNormalTime = 0.0f;
				data.mRateTime = 0.0f;
			}
		}
	}

	/**
	 * Schedules periodic LMS reports with both times in seconds; interval 0 does nothing and
	 * smaller intervals are raised to 10, so "5" reports every 10 seconds.
	 */
	void startLMSSend(long after, long interval) {
		if (interval == 0) {
			return;
		}

		stopLMSSend();

		timerLMS = new Timer();

		if (interval < 10) {
			interval = 10;
		}

		// Timer takes milliseconds, hence the scaling of both values.
		timerLMS.schedule(new LMSTimerTask2(), after * 1000, interval * 1000);
	}

	void stopLMSSend() {
		if (timerLMS != null) {
			timerLMS.cancel();
			timerLMS = null;
		}
	}

	/**
	 * Every 3 seconds checks a fixed list of package names through Lib.isRunningProcess; any match
	 * pauses playback and closes the popup on the view thread.
	 */
	class DetectCaptureTask extends TimerTask {
		final String[] detectProcess = {"com.rsupport", "com.ahranta.android.scrd.m", "com.samsung.smartviewad", "com.samsung.smartview"};

		@Override
		public void run() {
			// The loop continues after a match, so several matches in one pass post several pause
			// and close actions.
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
	 * Scheduled only when capture is disallowed by settings and by the content, with a 3-second
	 * delay and period; a running timer is not replaced.
	 */
	void startDetectCaptureTimer() {
		if (data == null) {
			return;
		}

		if (!ConfigurationManager.getAllowCapture(getContext()) && !data.captureOn) {
			if (timerDetectCapture == null) {
				timerDetectCapture = new Timer();
				timerDetectCapture.schedule(new DetectCaptureTask(), (int) (3 * 1000), (int) (3 * 1000));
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
	 * Periodic DRM check: it sends the device, status counter and play mode to the DRM URL; an
	 * empty body or code "0" in the JSON reply pauses playback and closes the popup.
	 */
	class DRMTimerTask extends TimerTask {
		@Override
		public void run() {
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
				if(StringUtil.isNotBlank(data.extInfo)) {
					params.put("ext-info", URLEncoder.encode(data.extInfo, "EUC-KR"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			params.put("device-info", Lib.getDeviceUUID(getContext()));
			// The counter goes up with each request, 0, 1, 2 and so on, until initVariables resets
			// it.
			params.put("status", String.valueOf(drm_status++));
			params.put("mode", mLocalPlay ? "DRM" : "STREAMING");

			SimpleHttpResponse response = HttpUtil.with().get(data.drmURL, null, params, data.cookie);

			if(ConfigurationManager.getDebug(getContext())) {
				mAsyncTaskHandler.post(new Runnable() {
					@Override
					public void run() {
						Lib.toaster(getContext(), params.toString());
					}

				});
				Lib.log("DRMTimerTask: " + params.toString());
			}

			// No response or a null body leaves playback running; only an empty body counts as a
			// DRM error here.
			if (response != null && response.getHttpResponseBody() != null) {
				String result = new String(response.getHttpResponseBody());

				if (StringUtil.isNotBlank(result)) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}

					parseDRMResponse(jsonObject);
				} else {
					dialogDRMError(null);
				}
			}
		}
	}

	/**
	 * Reads optional "code" and "message"; only code "0" pauses and closes, showing the server
	 * message if present, and a reply without "code" changes nothing.
	 */
	void parseDRMResponse(JSONObject jsonObject) {
		if (jsonObject == null)
			return;

		try {
			String code = null, message = null;

			if (jsonObject.has("code")) {
				code = jsonObject.getString("code");
			}

			if (jsonObject.has("message")) {
				message = jsonObject.getString("message");
			}

			if (StringUtil.equals(code, "0")) {
				pausePlay();
				dialogDRMError(message);
			}

		} catch (JSONException e) {
			Lib.log("drm auth response json fail: " + jsonObject.toString());
		}
	}

	/**
	 * Like startLMSSend, with the same 10-second minimum interval; the first delay is not clamped,
	 * so 5 waits 5 seconds and then runs every 10.
	 */
	void startDRMSend(long after, long interval) {
		if (interval == 0) {
			return;
		}

		stopDRMSend();

		timerDRM = new Timer();

		if (interval < 10) {
			interval = 10;
		}

		timerDRM.schedule(new DRMTimerTask(), after * 1000, interval * 1000);
	}

	void stopDRMSend() {
		if (timerDRM != null) {
			timerDRM.cancel();
			timerDRM = null;
		}
	}

	/**
	 * Shows or hides the subtitle view from the current setting and restarts the 500 ms subtitle
	 * tick; with no parsed subtitles nothing happens.
	 */
	void scheduleSubtitleListener() {
		if(mExistSubtitles) {
			if(ConfigurationManager.getUseSubtitles(getContext())){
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

			// Removing pending ticks first keeps only one SCHEDULE_SUBTITLE loop running.
			mMediaPlayerHandler.removeMessages(SCHEDULE_SUBTITLE);
			mMediaPlayerHandler.sendEmptyMessageDelayed(SCHEDULE_SUBTITLE, 0);
		}
	}

	/**
	 * Stops the subtitle tick; it does nothing when no subtitles were parsed, since no tick was
	 * started.
	 */
	void cancelScheduleSubtitle() {
		if(mExistSubtitles)
			mMediaPlayerHandler.removeMessages(SCHEDULE_SUBTITLE);
	}

	/**
	 * Sends one report with the given mode ("close" or "end") on a new thread, saving local
	 * progress first; it does nothing before the player is prepared.
	 */
	void startSingleLMSSend(final String mode, final long durationTime, final long currentTime) {
		if(!isPrepared)
			return;

		if(data == null) {
			return;
		}

		if (getContext() == null) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Converts milliseconds to seconds for the database: 95400 ms is saved as 95.
				saveLMSInfoToLocalDB(durationTime/1000, currentTime/1000, mStudyTime, mMaxTime/1000);

				if (StringUtil.isNotBlank(data.lmsURL)) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("site-id", data.siteID);
					params.put("user-id", data.userID);
					try {
						if(StringUtil.isNotBlank(data.extInfo)) {
							params.put("ext-info", URLEncoder.encode(data.extInfo, "EUC-KR"));
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					params.put("duration-time", String.valueOf(durationTime/1000));
					params.put("play-cur-time", String.valueOf(currentTime/1000));
					params.put("progress-time", String.valueOf(mMaxTime/1000));
					params.put("normal-time", String.valueOf(getNormalTime()));
					params.put("rate-time", String.valueOf(getRateTime()));
					params.put("device-info", Lib.getDeviceUUID(getContext()));
					params.put("mode", mode);

					if (ConfigurationManager.getDebug(getContext())) {
						mAsyncTaskHandler.post(new Runnable() {
							@Override
							public void run() {
								Lib.toaster(getContext(), "SingleLMSSend: lecture-id: " + data.lectureID + " / current: " + currentTime, Toast.LENGTH_LONG);
							}
						});
					}

					boolean lmsResult = false;

					// Unlike the periodic task this parse is not trimmed and a failure falls back
					// to 0, selecting the single-attempt path.
					int lmsTime = 0;
					try {
						lmsTime = Integer.parseInt(data.lmsTime);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					// Same retry rule as the periodic task, except that a body containing "1" is
					// also recorded as success.
					if(lmsTime > 30) {
						int maxRetry = 5;
						for(int i = 0; i < maxRetry; i++) {
							SimpleHttpResponse response = HttpUtil.with().get(data.lmsURL, null, params, data.cookie);

							if(response != null && response.getHttpResponseBody() != null) {
								String result = new String(response.getHttpResponseBody());

								if(StringUtil.contains(result, "1")) {
									lmsResult = true;
									break;
								} else {
									try {
										Thread.sleep(1 * 1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}
					} else {
						SimpleHttpResponse response = HttpUtil.with().get(data.lmsURL, null, params, data.cookie);
						if(response != null && response.getHttpResponseBody() != null) {
							String result = new String(response.getHttpResponseBody());
							if(StringUtil.contains(result, "1")) {
								lmsResult = true;
							}
						}
					}

					// An unaccepted report is stored in the LMS database with the bookmarks and
					// send time, so it can be sent later.
					if (!lmsResult) {
						LMSDTO dto = new LMSDTO();
						dto.setLmsID(-1);
						dto.setUserID(data.userID);
						dto.setCourseID(data.courseID);
						dto.setLectureID(data.lectureID);
						dto.setLmsURL(data.lmsURL);
						dto.setLmsTime(data.lmsTime);
						dto.setExtInfo(data.extInfo);

						dto.setDurationTime((int)(durationTime/1000));
						dto.setCurrentTime((int)(currentTime/1000));
						dto.setProgressTime((int)(mMaxTime/1000));
						dto.setNormalTime(getNormalTime());
						dto.setRateTime(getRateTime());
						dto.setBookmarkList(makeBookmarkList());
						dto.setDeviceInfo(Lib.getDeviceUUID(getContext()));
						dto.setMode(mode);
						dto.setSendTime(System.currentTimeMillis());

						final int ret = LMSDBHelper.with(getContext()).insert(dto);

						if(ConfigurationManager.getDebug(getContext())) {
							mAsyncTaskHandler.post(new Runnable() {
								@Override
								public void run() {
									Lib.toaster(getContext(), "LMSDBHelper.insert: " + ret);
								}

							});
						}
					}

					// Study time, furthest position and the rate counters are reset after the
					// report, whatever its result.
					mStudyTime = 0L;
					mMaxTime = 0L;

					if (data != null) {
						data.mNormalTime = 0.0f;
						data.mRateTime = 0.0f;
					}
				}
			}
		}).start();
	}

	/**
	 * Builds a JSON array of {title, time} objects from the bookmarks and URL-encodes it as
	 * EUC-KR; an encoding failure yields an empty string.
	 */
	private String makeBookmarkList() {
		JSONArray jsonArray = new JSONArray();

		for(BookmarkData item: data.arrayListBookmark) {
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("title", item.title);
				jsonObject.put("time", item.startTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			jsonArray.put(jsonObject);
		}

		String result = "";

		try {
			result = URLEncoder.encode(jsonArray.toString(), "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			//
		}

		return result;
	}

	/**
	 * Saves progress in seconds for local playback of a downloaded file only; the percentage is
	 * position over duration, so 150 of 600 seconds gives 25.
	 */
	void saveLMSInfoToLocalDB(long duration, long currentTime, long studyTime, long max) {
		if (mLocalPlay) {
			if (StringUtil.isNotBlank(data.fileID)) {
				int progress = (int) ((float) currentTime / (float) duration * 100.0f);

				// The furthest position is stored only while the limit is active; otherwise it is
				// saved as null.
				if (mUseMaxTime) {
					cb.saveStudyProgress(data.fileID, Long.toString(currentTime), Long.toString(studyTime), Long.toString(max), progress);
				} else {
					cb.saveStudyProgress(data.fileID, Long.toString(currentTime), Long.toString(studyTime), null, progress);
				}
			}
		}
	}

	/**
	 * Registers the HDMI receiver once, only when Miracast is disallowed by settings and the
	 * content.
	 */
	void startHDMIReceiver() {
		if(hdmiReceiver != null)
			return;

		if (data == null) {
			return;
		}

		if (!ConfigurationManager.getAllowMiracast(getContext()) && !data.captureOn) {
			IntentFilter hdmiFilter = new IntentFilter();
			hdmiFilter.addAction("android.intent.action.HDMI_PLUGGED");
			hdmiFilter.addAction("com.sonyericsson.intent.action.HDMI_EVENT");

			hdmiReceiver = new HDMIPluggedReceiver();
			getContext().registerReceiver(hdmiReceiver, hdmiFilter);
		}
	}

	/**
	 * Unregisters under the same condition that registered, so the receiver is removed only when
	 * it was added.
	 */
	void stopHDMIReceiver() {
		if (data == null) {
			return;
		}

		if (!ConfigurationManager.getAllowMiracast(getContext()) && !data.captureOn) {
			if (hdmiReceiver != null) {
				getContext().unregisterReceiver(hdmiReceiver);
				hdmiReceiver = null;
			}
		}
	}

	/**
	 * On an HDMI broadcast whose "state" extra is true, pauses and closes the popup; an unplug
	 * event is ignored.
	 */
	class HDMIPluggedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();

				if (StringUtil.equals(action, "android.intent.action.HDMI_PLUGGED") || StringUtil.equals(action, "com.sonyericsson.intent.action.HDMI_EVENT")) {
					boolean plugged = intent.getBooleanExtra("state", false);

					if (plugged) {
						pausePlay();

						dialogMiracastDetect();
					}
				}
			}
		}
	}

	/**
	 * Watches live video routes for a presentation display on Android 4.2 and later, only when
	 * Miracast is disallowed, and pauses and closes the popup when one is found.
	 */
	void startMediaRouterCallback() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return;
		}

		// A callback that is already registered is not registered again.
		if ((mMediaRouter != null) && (mMediaRouterCallback != null))
			return;

		if (data == null) {
			return;
		}

		if (!ConfigurationManager.getAllowMiracast(getContext()) && !data.captureOn) {
			mMediaRouter = (MediaRouter)getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);

			// A route already showing on an external display closes the popup before the callback
			// is added.
			if (mMediaRouter != null && mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO).getPresentationDisplay() != null) {
				pausePlay();
				dialogMiracastDetect();
			}

			mMediaRouterCallback = new MediaRouter.SimpleCallback() {
				@Override
				public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
					Display presentationDisplay = info.getPresentationDisplay();

					if(presentationDisplay != null) {
						pausePlay();
						dialogMiracastDetect();
					}
				}
			};

			mMediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mMediaRouterCallback);
		}
	}

	/**
	 * Removes the route callback under the same conditions used to add it.
	 */
	void stopMediaRouterCallback() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return;
		}

		if ((mMediaRouter == null) || (mMediaRouterCallback == null))
			return;

		if (data == null) {
			return;
		}

		if (!ConfigurationManager.getAllowMiracast(getContext()) && !data.captureOn) {
			if (mMediaRouter != null) {
				mMediaRouter.removeCallback(mMediaRouterCallback);
			}
		}
	}

	/**
	 * get fit contents data
	 */
	ZoneDownloadData getDownloadData(ZonePlayerData data) {
		// Returns the downloaded file for this content, or null when there is no data, when the
		// address is already a local HTTP or file URL, or when any of the site, course or lecture
		// IDs is blank.
		if (data == null)
			return null;

		if(StringUtil.isNotBlank(data.mrl) && (StringUtil.startsWith(data.mrl, "http://localhost") || StringUtil.startsWith(data.mrl, "file://")))
			return null;
		else if (StringUtil.isNotBlank(data.siteID) && StringUtil.isNotBlank(data.courseID) && StringUtil.isNotBlank(data.lectureID))
			return cb.getFileInfoDetail(data.siteID, data.courseID, data.lectureID);

		return null;
	}

	/**
	 * Rewrites the play address to the downloaded file: a certified file with isCert above 0 is
	 * served through the local HTTP server port, any other file is opened as a file URL.
	 */
	void applyZoneDownloadData(ZoneDownloadData download) {
		String playUrl = download.isCert > 0 ? "http://localhost:" + IMGApplication.mZoneHttpDPort + download.filePath : "file://" + download.filePath;
		data.mrl = playUrl;
		data.fileID = String.valueOf(download.fileID);
	}

	/**
	 * Connects the subtitle track to this view: it starts parsing, marks subtitles present on
	 * state 0, refreshes the chosen track and shows each timed text; timing comes from the
	 * SCHEDULE_SUBTITLE tick, so the time queries return nothing useful.
	 */
	class PlayerMediaTimeProvider implements MediaTimeProvider {

		@Override
		public void scheduleUpdate(MediaTimeProvider.OnMediaTimeListener timeListener, String subUri, String subLang, String subTitle) {
			if(StringUtil.isNotBlank(subLang)) {
				timeListener.initialize(subUri, subLang, subTitle);
			} else {
				timeListener.initialize(subUri, subTitle);
			}
		}

		@Override
		public void scheduleUpdate(MediaTimeProvider.OnMediaTimeListener timeListener, ArrayList<SubtitlesData> subTitleSource) {
			if (timeListener != null)
				timeListener.initialize(subTitleSource);
		}

		@Override
		public void notifyAt(long usec, MediaTimeProvider.OnMediaTimeListener timeListener) { }

		@Override
		public void cancelNotifications(MediaTimeProvider.OnMediaTimeListener listener) { }

		@Override
		public long getCurrentTimeUs(boolean precise, boolean monotonic) throws IllegalStateException {
			return 0;
		}

		/**
		 * State 0 means parsing succeeded; any other state leaves subtitles off.
		 */
		@Override
		public void onPrepared(int state) {
			if(state == 0)
				mExistSubtitles = true;
		}

		/**
		 * On success the track refresh for a non-zero selected index runs on the view thread, and
		 * the 500 ms subtitle tick starts.
		 */
		@Override
		public void onPrepared(int state, final ArrayList<SubtitlesData> parsedData) {
			if(state == 0) {
				mExistSubtitles = true;

				mAsyncTaskHandler.post(new Runnable() {
					@Override
					public void run() {
						ArrayList<String> subtitlesTitle = new ArrayList<String>();
						for(int i = 0; i < parsedData.size(); i++)
							subtitlesTitle.add(parsedData.get(i).subtitlesTitle);

						if(data.subtitlesIndex > 0)
							mSmiTrack.refreshSubtitles(data.subtitlesIndex);
					}
				});

				scheduleSubtitleListener();
			}
		}

		/**
		 * Subtitle text is HTML, so tags in the text are rendered instead of shown as text.
		 */
		@Override
		public void onData(SmiData data) {
			subtitlesView.setText(Html.fromHtml(data.getText()));
		}
	}

	/**
	 * Cancels the previous toast first, so quick repeats replace each other instead of queueing.
	 */
	void toast(String msg) {
		if (getContext() == null) {
			return;
		}

		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}

		mToast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
		mToast.show();
	}

	Toast mToast;

	/**
	 * Both counters are float seconds truncated to whole seconds: 10.8 is reported as 10.
	 */
	int getNormalTime() {
		return (int)(data.mNormalTime);
	}

	int getRateTime() {
		return (int)(data.mRateTime);
	}

	/**
	 * Each rate tick adds 0.4 seconds and runs every 400 ms, so the counters track real playback
	 * time.
	 */
	static final float UNIT_RATE_TIME = 0.4f;
	static final int PERIOD_RATE_TIME = (int)(UNIT_RATE_TIME * 1000);

	/**
	 * Runs every second: it adds one second of study time while playing, and with the limit on it
	 * raises mMaxTime to the current position, so the limit follows the furthest point reached.
	 */
	class TimesTimerTask extends TimerTask {
		@Override
		public void run() {
			if (mPlaying && !mFinished) {
				mStudyTime++;
			}

			if(mUseMaxTime && !mFinished) {
				long currentTime = player.getCurrentPosition();

				if(currentTime > mMaxTime)
					mMaxTime = currentTime;
			}
		}
	}

	/**
	 * Adds one tick to both normal and rate time while playing and not paused; both grow together,
	 * so 10 seconds of play gives 25 ticks and about 10.0 each.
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
	 * Changes the rate in 0.1 steps, applies it on the player and shows it; a step outside
	 * RATE_MIN to mCurrentRateMax is undone, so 2.0 plus 0.1 against a 2.0 max stays 2.0.
	 */
	void setRateDelta(boolean add) {
		if (add == true) {
			mCurrentPlayRate = mCurrentPlayRate + 0.1f;
		} else {
			mCurrentPlayRate = mCurrentPlayRate - 0.1f;
		}

		// The rate is parsed back from its formatted text, so the value checked and applied is the
		// one displayed.
		float currentRate = Float.parseFloat(Lib.formatRateString(mCurrentPlayRate));

		if ((RATE_MIN <= currentRate) && (mCurrentRateMax >= currentRate)) {
			try {
				PlaybackParams params = player.getPlaybackParams();
				params.setSpeed(currentRate);
				player.setPlaybackParams(params);
				mRate.setText("X " + String.format("%s", currentRate));
			} catch (Exception e) {
				e.printStackTrace();
				toast(getContext().getString(R.string.toast_speed_fail));
			}
		} else {
			// The change is reversed so mCurrentPlayRate stays within range.
			if (add == true) {
				mCurrentPlayRate = mCurrentPlayRate - 0.1f;
			} else {
				mCurrentPlayRate = mCurrentPlayRate + 0.1f;
			}
		}
	}

	/**
	 * Raises the rate one step and shows the overlay so the new value is visible.
	 */
	public void onRateUp() {
		setRateDelta(true);
		showOverlay();
	}

	public void onRateDown() {
		setRateDelta(false);
		showOverlay();
	}

	/**
	 * Applies a speed once playback has started; on Android N and later a speed above 1.0 is
	 * lowered by 1e-7 before use, and any failure is only printed.
	 */
	private void setPlaybackParams(float speed) {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && speed > 1.0f)
			speed = speed - (float) 1e-7;
		try {
			PlaybackParams pp = player.getPlaybackParams();
			pp.setSpeed(speed);
			player.setPlaybackParams(pp);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the DRM message or a default one, then pauses and stops the popup service; it can be
	 * called from the DRM timer thread, so the toast is posted.
	 */
	void dialogDRMError(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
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
	 * Shows the external-display message, then pauses and stops the popup service.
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
	 * Stops the capture scan first so it does not trigger again, then pauses and closes.
	 */
	void dialogCaptureDetect() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				toast(getResources().getString(R.string.dialog_message_detect_capture));
			}
		});

		stopDetectCaptureTimer();

		pausePlay();
		new PopupPlayerService().stopService(getContext());
	}

	/**
	 * Stops the periodic reports, the study timer and the subtitle tick, sends an "end" report and
	 * asks the user to replay or close.
	 */
	private void dialogEndReached() {
		cancelScheduleSubtitle();

		stopLMSSend();
		stopDRMSend();
		stopStudyTimer();

		// The report uses the live duration and position, so this must run before the player is
		// released.
		if(player != null)
			startSingleLMSSend("end", player.getDuration(), player.getCurrentPosition());

		PopupDialog.with(getContext(), 0, 0,
				getResources().getString(R.string.dialog_message_end_reached),
				getResources().getString(R.string.replay_first),
				getResources().getString(R.string.close),
				this, new PopupDialogListener() {
					@Override
					public void onDialog(int dialogType, int requestCode, int which) {
						// Choice 0 replays from the start by clearing the saved time and loading
						// the content again; choice 1 and cancelling both close the popup.
						if(which == 0) {
							initVariables();

							if(data != null) {
								data.playCurTime = "0";
								setContents(data);
							}
						} else if(which == 1) {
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
	 * Shows the error code followed by the finish message as a toast.
	 */
	void dialogError(final int what) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				toast(what + " " + getResources().getString(R.string.dialog_message_error_finish));
			}
		});
	}

}
