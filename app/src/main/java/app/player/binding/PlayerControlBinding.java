package app.player.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.M_2;
import b.O_2;

import P.c_2;
import P.d_2;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.widget.RangeSeekBar;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;

/**
 * Holds typed references to every child of the player_control layout that bind requires, plus the
 * root view. Instances come only from the static factories, since the constructor is private.
 */
public final class PlayerControlBinding implements c_2 {
  /**
   * This is the view that was passed to bind, either inflated here or supplied by the caller. It
   * is kept private and exposed through a().
   */
  @M_2 private final RelativeLayout root;

  @M_2 public final FrameLayout contentFrame;

  @M_2 public final ImageView thumbnail;

  @M_2 public final FrameLayout overlayFrame;

  @M_2 public final RelativeLayout topBar;

  @M_2 public final LinearLayout leftControls;

  @M_2 public final RelativeLayout bottomBar;

  @M_2 public final LinearLayout rightControls;

  @M_2 public final ImageView coverImage;

  @M_2 public final ImageView logoImage;

  @M_2 public final ImageView shareButton;

  @M_2 public final RelativeLayout toolbar;

  @M_2 public final TextView titleText;

  @M_2 public final StrokeTextView timeText;

  @M_2 public final ProgressBar progressBar;

  @M_2 public final ImageView rewindButton;

  @M_2 public final ImageView forwardButton;

  @M_2 public final ImageView volumeIcon;

  @M_2 public final LinearLayout controlsRow;

  @M_2 public final TextView durationText;

  @M_2 public final ImageView lockIcon;

  @M_2 public final ImageView captionIcon;

  @M_2 public final FrameLayout seekContainer;

  @M_2 public final ImageView brightnessIcon;

  @M_2 public final RangeSeekBar rangeSeekBar;

  @M_2 public final ImageView zoomIcon;

  @M_2 public final ImageView fullscreenIcon;

  @M_2 public final StrokeTextView currentTimeText;

  @M_2 public final StrokeTextView totalTimeText;

  @M_2 public final LinearLayout bottomRow;

  @M_2 public final ImageView muteIcon;

  @M_2 public final StrokeTextView speedText;

  @M_2 public final ImageButton playButton;

  @M_2 public final ImageButton pauseButton;

  @M_2 public final StrokeTextView subtitleText;

  @M_2 public final SurfaceView videoSurface;

