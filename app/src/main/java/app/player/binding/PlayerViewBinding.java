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

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.widget.RangeSeekBar;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;

import P.c_2;
import P.d_2;

/**
 * View binding for the player layout, holding its child views looked up by id.
 */
public final class PlayerViewBinding implements c_2 {
    /**
     * Root of the layout. bind casts the passed view to RelativeLayout, so the layout root must be
     * one.
     */
    @M_2
    private final RelativeLayout rootView;

    /**
     * Child views found by id in bind; every field is non-null once a binding exists.
     */
    @M_2
    public final FrameLayout playerContainer;

    @M_2
    public final ImageView thumbnailImage;

    @M_2
    public final FrameLayout overlayContainer;

    @M_2
    public final RelativeLayout controlsLayout;

    @M_2
    public final LinearLayout bottomBarLayout;

    @M_2
    public final RelativeLayout seekBarLayout;

    @M_2
    public final LinearLayout timeBarLayout;

    @M_2
    public final ImageView playButtonImage;

    @M_2
    public final ImageView pauseButtonImage;

    @M_2
    public final ImageView stopButtonImage;

    @M_2
    public final RelativeLayout topBarLayout;

    @M_2
    public final TextView titleText;

    @M_2
    public final StrokeTextView subtitleText;

    @M_2
    public final ProgressBar loadingProgress;

    @M_2
    public final ImageView rewindImage;

    @M_2
    public final ImageView forwardImage;

    @M_2
    public final ImageView volumeImage;

    @M_2
    public final LinearLayout bookmarkLayout;

    @M_2
    public final TextView elapsedTimeText;

    @M_2
    public final ImageView prevImage;

    @M_2
    public final ImageView nextImage;

    @M_2
    public final FrameLayout surfaceContainer;

    @M_2
    public final ImageView lockImage;

    @M_2
    public final RangeSeekBar rangeSeekBar;

    @M_2
    public final ImageView rangeStartImage;

    @M_2
    public final ImageView rangeEndImage;

    @M_2
    public final StrokeTextView rangeStartText;

    @M_2
    public final StrokeTextView rangeEndText;

    @M_2
    public final LinearLayout thumbnailLayout;

    @M_2
    public final ImageView thumbnailMarkerImage;

    @M_2
    public final StrokeTextView durationText;

    @M_2
    public final ImageButton fullscreenButton;

    @M_2
    public final ImageButton settingsButton;

    @M_2
    public final StrokeTextView captionText;

    @M_2
    public final SurfaceView videoSurface;

    /**
     * Only called from bind after every lookup returned non-null; the argument order must match
     * the order of the fields.
     */
    private PlayerViewBinding(@M_2 RelativeLayout rootView, @M_2 FrameLayout playerContainer, @M_2 ImageView thumbnailImage, @M_2 FrameLayout overlayContainer, @M_2 RelativeLayout controlsLayout, @M_2 LinearLayout bottomBarLayout, @M_2 RelativeLayout seekBarLayout, @M_2 LinearLayout timeBarLayout, @M_2 ImageView playButtonImage, @M_2 ImageView pauseButtonImage, @M_2 ImageView stopButtonImage, @M_2 RelativeLayout topBarLayout, @M_2 TextView titleText, @M_2 StrokeTextView subtitleText, @M_2 ProgressBar loadingProgress, @M_2 ImageView rewindImage, @M_2 ImageView forwardImage, @M_2 ImageView volumeImage, @M_2 LinearLayout bookmarkLayout, @M_2 TextView elapsedTimeText, @M_2 ImageView prevImage, @M_2 ImageView nextImage, @M_2 FrameLayout surfaceContainer, @M_2 ImageView lockImage, @M_2 RangeSeekBar rangeSeekBar, @M_2 ImageView rangeStartImage, @M_2 ImageView rangeEndImage, @M_2 StrokeTextView rangeStartText, @M_2 StrokeTextView rangeEndText, @M_2 LinearLayout thumbnailLayout, @M_2 ImageView thumbnailMarkerImage, @M_2 StrokeTextView durationText, @M_2 ImageButton fullscreenButton, @M_2 ImageButton settingsButton, @M_2 StrokeTextView captionText, @M_2 SurfaceView videoSurface) {
        this.rootView = rootView;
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
        this.videoSurface = videoSurface;
    }

