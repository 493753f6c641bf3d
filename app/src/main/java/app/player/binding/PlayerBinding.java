/*
 * Turns the view tree of R.layout.player into one object that holds typed references to the root
 * and its children, so callers reach them through fields instead of repeated lookups. Either
 * inflate builds the tree and hands its root to bind, or a caller passes a root it already has
 * straight to bind. bind looks up each child by id in a fixed order, then passes the results to
 * the private constructor, which only stores them. The result is either an exception or a binding
 * whose final fields are all set and never change afterwards.
 */
package app.player.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.widget.RangeSeekBar;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;

/**
 * Binding for R.layout.player. All twenty-two child views and the RelativeLayout root are
 * required, and bind fails on the first missing one.
 */
public final class PlayerBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, so callers cannot swap the root once the
   * binding exists.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The first lookup in bind, so when it is missing together with any other child, the exception
   * names only this one.
   */
  @NonNull
  public final FrameLayout frameLayout1;

  @NonNull
  public final AppCompatImageView imageView1;

  @NonNull
  public final RelativeLayout relativeLayout1;

  @NonNull
  public final AppCompatImageView imageView2;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final AppCompatImageView imageView3;

  @NonNull
  public final AppCompatImageView imageView4;

  @NonNull
  public final AppCompatImageView imageView5;

  @NonNull
  public final RelativeLayout relativeLayout2;

  /**
   * The first of four StrokeTextView fields. They are told apart only by the id each was found
   * under, not by type.
   */
  @NonNull
  public final StrokeTextView strokeText1;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatImageView imageView6;

  @NonNull
  public final StrokeTextView strokeText2;

  /**
   * The only field of the library's RangeSeekBar type, found under player_range_seek_bar.
   */
  @NonNull
  public final RangeSeekBar rangeSeekBar;

  @NonNull
  public final StrokeTextView strokeText3;

  @NonNull
  public final FrameLayout frameLayout2;

  @NonNull
  public final FrameLayout frameLayout3;

  @NonNull
  public final AppCompatImageView imageView7;

  @NonNull
  public final AppCompatImageView imageView8;

  @NonNull
  public final StrokeTextView strokeText4;

  @NonNull
  public final SurfaceView surfaceView;

  /**
   * The last lookup in bind. It runs only after all twenty-one earlier children were found.
   */
  @NonNull
  public final RelativeLayout relativeLayout3;

  /**
   * Many parameters share a type: eight AppCompatImageViews, four StrokeTextViews, three
   * FrameLayouts, and three RelativeLayouts besides the root. A swapped argument therefore
   * compiles and binds the wrong view, so keep this order in step with the call at the end of
   * bind.
   */
  private PlayerBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout frameLayout1,
      @NonNull AppCompatImageView imageView1, @NonNull RelativeLayout relativeLayout1,
      @NonNull AppCompatImageView imageView2, @NonNull LinearLayout linearLayout1,
      @NonNull AppCompatImageView imageView3, @NonNull AppCompatImageView imageView4,
      @NonNull AppCompatImageView imageView5, @NonNull RelativeLayout relativeLayout2,
      @NonNull StrokeTextView strokeText1, @NonNull ProgressBar progressBar,
      @NonNull AppCompatImageView imageView6, @NonNull StrokeTextView strokeText2,
      @NonNull RangeSeekBar rangeSeekBar, @NonNull StrokeTextView strokeText3,
      @NonNull FrameLayout frameLayout2, @NonNull FrameLayout frameLayout3,
      @NonNull AppCompatImageView imageView7, @NonNull AppCompatImageView imageView8,
      @NonNull StrokeTextView strokeText4, @NonNull SurfaceView surfaceView,
      @NonNull RelativeLayout relativeLayout3) {
    // Only assignments and no checks. The non-null values come from the null checks in bind, not
    // from anything done here.
    this.rootView = rootView;
    this.frameLayout1 = frameLayout1;
    this.imageView1 = imageView1;
    this.relativeLayout1 = relativeLayout1;
    this.imageView2 = imageView2;
    this.linearLayout1 = linearLayout1;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.imageView5 = imageView5;
    this.relativeLayout2 = relativeLayout2;
    this.strokeText1 = strokeText1;
    this.progressBar = progressBar;
    this.imageView6 = imageView6;
    this.strokeText2 = strokeText2;
    this.rangeSeekBar = rangeSeekBar;
    this.strokeText3 = strokeText3;
    this.frameLayout2 = frameLayout2;
    this.frameLayout3 = frameLayout3;
    this.imageView7 = imageView7;
    this.imageView8 = imageView8;
    this.strokeText4 = strokeText4;
    this.surfaceView = surfaceView;
    this.relativeLayout3 = relativeLayout3;
  }

  /**
   * Overrides ViewBinding's getRoot with the narrower RelativeLayout return type, so callers need
   * no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * view must be the root of a player layout, because each lookup searches only the views below
   * it.
   */
  @NonNull
  public static PlayerBinding bind(@NonNull View view) {
    // Declared outside the labeled block so the value set before the failing lookup is still in
    // scope for the message after a break.
    int id;
    // Each step stores the id before its lookup, so a break leaves id naming the first null
    // lookup. Views later in the list are then never looked up, so this order decides which
    // missing id gets reported.
    missingId: {
      id = R.id.player_frame1;
      // The result is cast to the assigned type at this call. A view of a different class under
      // this id therefore throws ClassCastException instead of the missing-view
      // NullPointerException.
      FrameLayout frameLayout1 = ViewBindings.findChildViewById(view, id);
      if (frameLayout1 == null) {
        break missingId;
      }

      id = R.id.player_image1;
      AppCompatImageView imageView1 = ViewBindings.findChildViewById(view, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.player_relative1;
      RelativeLayout relativeLayout1 = ViewBindings.findChildViewById(view, id);
      if (relativeLayout1 == null) {
        break missingId;
      }

      id = R.id.player_image2;
      AppCompatImageView imageView2 = ViewBindings.findChildViewById(view, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.player_linear1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(view, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.player_image3;
      AppCompatImageView imageView3 = ViewBindings.findChildViewById(view, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.player_image4;
      AppCompatImageView imageView4 = ViewBindings.findChildViewById(view, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.player_image5;
      AppCompatImageView imageView5 = ViewBindings.findChildViewById(view, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.player_relative2;
      RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(view, id);
      if (relativeLayout2 == null) {
        break missingId;
      }

      id = R.id.player_stroke_text1;
      StrokeTextView strokeText1 = ViewBindings.findChildViewById(view, id);
      if (strokeText1 == null) {
        break missingId;
      }

      // Example: if player_progress is absent, the ten lookups above succeed, this one returns
      // null, and the message ends in id/player_progress. The lookups from player_image6 through
      // player_relative3 never run.
      id = R.id.player_progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.player_image6;
      AppCompatImageView imageView6 = ViewBindings.findChildViewById(view, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = R.id.player_stroke_text2;
      StrokeTextView strokeText2 = ViewBindings.findChildViewById(view, id);
      if (strokeText2 == null) {
        break missingId;
      }

      id = R.id.player_range_seek_bar;
      RangeSeekBar rangeSeekBar = ViewBindings.findChildViewById(view, id);
      if (rangeSeekBar == null) {
        break missingId;
      }

      id = R.id.player_stroke_text3;
      StrokeTextView strokeText3 = ViewBindings.findChildViewById(view, id);
      if (strokeText3 == null) {
        break missingId;
      }

      id = R.id.player_frame2;
      FrameLayout frameLayout2 = ViewBindings.findChildViewById(view, id);
      if (frameLayout2 == null) {
        break missingId;
      }

      id = R.id.player_frame3;
      FrameLayout frameLayout3 = ViewBindings.findChildViewById(view, id);
      if (frameLayout3 == null) {
        break missingId;
      }

      id = R.id.player_image7;
      AppCompatImageView imageView7 = ViewBindings.findChildViewById(view, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.player_image8;
      AppCompatImageView imageView8 = ViewBindings.findChildViewById(view, id);
      if (imageView8 == null) {
        break missingId;
      }

      id = R.id.player_stroke_text4;
      StrokeTextView strokeText4 = ViewBindings.findChildViewById(view, id);
      if (strokeText4 == null) {
        break missingId;
      }

      // SurfaceView is a plain framework class, so unlike the library widgets it needs no import
      // from the widget package.
      id = R.id.player_surface;
      SurfaceView surfaceView = ViewBindings.findChildViewById(view, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.player_relative3;
      RelativeLayout relativeLayout3 = ViewBindings.findChildViewById(view, id);
      if (relativeLayout3 == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException even though
      // every child was found.
      return new PlayerBinding((RelativeLayout) view, frameLayout1, imageView1, relativeLayout1,
          imageView2, linearLayout1, imageView3, imageView4, imageView5, relativeLayout2,
          strokeText1, progressBar, imageView6, strokeText2, rangeSeekBar, strokeText3, frameLayout2,
          frameLayout3, imageView7, imageView8, strokeText4, surfaceView, relativeLayout3);
    }
    // getResourceName turns the numeric id into its full resource name for the message. This line
    // is reached only through a break.
    String missingId = view.getResources().getResourceName(id);
    // A missing child ends in this exception instead of a null return, so a caller of bind gets
    // either a complete binding or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Returns a detached root that the caller must add to a container itself.
   */
  @NonNull
  public static PlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is inflated detached and without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the root takes layout params from parent without being
    // added. The addView below attaches it only when asked, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so with attachToParent true a missing child throws only after
    // the root was already added to parent.
    return bind(root);
  }
}
