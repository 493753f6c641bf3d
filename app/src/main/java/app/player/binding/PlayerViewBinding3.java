/*
 * Turns the player layout into one object with a typed, non-null reference to each of its views.
 * inflate builds the view tree from R.layout.player_view and can add it to a parent. It then hands
 * the tree to bind, which looks up every required child by resource ID and throws at the first one
 * it cannot find. Only when all lookups succeed does bind call the private constructor, which
 * stores each view in a final field. Callers then read the public fields directly, or call getRoot
 * to get the top-level view to place on screen.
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
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.widget.RangeSeekBar;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;

/**
 * ViewBinding class for player_view.xml using ViewBinding API
 */
public final class PlayerViewBinding3 implements ViewBinding {

    /**
     * Holds the exact view that was passed to bind, cast to RelativeLayout. getRoot returns it so
     * callers can hand it to setContentView or a parent container.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Each public view field is set once in the constructor and never reassigned. Because bind
     * throws before building an instance whenever a lookup returns null, a maintainer can read any
     * of these fields without a null check.
     */
    @NonNull
    public final FrameLayout playerContainer;
    @NonNull
    public final FrameLayout overlayContainer;
    @NonNull
    public final AppCompatImageView playButton;
    /**
     * bind fills this field from the ID SequencebarLayout, not from an ID matching the field name.
     * Renaming that ID in the layout XML means changing the lookup in bind, not this field.
     */
    @NonNull
    public final RelativeLayout seekBarLayout;
    @NonNull
    public final AppCompatImageView rewindButton;
    @NonNull
    public final LinearLayout controlsLayout;
    @NonNull
    public final AppCompatImageView forwardButton;
    @NonNull
    public final AppCompatImageView fullscreenButton;
    @NonNull
    public final RelativeLayout topBarLayout;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final StrokeTextView currentTimeText;
    @NonNull
    public final ProgressBar loadingProgress;
    @NonNull
    public final AppCompatImageView closeButton;
    @NonNull
    public final StrokeTextView durationText;
    /**
     * The type is the library's RangeSeekBar. bind assigns the found view to this type, so the
     * view in the layout under this ID must be that class or a subclass.
     */
    @NonNull
    public final RangeSeekBar seekBar;
    @NonNull
    public final StrokeTextView volumeText;
    @NonNull
    public final FrameLayout subtitleContainer;
    @NonNull
    public final FrameLayout touchOverlay;
    @NonNull
    public final AppCompatImageView lockButton;
    @NonNull
    public final AppCompatImageView settingsButton;
    @NonNull
    public final StrokeTextView speedText;
    @NonNull
    public final SurfaceView videoSurface;
    @NonNull
    public final Switch autoPlaySwitch;
    @NonNull
    public final RelativeLayout bottomBar;

    /**
     * Private, so bind is the only way to get an instance, and every instance has passed all the
     * null checks. The parameters are positional and many share a type: there are seven
     * AppCompatImageView, four StrokeTextView, four FrameLayout and three RelativeLayout besides
     * the root. Swapping two of the same type would still compile but would bind the wrong views,
     * so the order here must match the call in bind.
     */
    private PlayerViewBinding3(
            @NonNull RelativeLayout rootView,
            @NonNull FrameLayout playerContainer,
            @NonNull FrameLayout overlayContainer,
            @NonNull AppCompatImageView playButton,
            @NonNull RelativeLayout seekBarLayout,
            @NonNull AppCompatImageView rewindButton,
            @NonNull LinearLayout controlsLayout,
            @NonNull AppCompatImageView forwardButton,
            @NonNull AppCompatImageView fullscreenButton,
            @NonNull RelativeLayout topBarLayout,
            @NonNull TextView titleText,
            @NonNull StrokeTextView currentTimeText,
            @NonNull ProgressBar loadingProgress,
            @NonNull AppCompatImageView closeButton,
            @NonNull StrokeTextView durationText,
            @NonNull RangeSeekBar seekBar,
            @NonNull StrokeTextView volumeText,
            @NonNull FrameLayout subtitleContainer,
            @NonNull FrameLayout touchOverlay,
            @NonNull AppCompatImageView lockButton,
            @NonNull AppCompatImageView settingsButton,
            @NonNull StrokeTextView speedText,
            @NonNull SurfaceView videoSurface,
            @NonNull Switch autoPlaySwitch,
            @NonNull RelativeLayout bottomBar) {
        // Plain field stores with no copying or checks. The NonNull contract relies entirely on
        // bind having already rejected null views.
        this.rootView = rootView;
        this.playerContainer = playerContainer;
        this.overlayContainer = overlayContainer;
        this.playButton = playButton;
        this.seekBarLayout = seekBarLayout;
        this.rewindButton = rewindButton;
        this.controlsLayout = controlsLayout;
        this.forwardButton = forwardButton;
        this.fullscreenButton = fullscreenButton;
        this.topBarLayout = topBarLayout;
        this.titleText = titleText;
        this.currentTimeText = currentTimeText;
        this.loadingProgress = loadingProgress;
        this.closeButton = closeButton;
        this.durationText = durationText;
        this.seekBar = seekBar;
        this.volumeText = volumeText;
        this.subtitleContainer = subtitleContainer;
        this.touchOverlay = touchOverlay;
        this.lockButton = lockButton;
        this.settingsButton = settingsButton;
        this.speedText = speedText;
        this.videoSurface = videoSurface;
        this.autoPlaySwitch = autoPlaySwitch;
        this.bottomBar = bottomBar;
    }

