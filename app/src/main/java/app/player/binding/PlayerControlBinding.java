/*
 * Wraps an inflated player_control layout and holds typed references to its child views, so
 * callers read fields instead of calling findViewById. inflate passes a null parent to
 * inflateAttached, which inflates the layout, may add it to a parent, and then calls bind. bind
 * looks up every required child by ID in a fixed order and only then calls the private
 * constructor. If any child is absent, bind throws at the first gap and names that resource, so no
 * partly filled binding ever exists. The binding holds no state beyond these final view
 * references.
 */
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.widget.RangeSeekBar;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;

/**
 * Instances are immutable and can only be obtained through bind or the two inflate methods. Each
 * field refers to a view owned by the root's hierarchy, so the binding should not outlive the
 * views it was built from.
 */
public final class PlayerControlBinding implements ViewBinding {
  /**
   * This is the view that was passed to bind, either inflated here or supplied by the caller. It
   * is kept private and exposed through getRoot().
   */
  @NonNull private final RelativeLayout root;

  /**
   * Every public view field is final and is assigned only after bind has checked it is non-null,
   * so the NonNull annotations hold for the whole life of the object.
   */
  @NonNull public final FrameLayout contentFrame;

  @NonNull public final ImageView thumbnail;

  @NonNull public final FrameLayout overlayFrame;

  @NonNull public final RelativeLayout topBar;

  @NonNull public final LinearLayout leftControls;

  @NonNull public final RelativeLayout bottomBar;

  @NonNull public final LinearLayout rightControls;

  @NonNull public final ImageView coverImage;

  @NonNull public final ImageView logoImage;

  @NonNull public final ImageView shareButton;

  @NonNull public final RelativeLayout toolbar;

  @NonNull public final TextView titleText;

  /**
   * StrokeTextView and RangeSeekBar come from the widget package, so bind's lookups for them only
   * succeed if the layout declares exactly those classes under these IDs.
   */
  @NonNull public final StrokeTextView timeText;

  @NonNull public final ProgressBar progressBar;

  @NonNull public final ImageView rewindButton;

  @NonNull public final ImageView forwardButton;

  @NonNull public final ImageView volumeIcon;

  @NonNull public final LinearLayout controlsRow;

  @NonNull public final TextView durationText;

  @NonNull public final ImageView lockIcon;

  @NonNull public final ImageView captionIcon;

  @NonNull public final FrameLayout seekContainer;

  @NonNull public final ImageView brightnessIcon;

  @NonNull public final RangeSeekBar rangeSeekBar;

  @NonNull public final ImageView zoomIcon;

  @NonNull public final ImageView fullscreenIcon;

  @NonNull public final StrokeTextView currentTimeText;

  @NonNull public final StrokeTextView totalTimeText;

  @NonNull public final LinearLayout bottomRow;

  @NonNull public final ImageView muteIcon;

  @NonNull public final StrokeTextView speedText;

  /**
   * The two ImageButton fields are typed differently from the ImageView controls around them, so
   * the layout must use ImageButton for these two IDs.
   */
  @NonNull public final ImageButton playButton;

  @NonNull public final ImageButton pauseButton;

  @NonNull public final StrokeTextView subtitleText;

  @NonNull public final SurfaceView videoSurface;

