/*
 * Holds direct references to the views of one player-controls layout. Either inflate method
 * inflates the layout and hands its root to bind, which looks up thirty-five child views by id in
 * a fixed order and builds the holder only if every one is found; otherwise it throws, naming the
 * first id it could not find. getRoot returns the same root view that bind received, cast to
 * RelativeLayout, so the layout's root must be of that type. Instances hold nothing beyond these
 * final references and have no behaviour of their own.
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
 * Immutable once built: every reference is final and set once by the private constructor, and the
 * static bind is the only place that calls that constructor.
 */
public final class PlayerControlsBinding implements ViewBinding {
  /**
   * Private and reached through getRoot; this is the view passed to bind itself, not a child found
   * by id.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public view field below is non-null by construction, because bind calls the constructor
   * only after all thirty-five lookups have returned a view.
   */
  @NonNull
  public final FrameLayout firstFrameLayout;

  @NonNull
  public final ImageView firstImageView;

  @NonNull
  public final FrameLayout secondFrameLayout;

  @NonNull
  public final RelativeLayout firstRelativeLayout;

  @NonNull
  public final LinearLayout firstLinearLayout;

  @NonNull
  public final RelativeLayout secondRelativeLayout;

  @NonNull
  public final LinearLayout secondLinearLayout;

  @NonNull
  public final ImageView secondImageView;

  @NonNull
  public final ImageView thirdImageView;

  @NonNull
  public final ImageView fourthImageView;

  @NonNull
  public final RelativeLayout thirdRelativeLayout;

  @NonNull
  public final TextView firstTextView;

  @NonNull
  public final StrokeTextView firstStrokeTextView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView fifthImageView;

  @NonNull
  public final ImageView sixthImageView;

  @NonNull
  public final ImageView seventhImageView;

  @NonNull
  public final LinearLayout thirdLinearLayout;

  @NonNull
  public final TextView secondTextView;

  @NonNull
  public final ImageView eighthImageView;

  @NonNull
  public final ImageView ninthImageView;

  @NonNull
  public final FrameLayout thirdFrameLayout;

  @NonNull
  public final ImageView tenthImageView;

  @NonNull
  public final RangeSeekBar seekBar;

  @NonNull
  public final ImageView eleventhImageView;

  @NonNull
  public final ImageView twelfthImageView;

  @NonNull
  public final StrokeTextView secondStrokeTextView;

  @NonNull
  public final StrokeTextView thirdStrokeTextView;

  @NonNull
  public final LinearLayout fourthLinearLayout;

  @NonNull
  public final ImageView thirteenthImageView;

  @NonNull
  public final StrokeTextView fourthStrokeTextView;

  @NonNull
  public final ImageButton firstImageButton;

  @NonNull
  public final ImageButton secondImageButton;

  @NonNull
  public final StrokeTextView fifthStrokeTextView;

  @NonNull
  public final SurfaceView surfaceView;

