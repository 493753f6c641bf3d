package kr.ixtevio.lib.zoneplayer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.SeekBar;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.ZonePlayerConstants;

/**
 * Seek bar that draws repeat start and end markers below the bar, a max-time marker on it, and
 * bookmark markers above it. Each marker's x is its time divided by getMax(), so a max of 0 puts
 * every marker at the left edge.
 */
@SuppressLint("AppCompatCustomView")
public class MarkerSeekBar extends SeekBar implements ZonePlayerConstants {

    public static final int RESULT_IGNORED = -1;
    public static final int RESULT_PAST = -2;
    public static final int RESULT_RESET = 1001;
    public static final int RESULT_START = 1002;
    public static final int RESULT_SEEK = 1003;
    private final int markerBaseHeight = 62;
    private final int defaultStep = 1;
    /**
     * Smallest gap, in the units of the currentTime given to processMarkerTap, between the start
     * tap and a tap that can set the end.
     */
    private final int doubleTapWindow = 3000;
    private Drawable startMarker;
    private Drawable endMarker;
    private Drawable maxTimeMarker;
    private boolean startMarkerVisible;
    private boolean endMarkerVisible;
    private boolean maxTimeMarkerVisible;
    private long startTime;
    private long endTime;
    private long maxTime;
    private int correctionOffset;
    private long pressTime;
    private int markerYOffset;
    /**
     * markerDrawables and markerTimes are parallel lists: entry i of one belongs to entry i of the
     * other. Add and remove from both together.
     */
    private ArrayList<Drawable> markerDrawables = new ArrayList<>(20);
    private ArrayList<Integer> markerTimes = new ArrayList<>(20);

    public MarkerSeekBar(Context context) {
        super(context);
        if (!isInEditMode()) {
            loadDrawables(context);
        }
    }