  /**
   * Called only from bind, after every view has been found. Every field is therefore assigned
   * exactly once and, as far as bind can make sure, non-null.
   */
  private PlayerControlBinding(@M_2 final RelativeLayout root,
      @M_2 final FrameLayout contentFrame, @M_2 final ImageView thumbnail,
      @M_2 final FrameLayout overlayFrame, @M_2 final RelativeLayout topBar,
      @M_2 final LinearLayout leftControls, @M_2 final RelativeLayout bottomBar,
      @M_2 final LinearLayout rightControls, @M_2 final ImageView coverImage,
      @M_2 final ImageView logoImage, @M_2 final ImageView shareButton,
      @M_2 final RelativeLayout toolbar, @M_2 final TextView titleText,
      @M_2 final StrokeTextView timeText, @M_2 final ProgressBar progressBar,
      @M_2 final ImageView rewindButton, @M_2 final ImageView forwardButton,
      @M_2 final ImageView volumeIcon, @M_2 final LinearLayout controlsRow,
      @M_2 final TextView durationText, @M_2 final ImageView lockIcon,
      @M_2 final ImageView captionIcon, @M_2 final FrameLayout seekContainer,
      @M_2 final ImageView brightnessIcon, @M_2 final RangeSeekBar rangeSeekBar,
      @M_2 final ImageView zoomIcon, @M_2 final ImageView fullscreenIcon,
      @M_2 final StrokeTextView currentTimeText, @M_2 final StrokeTextView totalTimeText,
      @M_2 final LinearLayout bottomRow, @M_2 final ImageView muteIcon,
      @M_2 final StrokeTextView speedText, @M_2 final ImageButton playButton,
      @M_2 final ImageButton pauseButton, @M_2 final StrokeTextView subtitleText,
      @M_2 final SurfaceView videoSurface) {
    this.root = root;
    this.contentFrame = contentFrame;
    this.thumbnail = thumbnail;
    this.overlayFrame = overlayFrame;
    this.topBar = topBar;
    this.leftControls = leftControls;
    this.bottomBar = bottomBar;
    this.rightControls = rightControls;
    this.coverImage = coverImage;
    this.logoImage = logoImage;
    this.shareButton = shareButton;
    this.toolbar = toolbar;
    this.titleText = titleText;
    this.timeText = timeText;
    this.progressBar = progressBar;
    this.rewindButton = rewindButton;
    this.forwardButton = forwardButton;
    this.volumeIcon = volumeIcon;
    this.controlsRow = controlsRow;
    this.durationText = durationText;
    this.lockIcon = lockIcon;
    this.captionIcon = captionIcon;
    this.seekContainer = seekContainer;
    this.brightnessIcon = brightnessIcon;
    this.rangeSeekBar = rangeSeekBar;
    this.zoomIcon = zoomIcon;
    this.fullscreenIcon = fullscreenIcon;
    this.currentTimeText = currentTimeText;
    this.totalTimeText = totalTimeText;
    this.bottomRow = bottomRow;
    this.muteIcon = muteIcon;
    this.speedText = speedText;
    this.playButton = playButton;
    this.pauseButton = pauseButton;
    this.subtitleText = subtitleText;
    this.videoSurface = videoSurface;
  }

  /**
   * Returns the same root instance on every call. This is the view to add to a hierarchy, or
   * already added when inflateAttached was asked to attach.
   */
  @Override
  @M_2
  public RelativeLayout a() {
    return root;
  }

  /**
   * Inflates with no parent, so nothing is attached. The root's layout_ attributes get no
   * parent-generated params until the caller adds the view somewhere.
   */
  @M_2
  public static PlayerControlBinding inflate(@M_2 LayoutInflater inflater) {
    return inflateAttached(inflater, null, false);
  }

  @M_2
  public static PlayerControlBinding inflateAttached(@M_2 LayoutInflater inflater,
      @O_2 ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflated root gets layout params from it. Attaching is done
    // by hand below, because inflating with attach set to true would return the parent instead of
    // the layout root, and bind needs that root.
    View view = inflater.inflate(R.layout.player_control, parent, false);
    if(attachToParent) {
      // When attachToParent is true the parent must be non-null, or this call throws. With false,
      // the caller owns adding the view to a hierarchy.
      parent.addView(view);
    }
    return bind(view);
  }