  /**
   * Arguments map one-to-one onto the fields in declaration order; since many share a type,
   * swapping two same-typed arguments would still compile but attach the wrong views, so the order
   * must match the call at the end of bind.
   */
  private PlayerControlsBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout firstFrameLayout, @NonNull ImageView firstImageView,
      @NonNull FrameLayout secondFrameLayout, @NonNull RelativeLayout firstRelativeLayout,
      @NonNull LinearLayout firstLinearLayout, @NonNull RelativeLayout secondRelativeLayout,
      @NonNull LinearLayout secondLinearLayout, @NonNull ImageView secondImageView,
      @NonNull ImageView thirdImageView, @NonNull ImageView fourthImageView,
      @NonNull RelativeLayout thirdRelativeLayout, @NonNull TextView firstTextView,
      @NonNull StrokeTextView firstStrokeTextView, @NonNull ProgressBar progressBar,
      @NonNull ImageView fifthImageView, @NonNull ImageView sixthImageView,
      @NonNull ImageView seventhImageView, @NonNull LinearLayout thirdLinearLayout,
      @NonNull TextView secondTextView, @NonNull ImageView eighthImageView,
      @NonNull ImageView ninthImageView, @NonNull FrameLayout thirdFrameLayout,
      @NonNull ImageView tenthImageView, @NonNull RangeSeekBar seekBar,
      @NonNull ImageView eleventhImageView, @NonNull ImageView twelfthImageView,
      @NonNull StrokeTextView secondStrokeTextView,
      @NonNull StrokeTextView thirdStrokeTextView, @NonNull LinearLayout fourthLinearLayout,
      @NonNull ImageView thirteenthImageView, @NonNull StrokeTextView fourthStrokeTextView,
      @NonNull ImageButton firstImageButton, @NonNull ImageButton secondImageButton,
      @NonNull StrokeTextView fifthStrokeTextView, @NonNull SurfaceView surfaceView) {
    // Plain assignments with no checks; the @NonNull markers are annotations only and nothing here
    // enforces them at run time.
    this.rootView = rootView;
    this.firstFrameLayout = firstFrameLayout;
    this.firstImageView = firstImageView;
    this.secondFrameLayout = secondFrameLayout;
    this.firstRelativeLayout = firstRelativeLayout;
    this.firstLinearLayout = firstLinearLayout;
    this.secondRelativeLayout = secondRelativeLayout;
    this.secondLinearLayout = secondLinearLayout;
    this.secondImageView = secondImageView;
    this.thirdImageView = thirdImageView;
    this.fourthImageView = fourthImageView;
    this.thirdRelativeLayout = thirdRelativeLayout;
    this.firstTextView = firstTextView;
    this.firstStrokeTextView = firstStrokeTextView;
    this.progressBar = progressBar;
    this.fifthImageView = fifthImageView;
    this.sixthImageView = sixthImageView;
    this.seventhImageView = seventhImageView;
    this.thirdLinearLayout = thirdLinearLayout;
    this.secondTextView = secondTextView;
    this.eighthImageView = eighthImageView;
    this.ninthImageView = ninthImageView;
    this.thirdFrameLayout = thirdFrameLayout;
    this.tenthImageView = tenthImageView;
    this.seekBar = seekBar;
    this.eleventhImageView = eleventhImageView;
    this.twelfthImageView = twelfthImageView;
    this.secondStrokeTextView = secondStrokeTextView;
    this.thirdStrokeTextView = thirdStrokeTextView;
    this.fourthLinearLayout = fourthLinearLayout;
    this.thirteenthImageView = thirteenthImageView;
    this.fourthStrokeTextView = fourthStrokeTextView;
    this.firstImageButton = firstImageButton;
    this.secondImageButton = secondImageButton;
    this.fifthStrokeTextView = fifthStrokeTextView;
    this.surfaceView = surfaceView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the exact object given to bind, so for the inflate methods this is the freshly
    // inflated layout root that callers place on screen.
    return rootView;
  }

  @NonNull
  public static PlayerControlsBinding bind(@NonNull View rootView) {
    // The first view that is not found leaves the block with its id for the error message.
    int id;
    missingId: {
      // Lookups run in this fixed order, so when several views are absent the error reports only
      // the earliest one in this sequence; for example, if K2 is found but e3 is not, id still
      // holds R.id.e3 when the break fires and that is the name reported.
      id = R.id.K2;
      // findChildViewById searches the views below rootView and yields null when none has this id;
      // a view that has the id but a different class would instead fail the cast with a
      // ClassCastException rather than reach the break.
      FrameLayout firstFrameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (firstFrameLayout == null) {
        break missingId;
      }

      id = R.id.e3;
      ImageView firstImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (firstImageView == null) {
        break missingId;
      }

      id = R.id.o3;
      FrameLayout secondFrameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (secondFrameLayout == null) {
        break missingId;
      }

      id = R.id.s3;
      RelativeLayout firstRelativeLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (firstRelativeLayout == null) {
        break missingId;
      }

      id = R.id.L4;
      LinearLayout firstLinearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (firstLinearLayout == null) {
        break missingId;
      }

      id = R.id.M4;
      RelativeLayout secondRelativeLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (secondRelativeLayout == null) {
        break missingId;
      }

      id = R.id.N4;
      LinearLayout secondLinearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (secondLinearLayout == null) {
        break missingId;
      }

      id = R.id.O4;
      ImageView secondImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (secondImageView == null) {
        break missingId;
      }

      id = R.id.P4;
      ImageView thirdImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (thirdImageView == null) {
        break missingId;
      }

      id = R.id.Q4;
      ImageView fourthImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (fourthImageView == null) {
        break missingId;
      }

      id = R.id.R4;
      RelativeLayout thirdRelativeLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (thirdRelativeLayout == null) {
        break missingId;
      }

      id = R.id.S4;
      TextView firstTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = R.id.T4;
      StrokeTextView firstStrokeTextView = (StrokeTextView) ViewBindings.findChildViewById(rootView, id);
      if (firstStrokeTextView == null) {
        break missingId;
      }

      id = R.id.U4;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.V4;
      ImageView fifthImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (fifthImageView == null) {
        break missingId;
      }

      id = R.id.W4;
      ImageView sixthImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (sixthImageView == null) {
        break missingId;
      }

      id = R.id.X4;
      ImageView seventhImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (seventhImageView == null) {
        break missingId;
      }

      id = R.id.Y4;
      LinearLayout thirdLinearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (thirdLinearLayout == null) {
        break missingId;
      }

      id = R.id.Z4;
      TextView secondTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      id = R.id.a5;
      ImageView eighthImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (eighthImageView == null) {
        break missingId;
      }

      id = R.id.b5;
      ImageView ninthImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ninthImageView == null) {
        break missingId;
      }

      id = R.id.c5;
      FrameLayout thirdFrameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (thirdFrameLayout == null) {
        break missingId;
      }

      id = R.id.d5;
      ImageView tenthImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (tenthImageView == null) {
        break missingId;
      }

      id = R.id.e5;
      RangeSeekBar seekBar = (RangeSeekBar) ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.f5;
      ImageView eleventhImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (eleventhImageView == null) {
        break missingId;
      }

      id = R.id.g5;
      ImageView twelfthImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (twelfthImageView == null) {
        break missingId;
      }

      id = R.id.h5;
      StrokeTextView secondStrokeTextView = (StrokeTextView) ViewBindings.findChildViewById(rootView, id);
      if (secondStrokeTextView == null) {
        break missingId;
      }

      id = R.id.i5;
      StrokeTextView thirdStrokeTextView = (StrokeTextView) ViewBindings.findChildViewById(rootView, id);
      if (thirdStrokeTextView == null) {
        break missingId;
      }

      id = R.id.j5;
      LinearLayout fourthLinearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (fourthLinearLayout == null) {
        break missingId;
      }

      id = R.id.k5;
      ImageView thirteenthImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (thirteenthImageView == null) {
        break missingId;
      }

      id = R.id.l5;
      StrokeTextView fourthStrokeTextView = (StrokeTextView) ViewBindings.findChildViewById(rootView, id);
      if (fourthStrokeTextView == null) {
        break missingId;
      }

      id = R.id.u5;
      ImageButton firstImageButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (firstImageButton == null) {
        break missingId;
      }

      id = R.id.y5;
      ImageButton secondImageButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (secondImageButton == null) {
        break missingId;
      }

      id = R.id.G6;
      StrokeTextView fifthStrokeTextView = (StrokeTextView) ViewBindings.findChildViewById(rootView, id);
      if (fifthStrokeTextView == null) {
        break missingId;
      }

      id = R.id.H6;
      SurfaceView surfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a RelativeLayout fails here with a
      // ClassCastException, and only after every child lookup has already succeeded.
      return new PlayerControlsBinding((RelativeLayout) rootView, firstFrameLayout, firstImageView, secondFrameLayout, firstRelativeLayout, firstLinearLayout, secondRelativeLayout, secondLinearLayout, secondImageView, thirdImageView, fourthImageView, thirdRelativeLayout, firstTextView, firstStrokeTextView, progressBar, fifthImageView, sixthImageView, seventhImageView, thirdLinearLayout, secondTextView, eighthImageView, ninthImageView, thirdFrameLayout, tenthImageView, seekBar, eleventhImageView, twelfthImageView, secondStrokeTextView, thirdStrokeTextView, fourthLinearLayout, thirteenthImageView, fourthStrokeTextView, firstImageButton, secondImageButton, fifthStrokeTextView, surfaceView);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name for the message, and would itself throw Resources.NotFoundException
    // if the id were unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException makes a layout that lacks a required view fail at binding
    // time instead of leaving a field null for later code to trip over.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PlayerControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no ViewGroup to build layout params from, so the layout
    // root's layout_ attributes are ignored and the returned root stays unattached until the
    // caller adds it somewhere.
    return inflateWithGroup(inflater, null, false);
  }

  @NonNull
  public static PlayerControlsBinding inflateWithGroup(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup group, boolean attachToParent) {
    // Inflating against group with attachToRoot false lets the inflater derive layout params for
    // the root from group, yet still returns the layout root itself; passing true would return
    // group instead, and bind would then search and cast the parent rather than the layout.
    View result = inflater.inflate(R.layout.e, group, false);
    // Attaching is done by hand after inflation so that result, not group, goes to bind; a true
    // attachToParent needs a non-null group, because addView is called on it directly.
    if (attachToParent) {
      group.addView(result);
    }
    // bind runs even after attaching, so a missing view throws only once the layout has already
    // been added to group.
    return bind(result);
  }
}
