/*
 * Turns the inflated player layout into one object that holds its RelativeLayout root and a typed
 * reference to each of thirty-five required child views. inflate passes a null parent to
 * inflateWithParent. inflateWithParent inflates R.layout.playerview, adds it to the parent if
 * asked, and hands the root to bind. bind can also be called directly on a view inflated
 * elsewhere. bind checks the ids one at a time and either passes every result to the private
 * constructor or throws, so no binding exists with a view missing. All fields are final and set
 * once, and getRoot returns the stored root unchanged.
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

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.widget.RangeSeekBar;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the player layout, holding its child views looked up by id.
 */
public final class PlayerViewBinding implements ViewBinding {
    /**
     * Root of the layout. bind casts the passed view to RelativeLayout, so the layout root must be
     * one.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Child views found by id in bind; every field is non-null once a binding exists.
     */
    @NonNull
    public final FrameLayout playerContainer;

    /**
     * Set from the second lookup in bind. The field type is ImageView, so an ImageButton under
     * this id also passes the cast, because ImageButton extends ImageView.
     */
    @NonNull
    public final ImageView thumbnailImage;

    /**
     * Third lookup. Any FrameLayout subclass fits, but a LinearLayout or RelativeLayout under this
     * id fails the cast inside bind.
     */
    @NonNull
    public final FrameLayout overlayContainer;

    /**
     * Fourth lookup. controlsLayout, seekBarLayout and topBarLayout are all declared
     * RelativeLayout, so turning one of them into a LinearLayout in the XML breaks bind for the
     * whole layout.
     */
    @NonNull
    public final RelativeLayout controlsLayout;

    /**
     * Fifth lookup. If this id is absent, the error names bottomBarLayout even when ids later in
     * the order are missing as well.
     */
    @NonNull
    public final LinearLayout bottomBarLayout;

    /**
     * Sixth lookup, and the second RelativeLayout found. In bind its local is relativeLayout2, not
     * relativeLayout.
     */
    @NonNull
    public final RelativeLayout seekBarLayout;

    /**
     * Seventh lookup, held in the local linearLayout2 in bind.
     */
    @NonNull
    public final LinearLayout timeBarLayout;

    /**
     * Eighth lookup. Play, pause and stop each need their own id, and all three must be present
     * for bind to succeed.
     */
    @NonNull
    public final ImageView playButtonImage;

    /**
     * Ninth lookup, held in the local imageView3.
     */
    @NonNull
    public final ImageView pauseButtonImage;

    /**
     * Tenth lookup, held in the local imageView4.
     */
    @NonNull
    public final ImageView stopButtonImage;

    /**
     * Eleventh lookup, and the third RelativeLayout (relativeLayout3 in bind).
     */
    @NonNull
    public final RelativeLayout topBarLayout;

    /**
     * Twelfth lookup. titleText and elapsedTimeText are the only fields typed as plain TextView.
     * The other five text fields need the StrokeTextView class for their ids.
     */
    @NonNull
    public final TextView titleText;

    /**
     * Thirteenth lookup. The cast needs StrokeTextView or a subclass under this id, so a plain
     * TextView here makes bind throw.
     */
    @NonNull
    public final StrokeTextView subtitleText;

    /**
     * Fourteenth lookup. SeekBar and RatingBar derive from ProgressBar, so either one would also
     * satisfy this cast.
     */
    @NonNull
    public final ProgressBar loadingProgress;

    /**
     * Fifteenth lookup. rewindImage and forwardImage are held in imageView5 and imageView6 in
     * bind.
     */
    @NonNull
    public final ImageView rewindImage;

    @NonNull
    public final ImageView forwardImage;

    /**
     * Seventeenth lookup, held in the local imageView7.
     */
    @NonNull
    public final ImageView volumeImage;

    /**
     * Eighteenth lookup, and the third LinearLayout (linearLayout3 in bind).
     */
    @NonNull
    public final LinearLayout bookmarkLayout;

    /**
     * Nineteenth lookup, held in the local textView2.
     */
    @NonNull
    public final TextView elapsedTimeText;

    @NonNull
    public final ImageView prevImage;