    public MarkerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            loadDrawables(context);
        }
    }

    public MarkerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            loadDrawables(context);
        }
    }

    /**
     * Hides the repeat start and end markers and clears the press time.
     */
    private void resetPressState() {
        startMarkerVisible = false;
        endMarkerVisible = false;
        pressTime = 0L;
        invalidate();
    }

    private void loadDrawables(Context context) {
        startMarker = context.getResources().getDrawable(R.drawable.repeat_start_marker);
        endMarker = context.getResources().getDrawable(R.drawable.repeat_end_marker);
        maxTimeMarker = context.getResources().getDrawable(R.drawable.max_time_marker);
        // Default nudge of 2 pixels, used until setCorrectionOffset replaces it.
        correctionOffset = 2;
        markerYOffset = (int) context.getResources().getDimension(R.dimen.marker_offset);
    }

    //滑块的显示位置变化时要调整标记
    private void updateMarkers() {

        // Bounds come from getWidth(), so markers placed before layout (width 0) sit at x 0 until
        // this runs again.
        int max = getMax();

        if (startMarkerVisible) {
            float scale = max > 0 ? (float) startTime / max : 0;
            positionMarkerBelow(startMarker, scale);
        }

        if (endMarkerVisible) {
            float scale = max > 0 ? (float) endTime / max : 0;
            positionMarkerBelow(endMarker, scale);
        }

        if (maxTimeMarkerVisible) {
            float scale = max > 0 ? (float) maxTime / max : 0;
            positionMarkerOn(maxTimeMarker, scale);
        }

        for (int i = 0; i < markerTimes.size(); i++) {
            float scale = max > 0 ? (float) markerTimes.get(i) / max : 0;
            positionMarkerAbove(markerDrawables.get(i), scale);
        }

        invalidate();
    }

    private int getThumbWidth() {
        return super.getThumb().getIntrinsicWidth();
    }


    /**
     * Places the marker above the bar at the given position ratio.
     *
     * @param marker marker to place
     * @param scale  position as a ratio of the bar length
     */
    private void positionMarkerAbove(Drawable marker, float scale) {
        // The left edge is barLength * scale plus correctionOffset * scale, so the nudge grows
        // from 0 at the start to correctionOffset at the end. Example: width 500 and padding 20 +
        // 20 give 460; scale 0.5 gives 230 + round(2 * 0.5) = 231.
        int barLength = getWidth() - (getPaddingLeft() + getPaddingRight());
        int thumbWidth = marker.getIntrinsicWidth();
        int thumbHeight = marker.getIntrinsicHeight();
        int positionX = (int) (barLength * scale);
        int correctionX = Math.round(correctionOffset * scale);
        int left = positionX + correctionX;
        // A negative top lifts the marker above the view's top edge by markerYOffset.
        marker.setBounds(left, -markerYOffset, thumbWidth + left, thumbHeight - markerYOffset);
    }

    /**
     * Places the marker on the bar at the given position ratio.
     *
     * @param marker marker to place
     * @param scale  position as a ratio of the bar length
     */
    private void positionMarkerOn(Drawable marker, float scale) {
        int barLength = getWidth() - (getPaddingLeft() + getPaddingRight());
        int thumbWidth = marker.getIntrinsicWidth();
        int thumbHeight = marker.getIntrinsicHeight();
        int positionX = (int) (barLength * scale);
        int correctionX = Math.round(correctionOffset * scale);
        int left = positionX + correctionX;
        // No vertical offset: the top of the marker is the top of the view.
        marker.setBounds(left, 0, thumbWidth + left, thumbHeight);
    }

    /**
     * Places the marker below the bar at the given position ratio.
     *
     * @param marker marker to place
     * @param scale  position as a ratio of the bar length
     */
    private void positionMarkerBelow(Drawable marker, float scale) {
        int barLength = getWidth() - (getPaddingLeft() + getPaddingRight());
        int thumbWidth = marker.getIntrinsicWidth();
        int thumbHeight = marker.getIntrinsicHeight();
        int positionX = (int) (barLength * scale);
        // Rounds up, not to nearest, so any scale above 0 adds at least one pixel. With offset 2
        // and scale 0.1, ceil gives 1 where round gives 0.
        int correctionX = (int) Math.ceil(correctionOffset * scale);
        int left = positionX + correctionX;
        marker.setBounds(left, markerYOffset, thumbWidth + left, thumbHeight + markerYOffset);
    }

    /**
     * Places the repeat end marker at the current progress and toggles its visibility.
     */
    private void toggleEndMarker() {
        int max = getMax();

        int time = getProgress();
        float scale = max > 0 ? (float) time / max : 0;
        // The current progress is stored even when this call hides the marker.
        endTime = time;

        positionMarkerBelow(endMarker, scale);

        endMarkerVisible = !endMarkerVisible; // toggle visibility
        invalidate();
    }

    /**
     * Places the repeat start marker at the current progress and toggles its visibility.
     */
    private void toggleStartMarker() {
        int max = getMax();

        int time = getProgress();
        float scale = max > 0 ? (float) time / max : 0;
        startTime = time;

        positionMarkerBelow(startMarker, scale);

        startMarkerVisible = !startMarkerVisible; // toggle visibility
        invalidate();
    }

    /**
     * Adds a marker at the given position.
     *
     * @param context context used to load the marker drawable
     * @param value   position on the bar
     */
    public void addMarker(Context context, int value) {
        int max = getMax();

        float scale = max > 0 ? (float) value / max : 0;

        // Each bookmark needs its own Drawable because the bounds are stored on the Drawable.
        Drawable marker = context.getResources().getDrawable(R.drawable.bookmark_marker);

        positionMarkerAbove(marker, scale);
        markerDrawables.add(marker);
        // The value is not clamped. A value above getMax() places the marker past the end of the
        // bar.
        markerTimes.add(value);
        invalidate();
    }

    /**
     * Removes the marker at the given index.
     *
     * @param index index of the marker
     */
    public void removeMarker(int index) {
        markerDrawables.remove(index);
        // index is a primitive int, so remove(int) removes by position and not by the Integer
        // value.
        markerTimes.remove(index);
        invalidate();
    }

    /**
     * Moves the max-time marker but leaves its visibility unchanged. Only setMaxTimeCur makes it
     * visible.
     */
    public void updateMaxTimeMarker(int value) {
        int max = getMax();
        float scale = max > 0 ? (float) value / max : 0;
        maxTime = value;
        positionMarkerOn(maxTimeMarker, scale);
        invalidate();
    }

    public void clearMarkers() {
        markerTimes.clear();
        markerDrawables.clear();
        startMarkerVisible = false;
        endMarkerVisible = false;
        maxTimeMarkerVisible = false;
        // Times go back to 0 here, while hideMaxTimeMarker uses -1 for maxTime.
        startTime = 0L;
        endTime = 0L;
        maxTime = 0L;
        invalidate();
    }

    /**
     * Handles a tap that sets the repeat range.
     * <p>
     * The first tap marks the start, a tap while the end marker is shown resets the range,
     * and a tap at least {@code doubleTapWindow} after the first one marks the end.
     *
     * @param currentTime current time
     * @return one of the RESULT_ codes
     */
    public int processMarkerTap(long currentTime) {

        if (!startMarkerVisible) { // 1st press, flag it as start point
            pressTime = currentTime;
            toggleStartMarker();
            return RESULT_START;
        }

        if (endMarkerVisible) {
            resetPressState();
            return RESULT_RESET;
        }

        // Example with a 3000 window: start at 10000 and a tap at 12000 is ignored (10000 > 9000).
        // A tap at 13000 sets the end (10000 > 10000 is false).
        if (pressTime > currentTime - doubleTapWindow) {
            // The clock reads earlier than the start tap.
            if (pressTime > currentTime) {
                return RESULT_PAST;
            }
            return RESULT_IGNORED;
        }

        // endMarkerVisible is false here, so the toggle always shows the end marker.
        toggleEndMarker();
        return RESULT_SEEK;
    }

    public void hideMaxTimeMarker() {
        // The -1 is never drawn, because updateMarkers and onDraw skip the marker while it is
        // hidden.
        maxTime = -1L;
        maxTimeMarkerVisible = false;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Markers are drawn after the bar in this order, so bookmarks end up on top of the others.
        super.onDraw(canvas);
        if (startMarkerVisible) {
            startMarker.draw(canvas);
        }
        if (endMarkerVisible) {
            endMarker.draw(canvas);
        }
        if (maxTimeMarkerVisible) {
            maxTimeMarker.draw(canvas);
        }
        for (Drawable marker : markerDrawables) {
            marker.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bar width changed, so every marker's bounds must be computed again.
        updateMarkers();
    }

    public void setCorrectionOffset(DisplayMetrics dm) {

        // One density-independent pixel, truncated to whole pixels. Density 2.75 gives 2, and
        // density 0.75 gives 0.
        correctionOffset = (int) (1f * dm.density);

    }

    public void setMaxTimeCur(long maxTime) {
        int max = getMax();
        float scale = max > 0 ? (float) maxTime / max : 0;
        this.maxTime = maxTime;
        positionMarkerOn(maxTimeMarker, scale);
        // This is the only place that shows the max-time marker.
        maxTimeMarkerVisible = true;
        invalidate();
    }

}