    /**
     * Looks up each required child id in a fixed order and stops at the first one that comes back
     * null. Every id must exist in the layout and have the declared type, or this throws.
     */
    @M_2
    public static PlayerViewBinding bind(@M_2 View view) {
        // i always holds the id currently being looked up, so after a failure it names the missing
        // view.
        int i = R.Id.playerContainer;
        // The result is cast to the declared type, so a view of another type under this id throws
        // ClassCastException instead of returning null.
        FrameLayout frameLayout = (FrameLayout) d_2.a(view, i);
        // A null here skips every later lookup and falls through to the exception below.
        if (frameLayout != null) {
            i = R.Id.thumbnailImage;
            ImageView imageView = (ImageView) d_2.a(view, i);
            if (imageView != null) {
                i = R.Id.overlayContainer;
                FrameLayout frameLayout2 = (FrameLayout) d_2.a(view, i);
                if (frameLayout2 != null) {
                    i = R.Id.controlsLayout;
                    RelativeLayout relativeLayout = (RelativeLayout) d_2.a(view, i);
                    if (relativeLayout != null) {
                        i = R.Id.bottomBarLayout;
                        LinearLayout linearLayout = (LinearLayout) d_2.a(view, i);
                        if (linearLayout != null) {
                            i = R.Id.seekBarLayout;
                            RelativeLayout relativeLayout2 = (RelativeLayout) d_2.a(view, i);
                            if (relativeLayout2 != null) {
                                i = R.Id.timeBarLayout;
                                LinearLayout linearLayout2 = (LinearLayout) d_2.a(view, i);
                                if (linearLayout2 != null) {
                                    i = R.Id.playButtonImage;
                                    ImageView imageView2 = (ImageView) d_2.a(view, i);
                                    if (imageView2 != null) {
                                        i = R.Id.pauseButtonImage;
                                        ImageView imageView3 = (ImageView) d_2.a(view, i);
                                        if (imageView3 != null) {
                                            i = R.Id.stopButtonImage;
                                            ImageView imageView4 = (ImageView) d_2.a(view, i);
                                            if (imageView4 != null) {
                                                i = R.Id.topBarLayout;
                                                RelativeLayout relativeLayout3 = (RelativeLayout) d_2.a(view, i);
                                                if (relativeLayout3 != null) {
                                                    i = R.Id.titleText;
                                                    TextView textView = (TextView) d_2.a(view, i);
                                                    if (textView != null) {
                                                        i = R.Id.subtitleText;
                                                        StrokeTextView strokeTextView = (StrokeTextView) d_2.a(view, i);
                                                        if (strokeTextView != null) {
                                                            i = R.Id.loadingProgress;
                                                            ProgressBar progressBar = (ProgressBar) d_2.a(view, i);
                                                            if (progressBar != null) {
                                                                i = R.Id.rewindImage;
                                                                ImageView imageView5 = (ImageView) d_2.a(view, i);
                                                                if (imageView5 != null) {
                                                                    i = R.Id.forwardImage;
                                                                    ImageView imageView6 = (ImageView) d_2.a(view, i);
                                                                    if (imageView6 != null) {
                                                                        i = R.Id.volumeImage;
                                                                        ImageView imageView7 = (ImageView) d_2.a(view, i);
                                                                        if (imageView7 != null) {
                                                                            i = R.Id.bookmarkLayout;
                                                                            LinearLayout linearLayout3 = (LinearLayout) d_2.a(view, i);
                                                                            if (linearLayout3 != null) {
                                                                                i = R.Id.elapsedTimeText;
                                                                                TextView textView2 = (TextView) d_2.a(view, i);
                                                                                if (textView2 != null) {
                                                                                    i = R.Id.prevImage;
                                                                                    ImageView imageView8 = (ImageView) d_2.a(view, i);
                                                                                    if (imageView8 != null) {
                                                                                        i = R.Id.nextImage;
                                                                                        ImageView imageView9 = (ImageView) d_2.a(view, i);
                                                                                        if (imageView9 != null) {
                                                                                            i = R.Id.surfaceContainer;
                                                                                            FrameLayout frameLayout3 = (FrameLayout) d_2.a(view, i);
                                                                                            if (frameLayout3 != null) {
                                                                                                i = R.Id.lockImage;
                                                                                                ImageView imageView10 = (ImageView) d_2.a(view, i);
                                                                                                if (imageView10 != null) {
                                                                                                    i = R.Id.rangeSeekBar;
                                                                                                    // RangeSeekBar is a custom widget, so the layout
                                                                                                    // must use that class for this id or the cast fails.
                                                                                                    RangeSeekBar rangeSeekBar = (RangeSeekBar) d_2.a(view, i);
                                                                                                    if (rangeSeekBar != null) {
                                                                                                        i = R.Id.rangeStartImage;
                                                                                                        ImageView imageView11 = (ImageView) d_2.a(view, i);
                                                                                                        if (imageView11 != null) {
                                                                                                            i = R.Id.rangeEndImage;
                                                                                                            ImageView imageView12 = (ImageView) d_2.a(view, i);
                                                                                                            if (imageView12 != null) {
                                                                                                                i = R.Id.rangeStartText;
                                                                                                                StrokeTextView strokeTextView2 = (StrokeTextView) d_2.a(view, i);
                                                                                                                if (strokeTextView2 != null) {
                                                                                                                    i = R.Id.rangeEndText;
                                                                                                                    StrokeTextView strokeTextView3 = (StrokeTextView) d_2.a(view, i);
                                                                                                                    if (strokeTextView3 != null) {
                                                                                                                        i = R.Id.thumbnailLayout;
                                                                                                                        LinearLayout linearLayout4 = (LinearLayout) d_2.a(view, i);
                                                                                                                        if (linearLayout4 != null) {
                                                                                                                            i = R.Id.thumbnailMarkerImage;
                                                                                                                            ImageView imageView13 = (ImageView) d_2.a(view, i);
                                                                                                                            if (imageView13 != null) {
                                                                                                                                i = R.Id.durationText;
                                                                                                                                StrokeTextView strokeTextView4 = (StrokeTextView) d_2.a(view, i);
                                                                                                                                if (strokeTextView4 != null) {
                                                                                                                                    i = R.Id.fullscreenButton;
                                                                                                                                    ImageButton imageButton = (ImageButton) d_2.a(view, i);
                                                                                                                                    if (imageButton != null) {
                                                                                                                                        i = R.Id.settingsButton;
                                                                                                                                        ImageButton imageButton2 = (ImageButton) d_2.a(view, i);
                                                                                                                                        if (imageButton2 != null) {
                                                                                                                                            i = R.Id.captionText;
                                                                                                                                            StrokeTextView strokeTextView5 = (StrokeTextView) d_2.a(view, i);
                                                                                                                                            if (strokeTextView5 != null) {
                                                                                                                                                i = R.Id.videoSurface;
                                                                                                                                                SurfaceView surfaceView = (SurfaceView) d_2.a(view, i);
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

    @M_2
    public static PlayerViewBinding inflate(@M_2 LayoutInflater layoutInflater) {
        // With no parent, the root's layout params from the XML are not resolved against any
        // container.
        return inflateWithParent(layoutInflater, null, false);
    }

    @M_2
    public static PlayerViewBinding inflateWithParent(@M_2 LayoutInflater layoutInflater, @O_2 ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is always false, so inflate returns the layout root rather than the parent;
        // attaching is done by hand below.
        View inflate = layoutInflater.inflate(R.Layout.playerView, viewGroup, false);
        if (attachToParent) {
            // viewGroup may be null only when attachToParent is false; otherwise this throws
            // NullPointerException.
            viewGroup.addView(inflate);
        }
        // The view is attached before bind runs, so if a required id is missing, the layout stays
        // in viewGroup even though this throws.
        return bind(inflate);
    }

    @Override
    @M_2
    public RelativeLayout a() {
        return rootView;
    }
}