    /**
     * Twenty-first lookup. prevImage and nextImage are held in imageView8 and imageView9.
     */
    @NonNull
    public final ImageView nextImage;

    /**
     * Twenty-second lookup. bind only requires this id and videoSurface to exist under the root.
     * It does not check that one view contains the other.
     */
    @NonNull
    public final FrameLayout surfaceContainer;

    /**
     * Twenty-third lookup, held in the local imageView10.
     */
    @NonNull
    public final ImageView lockImage;

    /**
     * Twenty-fourth lookup. The field type is the library's RangeSeekBar, not a platform class, so
     * only that class or a subclass fits this id.
     */
    @NonNull
    public final RangeSeekBar rangeSeekBar;

    /**
     * Twenty-fifth lookup. rangeStartImage and rangeEndImage are held in imageView11 and
     * imageView12.
     */
    @NonNull
    public final ImageView rangeStartImage;

    @NonNull
    public final ImageView rangeEndImage;

    @NonNull
    public final StrokeTextView rangeStartText;

    /**
     * Twenty-eighth lookup. rangeStartText and rangeEndText are held in strokeTextView2 and
     * strokeTextView3.
     */
    @NonNull
    public final StrokeTextView rangeEndText;

    /**
     * Twenty-ninth lookup, and the fourth LinearLayout (linearLayout4 in bind).
     */
    @NonNull
    public final LinearLayout thumbnailLayout;

    /**
     * Thirtieth lookup, held in imageView13, the last ImageView local.
     */
    @NonNull
    public final ImageView thumbnailMarkerImage;

    /**
     * Thirty-first lookup, held in strokeTextView4.
     */
    @NonNull
    public final StrokeTextView durationText;

    /**
     * Thirty-second lookup. This cast is stricter than the one on the ImageView fields: a plain
     * ImageView under this id fails, because ImageView is the superclass of ImageButton.
     */
    @NonNull
    public final ImageButton fullscreenButton;

    /**
     * Thirty-third lookup, with the same ImageButton requirement as fullscreenButton.
     */
    @NonNull
    public final ImageButton settingsButton;

    /**
     * Thirty-fourth lookup, held in strokeTextView5.
     */
    @NonNull
    public final StrokeTextView captionText;

    /**
     * Thirty-fifth and last lookup. Subclasses of SurfaceView also fit. Because it is checked
     * last, a missing surface is reported only when every other id resolves.
     */
    @NonNull
    public final SurfaceView videoSurface;