  /**
   * Many parameters share a type, such as the many ImageView arguments, so swapping two of them in
   * bind's call would still compile but would bind the wrong view to a field. The parameter order
   * must match bind's call exactly.
   */
  private PlayerControlBinding(@NonNull final RelativeLayout root,
      @NonNull final FrameLayout contentFrame, @NonNull final ImageView thumbnail,
      @NonNull final FrameLayout overlayFrame, @NonNull final RelativeLayout topBar,
      @NonNull final LinearLayout leftControls, @NonNull final RelativeLayout bottomBar,
      @NonNull final LinearLayout rightControls, @NonNull final ImageView coverImage,
      @NonNull final ImageView logoImage, @NonNull final ImageView shareButton,
      @NonNull final RelativeLayout toolbar, @NonNull final TextView titleText,
      @NonNull final StrokeTextView timeText, @NonNull final ProgressBar progressBar,
      @NonNull final ImageView rewindButton, @NonNull final ImageView forwardButton,
      @NonNull final ImageView volumeIcon, @NonNull final LinearLayout controlsRow,
      @NonNull final TextView durationText, @NonNull final ImageView lockIcon,
      @NonNull final ImageView captionIcon, @NonNull final FrameLayout seekContainer,
      @NonNull final ImageView brightnessIcon, @NonNull final RangeSeekBar rangeSeekBar,
      @NonNull final ImageView zoomIcon, @NonNull final ImageView fullscreenIcon,
      @NonNull final StrokeTextView currentTimeText, @NonNull final StrokeTextView totalTimeText,
      @NonNull final LinearLayout bottomRow, @NonNull final ImageView muteIcon,
      @NonNull final StrokeTextView speedText, @NonNull final ImageButton playButton,
      @NonNull final ImageButton pauseButton, @NonNull final StrokeTextView subtitleText,
      @NonNull final SurfaceView videoSurface) {
    // The constructor only stores references and does no checks, because bind has already rejected
    // every missing view before calling it.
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
   * This narrows ViewBinding's View return type to RelativeLayout, which is valid because bind
   * casts the root to that type.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * With no parent, the root's layout_ attributes from the XML have no parent to build layout
   * params from, so the caller must add the returned root to a container with suitable params.
   */
  @NonNull
  public static PlayerControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateAttached(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, or addView fails with a
   * NullPointerException after inflation has already happened.
   */
  @NonNull
  public static PlayerControlBinding inflateAttached(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because with true the inflater would return the parent
    // instead of the layout's root, and bind would then look up IDs and cast the wrong view.
    // Passing parent still lets the inflater build layout params that fit that parent.
    View view = inflater.inflate(R.layout.player_control, parent, false);
    if(attachToParent) {
      // The view is attached by hand after inflation, which keeps the returned value equal to the
      // layout's root when attaching as well.
      parent.addView(view);
    }
    return bind(view);
  }

  /**
   * rootView must be a RelativeLayout. Otherwise the cast in the constructor call throws
   * ClassCastException, but only after every child lookup has succeeded.
   */
  @NonNull
  public static PlayerControlBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // The labeled block is the error path. A break skips the return and falls through to the code
    // after the block with id still holding the ID that failed. For example, if content_frame is
    // found but thumbnail is not, the break happens while id equals R.id.thumbnail, and the
    // exception names that resource.
    missingId: {
      // id is set before each lookup and not after, so a failed lookup always leaves the matching
      // ID in place for the error message.
      id = R.id.content_frame;
      // findChildViewById infers its return type from the local variable. A view that exists under
      // this ID but has a different class therefore raises ClassCastException here, not the
      // missing-view exception.
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.overlay_frame;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = R.id.top_bar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.left_controls;
      LinearLayout leftControls = ViewBindings.findChildViewById(rootView, id);
      if (leftControls == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      RelativeLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.right_controls;
      LinearLayout rightControls = ViewBindings.findChildViewById(rootView, id);
      if (rightControls == null) {
        break missingId;
      }

      id = R.id.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      RelativeLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.time_text;
      // A plain TextView at this ID would fail the cast, because the field requires the
      // StrokeTextView subclass.
      StrokeTextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rewind_button;
      ImageView rewindButton = ViewBindings.findChildViewById(rootView, id);
      if (rewindButton == null) {
        break missingId;
      }

      id = R.id.forward_button;
      ImageView forwardButton = ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.volume_icon;
      ImageView volumeIcon = ViewBindings.findChildViewById(rootView, id);
      if (volumeIcon == null) {
        break missingId;
      }

      id = R.id.controls_row;
      LinearLayout controlsRow = ViewBindings.findChildViewById(rootView, id);
      if (controlsRow == null) {
        break missingId;
      }

      id = R.id.duration_text;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.lock_icon;
      ImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      id = R.id.caption_icon;
      ImageView captionIcon = ViewBindings.findChildViewById(rootView, id);
      if (captionIcon == null) {
        break missingId;
      }

      id = R.id.seek_container;
      FrameLayout seekContainer = ViewBindings.findChildViewById(rootView, id);
      if (seekContainer == null) {
        break missingId;
      }

      id = R.id.brightness_icon;
      ImageView brightnessIcon = ViewBindings.findChildViewById(rootView, id);
      if (brightnessIcon == null) {
        break missingId;
      }

      id = R.id.range_seek_bar;
      // This lookup has the same class rule: the layout must declare RangeSeekBar, or a subclass
      // of it, for range_seek_bar.
      RangeSeekBar rangeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (rangeSeekBar == null) {
        break missingId;
      }

      id = R.id.zoom_icon;
      ImageView zoomIcon = ViewBindings.findChildViewById(rootView, id);
      if (zoomIcon == null) {
        break missingId;
      }

      id = R.id.fullscreen_icon;
      ImageView fullscreenIcon = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenIcon == null) {
        break missingId;
      }

      id = R.id.current_time_text;
      StrokeTextView currentTimeText = ViewBindings.findChildViewById(rootView, id);
      if (currentTimeText == null) {
        break missingId;
      }

      id = R.id.total_time_text;
      StrokeTextView totalTimeText = ViewBindings.findChildViewById(rootView, id);
      if (totalTimeText == null) {
        break missingId;
      }

      id = R.id.bottom_row;
      LinearLayout bottomRow = ViewBindings.findChildViewById(rootView, id);
      if (bottomRow == null) {
        break missingId;
      }

      id = R.id.mute_icon;
      ImageView muteIcon = ViewBindings.findChildViewById(rootView, id);
      if (muteIcon == null) {
        break missingId;
      }

      id = R.id.speed_text;
      StrokeTextView speedText = ViewBindings.findChildViewById(rootView, id);
      if (speedText == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.pause_button;
      ImageButton pauseButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      StrokeTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // This is the last required child. Reaching the return means all lookups found a view of a
      // compatible type.
      id = R.id.video_surface;
      SurfaceView videoSurface = ViewBindings.findChildViewById(rootView, id);
      if (videoSurface == null) {
        break missingId;
      }

      // The arguments are passed in the constructor's parameter order. Adding a new view means
      // adding a lookup above, a parameter, a field and an assignment, all kept in the same
      // position.
      return new PlayerControlBinding((RelativeLayout) rootView, contentFrame, thumbnail,
          overlayFrame, topBar, leftControls, bottomBar, rightControls, coverImage, logoImage,
          shareButton, toolbar, titleText, timeText, progressBar, rewindButton, forwardButton,
          volumeIcon, controlsRow, durationText, lockIcon, captionIcon, seekContainer,
          brightnessIcon, rangeSeekBar, zoomIcon, fullscreenIcon, currentTimeText, totalTimeText,
          bottomRow, muteIcon, speedText, playButton, pauseButton, subtitleText, videoSurface);
    }
    // getResourceName returns the full package:type/entry form of the ID. If the ID cannot be
    // resolved in these resources, it throws Resources.NotFoundException instead of producing a
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is an unchecked NullPointerException, so inflate and inflateAttached pass it
    // straight to their callers, which also get no binding when a required child is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
