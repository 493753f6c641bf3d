/*
 * Binds the player controls layout, exposing the RelativeLayout root and 35 child views as final
 * fields: frames and layouts, image views and buttons, plain and stroke text views, a progress
 * bar, a range seek bar and a VideoView. inflate creates the tree from R.layout.player_controls2
 * and hands its root to bind. bind resolves the children one at a time in a fixed order and calls
 * the private constructor only after all of them are found. If any lookup fails, the block is left
 * at once and a NullPointerException names that id, so one missing view makes the whole binding
 * unavailable.
 */
package app.player.binding;

import android.view.LayoutInflater;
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

import kr.co.ixtevio.VideoView;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.widget.RangeSeekBar;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;

public final class PlayerControlsBinding2 implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  /**
   * Each public field is final and set once in the constructor, so a binding always refers to the
   * views found when bind ran, even if the tree is later changed.
   */
  @NonNull
  public final FrameLayout videoFrame;

  @NonNull
  public final ImageView thumbnailView;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final RelativeLayout controlsLayout;

  @NonNull
  public final LinearLayout leftControlsLayout;

  @NonNull
  public final RelativeLayout bottomControlsLayout;

  @NonNull
  public final LinearLayout rightControlsLayout;

  /**
   * The play, previous and next controls are ImageViews, while playImageButton and
   * pauseImageButton below are ImageButtons; the field type fixes which class the view with that
   * id must have.
   */
  @NonNull
  public final ImageView playButtonView;

  @NonNull
  public final ImageView previousButtonView;

  @NonNull
  public final ImageView nextButtonView;

  @NonNull
  public final RelativeLayout seekLayout;

  @NonNull
  public final TextView timeTextView;

  /**
   * StrokeTextView is a library widget type, and bind requires the views under these ids to be of
   * that type.
   */
  @NonNull
  public final StrokeTextView titleTextView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView volumeView;

  @NonNull
  public final ImageView brightnessView;

  @NonNull
  public final ImageView lockView;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final TextView durationTextView;

  @NonNull
  public final ImageView shareView;

  @NonNull
  public final ImageView bookmarkView;

  @NonNull
  public final FrameLayout menuFrame;

  @NonNull
  public final ImageView repeatView;

  /**
   * RangeSeekBar comes from the same library widget package as StrokeTextView, and bind requires
   * the view under player_range_seek_bar to be of that type.
   */
  @NonNull
  public final RangeSeekBar rangeSeekBar;

  @NonNull
  public final ImageView speedView;

  @NonNull
  public final ImageView captionView;

  @NonNull
  public final StrokeTextView startTimeTextView;

  @NonNull
  public final StrokeTextView endTimeTextView;

  @NonNull
  public final LinearLayout settingsLayout;

  @NonNull
  public final ImageView fullscreenView;

  @NonNull
  public final StrokeTextView qualityTextView;

  @NonNull
  public final ImageButton playImageButton;

  @NonNull
  public final ImageButton pauseImageButton;

  @NonNull
  public final StrokeTextView subtitleTextView;

  /**
   * This is the library's VideoView, not the Android widget of the same name; the view under
   * player_video_view must be of that type.
   */
  @NonNull
  public final VideoView videoView;

  /**
   * Private, so instances come only from bind, which guarantees every argument is non-null and
   * sits under the given root.
   */
  private PlayerControlsBinding2(@NonNull RelativeLayout rootLayout,
      @NonNull FrameLayout videoFrame, @NonNull ImageView thumbnailView,
      @NonNull FrameLayout overlayFrame, @NonNull RelativeLayout controlsLayout,
      @NonNull LinearLayout leftControlsLayout,
      @NonNull RelativeLayout bottomControlsLayout,
      @NonNull LinearLayout rightControlsLayout, @NonNull ImageView playButtonView,
      @NonNull ImageView previousButtonView, @NonNull ImageView nextButtonView,
      @NonNull RelativeLayout seekLayout, @NonNull TextView timeTextView,
      @NonNull StrokeTextView titleTextView, @NonNull ProgressBar progressBar,
      @NonNull ImageView volumeView, @NonNull ImageView brightnessView,
      @NonNull ImageView lockView, @NonNull LinearLayout infoLayout,
      @NonNull TextView durationTextView, @NonNull ImageView shareView,
      @NonNull ImageView bookmarkView, @NonNull FrameLayout menuFrame,
      @NonNull ImageView repeatView, @NonNull RangeSeekBar rangeSeekBar,
      @NonNull ImageView speedView, @NonNull ImageView captionView,
      @NonNull StrokeTextView startTimeTextView, @NonNull StrokeTextView endTimeTextView,
      @NonNull LinearLayout settingsLayout, @NonNull ImageView fullscreenView,
      @NonNull StrokeTextView qualityTextView, @NonNull ImageButton playImageButton,
      @NonNull ImageButton pauseImageButton, @NonNull StrokeTextView subtitleTextView,
      @NonNull VideoView videoView) {
    this.rootLayout = rootLayout;
    this.videoFrame = videoFrame;
    this.thumbnailView = thumbnailView;
    this.overlayFrame = overlayFrame;
    this.controlsLayout = controlsLayout;
    this.leftControlsLayout = leftControlsLayout;
    this.bottomControlsLayout = bottomControlsLayout;
    this.rightControlsLayout = rightControlsLayout;
    this.playButtonView = playButtonView;
    this.previousButtonView = previousButtonView;
    this.nextButtonView = nextButtonView;
    this.seekLayout = seekLayout;
    this.timeTextView = timeTextView;
    this.titleTextView = titleTextView;
    this.progressBar = progressBar;
    this.volumeView = volumeView;
    this.brightnessView = brightnessView;
    this.lockView = lockView;
    this.infoLayout = infoLayout;
    this.durationTextView = durationTextView;
    this.shareView = shareView;
    this.bookmarkView = bookmarkView;
    this.menuFrame = menuFrame;
    this.repeatView = repeatView;
    this.rangeSeekBar = rangeSeekBar;
    this.speedView = speedView;
    this.captionView = captionView;
    this.startTimeTextView = startTimeTextView;
    this.endTimeTextView = endTimeTextView;
    this.settingsLayout = settingsLayout;
    this.fullscreenView = fullscreenView;
    this.qualityTextView = qualityTextView;
    this.playImageButton = playImageButton;
    this.pauseImageButton = pauseImageButton;
    this.subtitleTextView = subtitleTextView;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the root bind received, which is the view inflate produced when created that way.
    return rootLayout;
  }

  @NonNull
  public static PlayerControlsBinding2 inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no parent LayoutParams are created and the caller must attach
    // the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerControlsBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root, which bind casts to
    // RelativeLayout; parent is used here only to build LayoutParams.
    View root = inflater.inflate(R.layout.player_controls2, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerControlsBinding2 bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The lookups run in this order, so when several views are missing the error names the
      // earliest one, for example player_video_frame before player_thumbnail.
      id = R.id.player_video_frame;
      FrameLayout videoFrame = ViewBindings.findChildViewById(rootView, id);
      if (videoFrame == null) {
        break missingId;
      }

      id = R.id.player_thumbnail;
      ImageView thumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailView == null) {
        break missingId;
      }

      id = R.id.player_overlay_frame;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = R.id.player_controls_layout;
      // findChildViewById searches below rootView and returns null on no match, which exits to the
      // throw with id still holding player_controls_layout.
      RelativeLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.player_left_controls;
      LinearLayout leftControlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftControlsLayout == null) {
        break missingId;
      }

      id = R.id.player_bottom_controls;
      RelativeLayout bottomControlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomControlsLayout == null) {
        break missingId;
      }

      id = R.id.player_right_controls;
      LinearLayout rightControlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightControlsLayout == null) {
        break missingId;
      }

      id = R.id.player_play_button;
      ImageView playButtonView = ViewBindings.findChildViewById(rootView, id);
      if (playButtonView == null) {
        break missingId;
      }

      id = R.id.player_previous_button;
      ImageView previousButtonView = ViewBindings.findChildViewById(rootView, id);
      if (previousButtonView == null) {
        break missingId;
      }

      id = R.id.player_next_button;
      ImageView nextButtonView = ViewBindings.findChildViewById(rootView, id);
      if (nextButtonView == null) {
        break missingId;
      }

      id = R.id.player_seek_layout;
      RelativeLayout seekLayout = ViewBindings.findChildViewById(rootView, id);
      if (seekLayout == null) {
        break missingId;
      }

      id = R.id.player_time_text;
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      id = R.id.player_title_text;
      // Assigning to StrokeTextView casts the found view, so a plain TextView under this id throws
      // ClassCastException instead of reaching the null check.
      StrokeTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.player_progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.player_volume;
      ImageView volumeView = ViewBindings.findChildViewById(rootView, id);
      if (volumeView == null) {
        break missingId;
      }

      id = R.id.player_brightness;
      ImageView brightnessView = ViewBindings.findChildViewById(rootView, id);
      if (brightnessView == null) {
        break missingId;
      }

      id = R.id.player_lock;
      ImageView lockView = ViewBindings.findChildViewById(rootView, id);
      if (lockView == null) {
        break missingId;
      }

      id = R.id.player_info_layout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.player_duration_text;
      TextView durationTextView = ViewBindings.findChildViewById(rootView, id);
      if (durationTextView == null) {
        break missingId;
      }

      id = R.id.player_share;
      ImageView shareView = ViewBindings.findChildViewById(rootView, id);
      if (shareView == null) {
        break missingId;
      }

      id = R.id.player_bookmark;
      ImageView bookmarkView = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkView == null) {
        break missingId;
      }

      id = R.id.player_menu_frame;
      FrameLayout menuFrame = ViewBindings.findChildViewById(rootView, id);
      if (menuFrame == null) {
        break missingId;
      }

      id = R.id.player_repeat;
      ImageView repeatView = ViewBindings.findChildViewById(rootView, id);
      if (repeatView == null) {
        break missingId;
      }

      id = R.id.player_range_seek_bar;
      // As with the other typed lookups, a view under this id that is not a RangeSeekBar fails
      // with ClassCastException rather than the missing-view message.
      RangeSeekBar rangeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (rangeSeekBar == null) {
        break missingId;
      }

      id = R.id.player_speed;
      ImageView speedView = ViewBindings.findChildViewById(rootView, id);
      if (speedView == null) {
        break missingId;
      }

      id = R.id.player_caption;
      ImageView captionView = ViewBindings.findChildViewById(rootView, id);
      if (captionView == null) {
        break missingId;
      }

      id = R.id.player_start_time_text;
      StrokeTextView startTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (startTimeTextView == null) {
        break missingId;
      }

      id = R.id.player_end_time_text;
      StrokeTextView endTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (endTimeTextView == null) {
        break missingId;
      }

      id = R.id.player_settings_layout;
      LinearLayout settingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsLayout == null) {
        break missingId;
      }

      id = R.id.player_fullscreen;
      ImageView fullscreenView = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenView == null) {
        break missingId;
      }

      id = R.id.player_quality_text;
      StrokeTextView qualityTextView = ViewBindings.findChildViewById(rootView, id);
      if (qualityTextView == null) {
        break missingId;
      }

      id = R.id.player_play_image_button;
      // These two are typed ImageButton, unlike the ImageView play and pause controls above, so an
      // ImageView under either id fails the cast.
      ImageButton playImageButton = ViewBindings.findChildViewById(rootView, id);
      if (playImageButton == null) {
        break missingId;
      }

      id = R.id.player_pause_image_button;
      ImageButton pauseImageButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseImageButton == null) {
        break missingId;
      }

      id = R.id.player_subtitle_text;
      StrokeTextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      id = R.id.player_video_view;
      // Last lookup: a missing video view is reported only after all other 34 children were found.
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose root is not a RelativeLayout throws
      // ClassCastException even after every child was found.
      return new PlayerControlsBinding2((RelativeLayout) rootView, videoFrame, thumbnailView,
          overlayFrame, controlsLayout, leftControlsLayout, bottomControlsLayout,
          rightControlsLayout, playButtonView, previousButtonView, nextButtonView, seekLayout,
          timeTextView, titleTextView, progressBar, volumeView, brightnessView, lockView, infoLayout,
          durationTextView, shareView, bookmarkView, menuFrame, repeatView, rangeSeekBar, speedView,
          captionView, startTimeTextView, endTimeTextView, settingsLayout, fullscreenView,
          qualityTextView, playImageButton, pauseImageButton, subtitleTextView, videoView);
    }
    // getResourceName turns the int id into its full name, so a missing player_lock yields a
    // message ending in id/player_lock.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
