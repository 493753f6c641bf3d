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

import P.c_2;
import P.d_2;

import b.M_2;
import b.O_2;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.widget.RangeSeekBar;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;

/**
 * Binding for R.Layout.player. All twenty-two child views and the RelativeLayout root are
 * required, and bind fails on the first missing one.
 */
public final class PlayerBinding implements c_2 {
  @M_2
  private final RelativeLayout rootView;

  @M_2
  public final FrameLayout frameLayout1;

  @M_2
  public final AppCompatImageView imageView1;

  @M_2
  public final RelativeLayout relativeLayout1;

  @M_2
  public final AppCompatImageView imageView2;

  @M_2
  public final LinearLayout linearLayout1;

  @M_2
  public final AppCompatImageView imageView3;

  @M_2
  public final AppCompatImageView imageView4;

  @M_2
  public final AppCompatImageView imageView5;

  @M_2
  public final RelativeLayout relativeLayout2;

  @M_2
  public final StrokeTextView strokeText1;

  @M_2
  public final ProgressBar progressBar;

  @M_2
  public final AppCompatImageView imageView6;

  @M_2
  public final StrokeTextView strokeText2;

  @M_2
  public final RangeSeekBar rangeSeekBar;

  @M_2
  public final StrokeTextView strokeText3;

  @M_2
  public final FrameLayout frameLayout2;

  @M_2
  public final FrameLayout frameLayout3;

  @M_2
  public final AppCompatImageView imageView7;

  @M_2
  public final AppCompatImageView imageView8;

  @M_2
  public final StrokeTextView strokeText4;

  @M_2
  public final SurfaceView surfaceView;

  @M_2
  public final RelativeLayout relativeLayout3;

  /**
   * Many parameters share a type: eight AppCompatImageViews, four StrokeTextViews, three
   * FrameLayouts, and three RelativeLayouts besides the root. A swapped argument therefore
   * compiles and binds the wrong view, so keep this order in step with the call at the end of
   * bind.
   */
  private PlayerBinding(@M_2 RelativeLayout rootView, @M_2 FrameLayout frameLayout1,
      @M_2 AppCompatImageView imageView1, @M_2 RelativeLayout relativeLayout1,
      @M_2 AppCompatImageView imageView2, @M_2 LinearLayout linearLayout1,
      @M_2 AppCompatImageView imageView3, @M_2 AppCompatImageView imageView4,
      @M_2 AppCompatImageView imageView5, @M_2 RelativeLayout relativeLayout2,
      @M_2 StrokeTextView strokeText1, @M_2 ProgressBar progressBar,
      @M_2 AppCompatImageView imageView6, @M_2 StrokeTextView strokeText2,
      @M_2 RangeSeekBar rangeSeekBar, @M_2 StrokeTextView strokeText3,
      @M_2 FrameLayout frameLayout2, @M_2 FrameLayout frameLayout3,
      @M_2 AppCompatImageView imageView7, @M_2 AppCompatImageView imageView8,
      @M_2 StrokeTextView strokeText4, @M_2 SurfaceView surfaceView,
      @M_2 RelativeLayout relativeLayout3) {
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

  @Override
  @M_2
  public RelativeLayout a() {
    return rootView;
  }

  @M_2
  public static PlayerBinding bind(@M_2 View view) {
    int id;
    // Each step stores the id before its lookup, so a break leaves id naming the first null
    // lookup. Views later in the list are then never looked up, so this order decides which
    // missing id gets reported.
    missingId: {
      id = R.Id.player_frame1;
      FrameLayout frameLayout1 = d_2.a(view, id);
      if (frameLayout1 == null) {
        break missingId;
      }

      id = R.Id.player_image1;
      AppCompatImageView imageView1 = d_2.a(view, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.Id.player_relative1;
      RelativeLayout relativeLayout1 = d_2.a(view, id);
      if (relativeLayout1 == null) {
        break missingId;
      }

      id = R.Id.player_image2;
      AppCompatImageView imageView2 = d_2.a(view, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.Id.player_linear1;
      LinearLayout linearLayout1 = d_2.a(view, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.Id.player_image3;
      AppCompatImageView imageView3 = d_2.a(view, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.Id.player_image4;
      AppCompatImageView imageView4 = d_2.a(view, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.Id.player_image5;
      AppCompatImageView imageView5 = d_2.a(view, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.Id.player_relative2;
      RelativeLayout relativeLayout2 = d_2.a(view, id);
      if (relativeLayout2 == null) {
        break missingId;
      }

      id = R.Id.player_stroke_text1;
      StrokeTextView strokeText1 = d_2.a(view, id);
      if (strokeText1 == null) {
        break missingId;
      }

      id = R.Id.player_progress;
      ProgressBar progressBar = d_2.a(view, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.Id.player_image6;
      AppCompatImageView imageView6 = d_2.a(view, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = R.Id.player_stroke_text2;
      StrokeTextView strokeText2 = d_2.a(view, id);
      if (strokeText2 == null) {
        break missingId;
      }

      id = R.Id.player_range_seek_bar;
      RangeSeekBar rangeSeekBar = d_2.a(view, id);
      if (rangeSeekBar == null) {
        break missingId;
      }

      id = R.Id.player_stroke_text3;
      StrokeTextView strokeText3 = d_2.a(view, id);
      if (strokeText3 == null) {
        break missingId;
      }

      id = R.Id.player_frame2;
      FrameLayout frameLayout2 = d_2.a(view, id);
      if (frameLayout2 == null) {
        break missingId;
      }

      id = R.Id.player_frame3;
      FrameLayout frameLayout3 = d_2.a(view, id);
      if (frameLayout3 == null) {
        break missingId;
      }

      id = R.Id.player_image7;
      AppCompatImageView imageView7 = d_2.a(view, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.Id.player_image8;
      AppCompatImageView imageView8 = d_2.a(view, id);
      if (imageView8 == null) {
        break missingId;
      }

      id = R.Id.player_stroke_text4;
      StrokeTextView strokeText4 = d_2.a(view, id);
      if (strokeText4 == null) {
        break missingId;
      }

      id = R.Id.player_surface;
      SurfaceView surfaceView = d_2.a(view, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.Id.player_relative3;
      RelativeLayout relativeLayout3 = d_2.a(view, id);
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
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @M_2
  public static PlayerBinding inflate(@M_2 LayoutInflater inflater) {
    // With no parent the root is inflated detached and without layout params from a container.
    return inflate(inflater, null, false);
  }

  @M_2
  public static PlayerBinding inflate(@M_2 LayoutInflater inflater,
      @O_2 ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the root takes layout params from parent without being
    // added. The addView below attaches it only when asked, and then needs a non-null parent.
    View root = inflater.inflate(R.Layout.player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