    /**
     * Returns the same root instance on every call. It is declared as RelativeLayout, narrowing
     * the ViewBinding return type, so callers get layout-specific methods without casting.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and no attaching. With no parent, LayoutInflater cannot build
     * LayoutParams for the root, so the root's layout_width and layout_height attributes are not
     * applied until the caller adds the view somewhere.
     */
    @NonNull
    public static PlayerViewBinding3 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PlayerViewBinding3 inflate(
            @NonNull LayoutInflater inflater, 
            @Nullable ViewGroup parent, 
            boolean attachToParent) {
        // Always inflates with attachToRoot false, even when attachToParent is true. Passing
        // parent still lets the inflater build LayoutParams of the parent's type for the root.
        // Because attachToRoot is false, the returned View is the layout root itself and not the
        // parent.
        View root = inflater.inflate(R.layout.player_view, parent, false);
        // Attaching is done by hand with addView after inflation. If attachToParent is true while
        // parent is null, this line throws a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binds against the inflated root rather than the parent, so the lookups only search this
        // layout's own subtree.
        return bind(root);
    }

    /**
     * Works on any view whose subtree contains these IDs, such as one inflated elsewhere.
     * ViewBindings.findChildViewById searches the descendants of rootView, not rootView itself.
     * The lookups run in a fixed order and stop at the first failure, so only the first missing ID
     * is reported and later ones are never checked.
     */
    @NonNull
    public static PlayerViewBinding3 bind(@NonNull View rootView) {
        // This single variable is reused for every lookup so that each error message names the ID
        // of the lookup that just failed.
        int id;
        
        id = R.id.playerContainer;
        // findChildViewById is generic and the result is assigned to FrameLayout. A view of a
        // different class found at this ID therefore fails with a ClassCastException here, not
        // with the NullPointerException below.
        FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
        if (playerContainer == null) {
            // getResourceName turns the int ID into readable "package:type/entry" text for the
            // message. For an ID with no matching resource, it throws Resources.NotFoundException
            // instead.
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.overlayContainer;
        FrameLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
        if (overlayContainer == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.playButton;
        AppCompatImageView playButton = ViewBindings.findChildViewById(rootView, id);
        if (playButton == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        // The lookup ID here differs from the field name seekBarLayout. Keep this line in step
        // with the layout XML rather than with the field.
        id = R.id.SequencebarLayout;
        RelativeLayout seekBarLayout = ViewBindings.findChildViewById(rootView, id);
        if (seekBarLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.rewindButton;
        AppCompatImageView rewindButton = ViewBindings.findChildViewById(rootView, id);
        if (rewindButton == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.controlsLayout;
        LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
        if (controlsLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.forwardButton;
        AppCompatImageView forwardButton = ViewBindings.findChildViewById(rootView, id);
        if (forwardButton == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.fullscreenButton;
        AppCompatImageView fullscreenButton = ViewBindings.findChildViewById(rootView, id);
        if (fullscreenButton == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.topBarLayout;
        RelativeLayout topBarLayout = ViewBindings.findChildViewById(rootView, id);
        if (topBarLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.titleText;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.currentTimeText;
        StrokeTextView currentTimeText = ViewBindings.findChildViewById(rootView, id);
        if (currentTimeText == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.loadingProgress;
        ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
        if (loadingProgress == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.closeButton;
        AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
        if (closeButton == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.durationText;
        StrokeTextView durationText = ViewBindings.findChildViewById(rootView, id);
        if (durationText == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.seekBar;
        RangeSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
        if (seekBar == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.volumeText;
        StrokeTextView volumeText = ViewBindings.findChildViewById(rootView, id);
        if (volumeText == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.subtitleContainer;
        FrameLayout subtitleContainer = ViewBindings.findChildViewById(rootView, id);
        if (subtitleContainer == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.touchOverlay;
        FrameLayout touchOverlay = ViewBindings.findChildViewById(rootView, id);
        if (touchOverlay == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.lockButton;
        AppCompatImageView lockButton = ViewBindings.findChildViewById(rootView, id);
        if (lockButton == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.settingsButton;
        AppCompatImageView settingsButton = ViewBindings.findChildViewById(rootView, id);
        if (settingsButton == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.speedText;
        StrokeTextView speedText = ViewBindings.findChildViewById(rootView, id);
        if (speedText == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.videoSurface;
        SurfaceView videoSurface = ViewBindings.findChildViewById(rootView, id);
        if (videoSurface == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.autoPlaySwitch;
        Switch autoPlaySwitch = ViewBindings.findChildViewById(rootView, id);
        if (autoPlaySwitch == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        id = R.id.bottomBar;
        RelativeLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
        if (bottomBar == null) {
            throw new NullPointerException("Missing required view with ID: " + 
                rootView.getResources().getResourceName(id));
        }

        // The cast runs only after all twenty-four lookups succeed. A root that is not a
        // RelativeLayout passes every check and then throws a ClassCastException here. The
        // argument order must match the private constructor exactly.
        return new PlayerViewBinding3(
                (RelativeLayout) rootView,
                playerContainer,
                overlayContainer,
                playButton,
                seekBarLayout,
                rewindButton,
                controlsLayout,
                forwardButton,
                fullscreenButton,
                topBarLayout,
                titleText,
                currentTimeText,
                loadingProgress,
                closeButton,
                durationText,
                seekBar,
                volumeText,
                subtitleContainer,
                touchOverlay,
                lockButton,
                settingsButton,
                speedText,
                videoSurface,
                autoPlaySwitch,
                bottomBar);
    }
}