    /**
     * Only called from bind after every lookup returned non-null; the argument order must match
     * the order of the fields.
     */
    private PlayerViewBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout playerContainer, @NonNull ImageView thumbnailImage, @NonNull FrameLayout overlayContainer, @NonNull RelativeLayout controlsLayout, @NonNull LinearLayout bottomBarLayout, @NonNull RelativeLayout seekBarLayout, @NonNull LinearLayout timeBarLayout, @NonNull ImageView playButtonImage, @NonNull ImageView pauseButtonImage, @NonNull ImageView stopButtonImage, @NonNull RelativeLayout topBarLayout, @NonNull TextView titleText, @NonNull StrokeTextView subtitleText, @NonNull ProgressBar loadingProgress, @NonNull ImageView rewindImage, @NonNull ImageView forwardImage, @NonNull ImageView volumeImage, @NonNull LinearLayout bookmarkLayout, @NonNull TextView elapsedTimeText, @NonNull ImageView prevImage, @NonNull ImageView nextImage, @NonNull FrameLayout surfaceContainer, @NonNull ImageView lockImage, @NonNull RangeSeekBar rangeSeekBar, @NonNull ImageView rangeStartImage, @NonNull ImageView rangeEndImage, @NonNull StrokeTextView rangeStartText, @NonNull StrokeTextView rangeEndText, @NonNull LinearLayout thumbnailLayout, @NonNull ImageView thumbnailMarkerImage, @NonNull StrokeTextView durationText, @NonNull ImageButton fullscreenButton, @NonNull ImageButton settingsButton, @NonNull StrokeTextView captionText, @NonNull SurfaceView videoSurface) {
        // The root is never looked up by id. It is the view passed to bind, cast, and kept here
        // for getRoot.
        this.rootView = rootView;
        // Each field holds the same view object that sits in the displayed tree. Setting text,
        // visibility or listeners through a field therefore acts on the visible layout.
        this.playerContainer = playerContainer;
        this.thumbnailImage = thumbnailImage;
        this.overlayContainer = overlayContainer;
        this.controlsLayout = controlsLayout;
        this.bottomBarLayout = bottomBarLayout;
        this.seekBarLayout = seekBarLayout;
        this.timeBarLayout = timeBarLayout;
        this.playButtonImage = playButtonImage;
        this.pauseButtonImage = pauseButtonImage;
        this.stopButtonImage = stopButtonImage;
        this.topBarLayout = topBarLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.loadingProgress = loadingProgress;
        this.rewindImage = rewindImage;
        this.forwardImage = forwardImage;
        this.volumeImage = volumeImage;
        this.bookmarkLayout = bookmarkLayout;
        this.elapsedTimeText = elapsedTimeText;
        this.prevImage = prevImage;
        this.nextImage = nextImage;
        this.surfaceContainer = surfaceContainer;
        this.lockImage = lockImage;
        this.rangeSeekBar = rangeSeekBar;
        this.rangeStartImage = rangeStartImage;
        this.rangeEndImage = rangeEndImage;
        this.rangeStartText = rangeStartText;
        this.rangeEndText = rangeEndText;
        this.thumbnailLayout = thumbnailLayout;
        this.thumbnailMarkerImage = thumbnailMarkerImage;
        this.durationText = durationText;
        this.fullscreenButton = fullscreenButton;
        this.settingsButton = settingsButton;
        this.captionText = captionText;
        // videoSurface is the thirty-sixth argument and the last field assigned. It matches the
        // final value in bind's constructor call.
        this.videoSurface = videoSurface;
    }

    /**
     * Looks up each required child id in a fixed order and stops at the first one that comes back
     * null. Every id must exist in the layout and have the declared type, or this throws.
     */
    @NonNull
    public static PlayerViewBinding bind(@NonNull View view) {
        // i always holds the id currently being looked up, so after a failure it names the missing
        // view.
        int i = R.id.playerContainer;
        // The result is cast to the declared type, so a view of another type under this id throws
        // ClassCastException instead of returning null.
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, i);
        // A null here skips every later lookup and falls through to the exception below.
        if (frameLayout != null) {
            // Every step repeats the same three moves: set i, look up and cast, then test for
            // null. To add a view, add a step here, a field, a constructor parameter and an
            // argument in the final call, all at the same position.
            i = R.id.thumbnailImage;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
            // Numbered locals count views of one type in lookup order. imageView is
            // thumbnailImage, and imageView2 further down is playButtonImage.
            if (imageView != null) {
                i = R.id.overlayContainer;
                FrameLayout frameLayout2 = (FrameLayout) ViewBindings.findChildViewById(view, i);
                if (frameLayout2 != null) {
                    i = R.id.controlsLayout;
                    RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, i);
                    if (relativeLayout != null) {
                        i = R.id.bottomBarLayout;
                        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, i);
                        if (linearLayout != null) {
                            i = R.id.seekBarLayout;
                            RelativeLayout relativeLayout2 = (RelativeLayout) ViewBindings.findChildViewById(view, i);
                            if (relativeLayout2 != null) {
                                i = R.id.timeBarLayout;
                                LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, i);
                                if (linearLayout2 != null) {
                                    i = R.id.playButtonImage;
                                    // playButtonImage is the second ImageView looked up, which is
                                    // why it lands in imageView2.
                                    ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, i);
                                    if (imageView2 != null) {
                                        i = R.id.pauseButtonImage;
                                        ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, i);
                                        if (imageView3 != null) {
                                            i = R.id.stopButtonImage;
                                            ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(view, i);
                                            if (imageView4 != null) {
                                                i = R.id.topBarLayout;
                                                RelativeLayout relativeLayout3 = (RelativeLayout) ViewBindings.findChildViewById(view, i);
                                                if (relativeLayout3 != null) {
                                                    // Worked case: if the layout lacks titleText, the
                                                    // eleven earlier lookups succeed and i becomes
                                                    // R.id.titleText here. The null test below then
                                                    // fails and control drops to the throw, whose
                                                    // message ends with the resource name for titleText.
                                                    i = R.id.titleText;
                                                    TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
                                                    if (textView != null) {
                                                        i = R.id.subtitleText;
                                                        StrokeTextView strokeTextView = (StrokeTextView) ViewBindings.findChildViewById(view, i);
                                                        if (strokeTextView != null) {
                                                            i = R.id.loadingProgress;
                                                            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, i);
                                                            if (progressBar != null) {
                                                                // From here on, each new local exists only inside
                                                                // its own if block. That is why the constructor call
                                                                // can only sit at the innermost level, where all
                                                                // thirty-five are in scope.
                                                                i = R.id.rewindImage;
                                                                ImageView imageView5 = (ImageView) ViewBindings.findChildViewById(view, i);
                                                                if (imageView5 != null) {
                                                                    i = R.id.forwardImage;
                                                                    ImageView imageView6 = (ImageView) ViewBindings.findChildViewById(view, i);
                                                                    if (imageView6 != null) {
                                                                        i = R.id.volumeImage;
                                                                        ImageView imageView7 = (ImageView) ViewBindings.findChildViewById(view, i);
                                                                        if (imageView7 != null) {
                                                                            i = R.id.bookmarkLayout;
                                                                            LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(view, i);
                                                                            if (linearLayout3 != null) {
                                                                                // elapsedTimeText is looked up as TextView. The
                                                                                // layout may still use a TextView subclass for it,
                                                                                // because the cast accepts subclasses.
                                                                                i = R.id.elapsedTimeText;
                                                                                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
                                                                                if (textView2 != null) {
                                                                                    i = R.id.prevImage;
                                                                                    ImageView imageView8 = (ImageView) ViewBindings.findChildViewById(view, i);
                                                                                    if (imageView8 != null) {
                                                                                        i = R.id.nextImage;
                                                                                        ImageView imageView9 = (ImageView) ViewBindings.findChildViewById(view, i);
                                                                                        if (imageView9 != null) {
                                                                                            // surfaceContainer is looked up on its own here. Its
                                                                                            // position relative to videoSurface in the view tree
                                                                                            // is not checked.
                                                                                            i = R.id.surfaceContainer;
                                                                                            FrameLayout frameLayout3 = (FrameLayout) ViewBindings.findChildViewById(view, i);
                                                                                            if (frameLayout3 != null) {
                                                                                                i = R.id.lockImage;
                                                                                                ImageView imageView10 = (ImageView) ViewBindings.findChildViewById(view, i);
                                                                                                if (imageView10 != null) {
                                                                                                    i = R.id.rangeSeekBar;
                                                                                                    // RangeSeekBar is a custom widget, so the layout
                                                                                                    // must use that class for this id or the cast fails.
                                                                                                    RangeSeekBar rangeSeekBar = (RangeSeekBar) ViewBindings.findChildViewById(view, i);
                                                                                                    if (rangeSeekBar != null) {
                                                                                                        // Order example: if both rangeStartImage and
                                                                                                        // captionText are missing, only rangeStartImage is
                                                                                                        // reported, because bind stops here. The captionText
                                                                                                        // gap only shows up after this one is fixed.
                                                                                                        i = R.id.rangeStartImage;
                                                                                                        ImageView imageView11 = (ImageView) ViewBindings.findChildViewById(view, i);
                                                                                                        if (imageView11 != null) {
                                                                                                            i = R.id.rangeEndImage;
                                                                                                            ImageView imageView12 = (ImageView) ViewBindings.findChildViewById(view, i);
                                                                                                            if (imageView12 != null) {
                                                                                                                i = R.id.rangeStartText;
                                                                                                                StrokeTextView strokeTextView2 = (StrokeTextView) ViewBindings.findChildViewById(view, i);
                                                                                                                if (strokeTextView2 != null) {
                                                                                                                    i = R.id.rangeEndText;
                                                                                                                    StrokeTextView strokeTextView3 = (StrokeTextView) ViewBindings.findChildViewById(view, i);
                                                                                                                    if (strokeTextView3 != null) {
                                                                                                                        // If thumbnailLayout is missing, the twenty-eight
                                                                                                                        // views already found are dropped, since no binding
                                                                                                                        // is built and the exception carries only the id.
                                                                                                                        i = R.id.thumbnailLayout;
                                                                                                                        LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(view, i);
                                                                                                                        if (linearLayout4 != null) {
                                                                                                                            i = R.id.thumbnailMarkerImage;
                                                                                                                            ImageView imageView13 = (ImageView) ViewBindings.findChildViewById(view, i);
                                                                                                                            if (imageView13 != null) {
                                                                                                                                i = R.id.durationText;
                                                                                                                                StrokeTextView strokeTextView4 = (StrokeTextView) ViewBindings.findChildViewById(view, i);
                                                                                                                                if (strokeTextView4 != null) {
                                                                                                                                    i = R.id.fullscreenButton;
                                                                                                                                    // A cast failure here throws ClassCastException
                                                                                                                                    // before i can be used for the message, so a wrong
                                                                                                                                    // type is never reported through getResourceName.
                                                                                                                                    ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, i);
                                                                                                                                    if (imageButton != null) {
                                                                                                                                        i = R.id.settingsButton;
                                                                                                                                        ImageButton imageButton2 = (ImageButton) ViewBindings.findChildViewById(view, i);
                                                                                                                                        if (imageButton2 != null) {
                                                                                                                                            i = R.id.captionText;
                                                                                                                                            StrokeTextView strokeTextView5 = (StrokeTextView) ViewBindings.findChildViewById(view, i);
                                                                                                                                            if (strokeTextView5 != null) {
                                                                                                                                                // Last id. Control reaches the constructor call only
                                                                                                                                                // if surfaceView is non-null.
                                                                                                                                                i = R.id.videoSurface;
                                                                                                                                                SurfaceView surfaceView = (SurfaceView) ViewBindings.findChildViewById(view, i);
                                                                                                                                                if (surfaceView != null) {
                                                                                                                                                    // Reached only when all thirty-five lookups
                                                                                                                                                    // succeeded; the root itself is cast to
                                                                                                                                                    // RelativeLayout here.
                                                                                                                                                    return new PlayerViewBinding((RelativeLayout) view, frameLayout, imageView, frameLayout2, relativeLayout, linearLayout, relativeLayout2, linearLayout2, imageView2, imageView3, imageView4, relativeLayout3, textView, strokeTextView, progressBar, imageView5, imageView6, imageView7, linearLayout3, textView2, imageView8, imageView9, frameLayout3, imageView10, rangeSeekBar, imageView11, imageView12, strokeTextView2, strokeTextView3, linearLayout4, imageView13, strokeTextView4, imageButton, imageButton2, strokeTextView5, surfaceView);
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName throws
        // Resources.NotFoundException if the id has no resource name.
        String resourceName = view.getResources().getResourceName(i);
        // The missing view is reported as a NullPointerException, so callers must catch that type
        // to handle an incomplete layout.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Each call inflates a new view tree, so repeated calls give separate bindings over separate
     * views.
     */
    @NonNull
    public static PlayerViewBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With no parent, the root's layout params from the XML are not resolved against any
        // container.
        return inflateWithParent(layoutInflater, null, false);
    }

    /**
     * viewGroup is passed to inflate even when attachToParent is false. This lets LayoutInflater
     * build the root's LayoutParams for that parent type from the XML attributes.
     */
    @NonNull
    public static PlayerViewBinding inflateWithParent(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is always false, so inflate returns the layout root rather than the parent;
        // attaching is done by hand below.
        View inflate = layoutInflater.inflate(R.layout.playerview, viewGroup, false);
        // addView with a single argument adds the root as the last child of viewGroup, keeping the
        // LayoutParams that inflate produced.
        if (attachToParent) {
            // viewGroup may be null only when attachToParent is false; otherwise this throws
            // NullPointerException.
            viewGroup.addView(inflate);
        }
        // The view is attached before bind runs, so if a required id is missing, the layout stays
        // in viewGroup even though this throws.
        return bind(inflate);
    }

    /**
     * Narrows ViewBinding.getRoot's View return type to RelativeLayout, so callers get the root's
     * real type without a cast.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the stored root, the same object that was passed to bind, with no new lookup.
        return rootView;
    }
}
