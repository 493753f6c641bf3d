/*
 * Draws thin dividers between RecyclerView rows, or between columns, and reserves room for them. A
 * grey line runs across the middle, and white insets are painted at each end. The constructors run
 * init for defaults (horizontal margin for the insets, 1 px thickness), then apply any argument
 * that is not -1. onDraw picks the vertical or horizontal drawing pass from mOrientation.
 * getItemOffsets leaves a gap of dividerHeight after every item except the adapter's last.
 */
package com.renvevex.ssamplusapp.zoonplayer.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renvevex.ssamplusapp.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;
    private static final int DEFAULT_DIVIDER_HEIGHT = 1;

    private Context mContext;
    private Paint mDividerPaint;
    private Paint mPaddingPaint;
    /**
     * padding is copied into both startPadding and endPadding by updatePaddint; only those two are
     * used when drawing.
     */
    private int padding;
    private int startPadding;
    private int endPadding;
    private int dividerHeight;
    private int mOrientation;

    public DividerItemDecoration(Context context) {
        this(context, VERTICAL_LIST, 0, -1);
    }

    public DividerItemDecoration(Context context, int orientation) {
        this(context, orientation, 0, -1);
    }

    /**
     * -1 for padding or dividerHeight keeps the default from init. setOrientation runs first, so
     * an invalid orientation throws before any resource is read.
     */
    public DividerItemDecoration(Context context, int orientation, int padding, int dividerHeight) {
        setOrientation(orientation);
        mContext = context;
        init();

        // Use the default padding if this is set to -1
        if (padding != -1) {
            this.padding = padding;
        }

        // Needed again after padding is overridden, because init already copied the default into
        // both ends; padding 24 gives startPadding = endPadding = 24.
        updatePaddint();

        // Use the default divider height if this is set to -1
        if (dividerHeight != -1) {
            this.dividerHeight = dividerHeight;
        }
    }

    /**
     * Sets the two insets separately; -1 for either keeps the default margin for that end only.
     */
    public DividerItemDecoration(Context context, int orientation, int startPadding, int endPadding, int dividerHeight) {
        setOrientation(orientation);
        mContext = context;
        init();

        // Use the default padding if this is set to -1
        if (startPadding != -1) {
            this.startPadding = startPadding;
        }

        if (endPadding != -1) {
            this.endPadding = endPadding;
        }

        if (dividerHeight != -1) {
            this.dividerHeight = dividerHeight;
        }
    }

    private void updatePaddint() {
        endPadding = startPadding = padding;
    }

    private void init() {
        // Load defaults for padding
        padding = mContext.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        updatePaddint();
        // Load defaults for height
        dividerHeight = DEFAULT_DIVIDER_HEIGHT;

        // The inset paint is white and the line paint is dark grey, so the line looks shortened by
        // the insets on a white background.
        mPaddingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaddingPaint.setColor(ContextCompat.getColor(mContext, android.R.color.white));
        mPaddingPaint.setStyle(Paint.Style.FILL);

        mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDividerPaint.setColor(ContextCompat.getColor(mContext, android.R.color.darker_gray));
        mDividerPaint.setStyle(Paint.Style.FILL);
    }

    public void setOrientation(int orientation) {
        if (orientation == HORIZONTAL_LIST || orientation == VERTICAL_LIST) {
            mOrientation = orientation;
        } else {
            throw new IllegalArgumentException("invalid orientation");
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // Draw divider correspond to current orientation
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    public void drawVertical(Canvas canvas, RecyclerView recyclerView) {
        final int left = recyclerView.getPaddingLeft();
        final int right = recyclerView.getWidth() - recyclerView.getPaddingRight();

        final int childCount = recyclerView.getChildCount();

        // Stops before the last attached child, so no line is drawn after the final visible row.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = recyclerView.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the rounded translationY makes the line follow a row while it is being
            // animated or dragged.
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + dividerHeight;

            // With left 0, right 1080 and both insets 48, this paints white over 0–48 and
            // 1032–1080, and the grey line over 48–1032.
            canvas.drawRect(left, top, left+startPadding, bottom, mPaddingPaint);
            canvas.drawRect(right-endPadding, top, right, bottom, mPaddingPaint);
            canvas.drawRect(left + startPadding, top, right - endPadding, bottom, mDividerPaint);
        }
    }

    public void drawHorizontal(Canvas canvas, RecyclerView recyclerView) {
        final int top = recyclerView.getPaddingTop();
        final int bottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();

        final int childCount = recyclerView.getChildCount();

        // Same layout as drawVertical turned sideways: startPadding is the top inset and
        // endPadding is the bottom inset.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = recyclerView.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin +
                    Math.round(ViewCompat.getTranslationX(child));
            final int right = left + dividerHeight;

            canvas.drawRect(left, top, right, top+startPadding, mPaddingPaint);
            canvas.drawRect(left, bottom-endPadding, right, bottom, mPaddingPaint);
            canvas.drawRect(left, top + startPadding, right, bottom - endPadding, mDividerPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (mOrientation == VERTICAL_LIST) {
            // Needs the RecyclerView to have an adapter. The last adapter position gets a zero
            // offset, which matches the line that drawVertical skips.
            if(parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount()-1)
                outRect.set(0, 0, 0, dividerHeight);
            else
                outRect.set(0,0,0,0);
        } else {
            if(parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount()-1)
                outRect.set(0, 0, dividerHeight, 0);
            else
                outRect.set(0,0,0,0);
        }
    }
}