  /**
   * Binds an already inflated player_control tree. All 35 child ids must be present, and the root
   * must be a RelativeLayout. Otherwise an exception is thrown and no binding is returned.
   */
  @M_2
  public static PlayerControlBinding bind(@M_2 View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Every break jumps past the return to the error below. Falling out of this block always means
    // a required view was absent. Reordering the steps changes which missing view gets reported
    // when several are gone.
    missingId: {
      id = R.id.content_frame;
      FrameLayout contentFrame = d_2.a(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = d_2.a(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.overlay_frame;
      FrameLayout overlayFrame = d_2.a(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = R.id.top_bar;
      RelativeLayout topBar = d_2.a(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.left_controls;
      LinearLayout leftControls = d_2.a(rootView, id);
      if (leftControls == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      RelativeLayout bottomBar = d_2.a(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.right_controls;
      LinearLayout rightControls = d_2.a(rootView, id);
      if (rightControls == null) {
        break missingId;
      }

      id = R.id.cover_image;
      ImageView coverImage = d_2.a(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = d_2.a(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageView shareButton = d_2.a(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      RelativeLayout toolbar = d_2.a(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = d_2.a(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.time_text;
      StrokeTextView timeText = d_2.a(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = d_2.a(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rewind_button;
      ImageView rewindButton = d_2.a(rootView, id);
      if (rewindButton == null) {
        break missingId;
      }

      id = R.id.forward_button;
      ImageView forwardButton = d_2.a(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.volume_icon;
      ImageView volumeIcon = d_2.a(rootView, id);
      if (volumeIcon == null) {
        break missingId;
      }

      id = R.id.controls_row;
      LinearLayout controlsRow = d_2.a(rootView, id);
      if (controlsRow == null) {
        break missingId;
      }

      id = R.id.duration_text;
      TextView durationText = d_2.a(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.lock_icon;
      ImageView lockIcon = d_2.a(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      id = R.id.caption_icon;
      ImageView captionIcon = d_2.a(rootView, id);
      if (captionIcon == null) {
        break missingId;
      }

      id = R.id.seek_container;
      FrameLayout seekContainer = d_2.a(rootView, id);
      if (seekContainer == null) {
        break missingId;
      }

      id = R.id.brightness_icon;
      ImageView brightnessIcon = d_2.a(rootView, id);
      if (brightnessIcon == null) {
        break missingId;
      }

      id = R.id.range_seek_bar;
      RangeSeekBar rangeSeekBar = d_2.a(rootView, id);
      if (rangeSeekBar == null) {
        break missingId;
      }

      id = R.id.zoom_icon;
      ImageView zoomIcon = d_2.a(rootView, id);
      if (zoomIcon == null) {
        break missingId;
      }

      id = R.id.fullscreen_icon;
      ImageView fullscreenIcon = d_2.a(rootView, id);
      if (fullscreenIcon == null) {
        break missingId;
      }

      id = R.id.current_time_text;
      StrokeTextView currentTimeText = d_2.a(rootView, id);
      if (currentTimeText == null) {
        break missingId;
      }

      id = R.id.total_time_text;
      StrokeTextView totalTimeText = d_2.a(rootView, id);
      if (totalTimeText == null) {
        break missingId;
      }

      id = R.id.bottom_row;
      LinearLayout bottomRow = d_2.a(rootView, id);
      if (bottomRow == null) {
        break missingId;
      }

      id = R.id.mute_icon;
      ImageView muteIcon = d_2.a(rootView, id);
      if (muteIcon == null) {
        break missingId;
      }

      id = R.id.speed_text;
      StrokeTextView speedText = d_2.a(rootView, id);
      if (speedText == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageButton playButton = d_2.a(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.pause_button;
      ImageButton pauseButton = d_2.a(rootView, id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      StrokeTextView subtitleText = d_2.a(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.video_surface;
      SurfaceView videoSurface = d_2.a(rootView, id);
      if (videoSurface == null) {
        break missingId;
      }

      // Reached only when all 35 child lookups were non-null. The root is cast without a check, so
      // a layout whose root is not a RelativeLayout fails here with a ClassCastException rather
      // than the missing-view error.
      return new PlayerControlBinding((RelativeLayout) rootView, contentFrame, thumbnail,
          overlayFrame, topBar, leftControls, bottomBar, rightControls, coverImage, logoImage,
          shareButton, toolbar, titleText, timeText, progressBar, rewindButton, forwardButton,
          volumeIcon, controlsRow, durationText, lockIcon, captionIcon, seekContainer,
          brightnessIcon, rangeSeekBar, zoomIcon, fullscreenIcon, currentTimeText, totalTimeText,
          bottomRow, muteIcon, speedText, playButton, pauseButton, subtitleText, videoSurface);
    }
    // The id still holds the lookup that failed, because each step assigns it before its lookup.
    // The message names the first missing view in the order above, not all of them. Resource names
    // come back as package:type/entry, so a missing thumbnail reads "Missing required view with
    // ID: <package>:id/thumbnail".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException carrying the resource name, not as a
    // null result. Callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
