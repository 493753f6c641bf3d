/*
 * Collects the nine child views of a player layout under a RelativeLayout root, among them a
 * SurfaceView, a ProgressBar and a StrokeTextView. bind looks each one up by id in a fixed order
 * and returns an instance only when all nine exist. The first absent id ends the search and is
 * reported by resource name in a NullPointerException. Both inflate overloads end in bind, so a
 * layout lacking any of these ids fails at inflation time rather than later, when a field is used.
 */
package app.player.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;

public final class PlayerViewBinding2 implements ViewBinding {
  public final @NonNull FrameLayout controlsContainer;

  public final @NonNull AppCompatImageView nextButton;

  public final @NonNull ProgressBar progressBar;

  private final @NonNull RelativeLayout rootView;

  public final @NonNull RelativeLayout bottomBar;

  public final @NonNull AppCompatImageView playButton;

  public final @NonNull AppCompatImageView pauseButton;

  public final @NonNull AppCompatImageView thumbnailView;

  public final @NonNull StrokeTextView titleText;

  public final @NonNull SurfaceView videoSurface;

  /**
   * Parameter order follows bind's lookup order, which differs from the field declaration order.
   * Swapping two of the same-typed image view arguments would still compile but would bind the
   * wrong views.
   */
  private PlayerViewBinding2(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout controlsContainer, @NonNull AppCompatImageView playButton,
      @NonNull AppCompatImageView pauseButton, @NonNull AppCompatImageView nextButton,
      @NonNull RelativeLayout bottomBar, @NonNull ProgressBar progressBar,
      @NonNull AppCompatImageView thumbnailView, @NonNull StrokeTextView titleText,
      @NonNull SurfaceView videoSurface) {
    this.rootView = rootView;
    this.controlsContainer = controlsContainer;
    this.playButton = playButton;
    this.pauseButton = pauseButton;
    this.nextButton = nextButton;
    this.bottomBar = bottomBar;
    this.progressBar = progressBar;
    this.thumbnailView = thumbnailView;
    this.titleText = titleText;
    this.videoSurface = videoSurface;
  }

  @Override
  public @NonNull RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Lookup order is: controls container, play, pause, next, bottom bar, progress bar, thumbnail,
   * title, video surface. For example, a layout missing both the progress bar and the surface
   * reports only the progress bar's id, because the search stops there.
   */
  public static @NonNull PlayerViewBinding2 bind(@NonNull View rootView) {
    // Breaking out of missingId leaves id set to the view that was not found.
    int id;
    missingId: {
      id = R.id.K2;
      FrameLayout controlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (controlsContainer == null) {
        break missingId;
      }

      id = R.id.e3;
      AppCompatImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.K4;
      AppCompatImageView pauseButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.Q4;
      AppCompatImageView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.R4;
      RelativeLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.U4;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.X4;
      AppCompatImageView thumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailView == null) {
        break missingId;
      }

      id = R.id.G6;
      // findChildViewById's generic result is assigned to StrokeTextView here. A view with this id
      // but of another class therefore raises ClassCastException at this point, not the missing-id
      // exception.
      StrokeTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.H6;
      SurfaceView videoSurface = ViewBindings.findChildViewById(rootView, id);
      if (videoSurface == null) {
        break missingId;
      }

      return new PlayerViewBinding2((RelativeLayout) rootView, controlsContainer, playButton,
          pauseButton, nextButton, bottomBar, progressBar, thumbnailView, titleText, videoSurface);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static @NonNull PlayerViewBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static @NonNull PlayerViewBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params for the root without attaching it. addView below attaches the
    // root only when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.k1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
