/*
 * Draws thin separators between RecyclerView rows or columns, with a white band of configurable
 * start and end inset at each end of the line. getItemOffsets reserves dividerThickness pixels
 * after every item but the last, and onDraw paints into that gap for each attached child except
 * the last, following the child's translation. The constructors validate the orientation, build
 * the paints and the default insets from the list_inset dimension, and then apply each argument
 * that is not -1.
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

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
  /**
   * Equal to VERTICAL, so the one-argument constructor gives horizontal lines between stacked
   * rows.
   */
  private static final int DEFAULT_ORIENTATION = 1;
  public static final int HORIZONTAL = 0;
  public static final int VERTICAL = 1;
  private Context context;
  private Paint dividerPaint;
  private Paint backgroundPaint;
  private int defaultInset;
  private int dividerThickness;
  private int orientation;
  private int startInset;
  private int endInset;

  public ListDividerDecoration(Context context) {
    this(context, DEFAULT_ORIENTATION);
  }

  public ListDividerDecoration(Context context, int orientation) {
    // defaultInset 0 is not -1, so both insets become 0 and the line spans the full width, while
    // thickness -1 keeps the 1 px default.
    this(context, orientation, 0, -1);
  }

  /**
   * -1 marks an argument to keep its default: the insets then stay at the list_inset value and the
   * thickness at 1.
   */
  public ListDividerDecoration(Context context, int orientation,
                               int startInset, int endInset, int dividerThickness) {
    setOrientation(orientation);
    this.context = context;
    // context has to be assigned before this call, since initPaints reads resources through it.
    initPaints();
    if (startInset != -1)
      this.startInset = startInset;

    if (endInset != -1)
      this.endInset = endInset;

    if (dividerThickness != -1)
      this.dividerThickness = dividerThickness;
  }

  public ListDividerDecoration(Context context, int orientation,
                               int defaultInset, int dividerThickness) {
    setOrientation(orientation);
    this.context = context;
    initPaints();
    if (defaultInset != -1)
      this.defaultInset = defaultInset;

    // Needed because initPaints already set both insets from the resource value; this pushes the
    // new defaultInset into both of them.
    applyDefaultInsets();

    if (dividerThickness != -1)
      this.dividerThickness = dividerThickness;
  }

  private void initPaints() {
    defaultInset = context.getResources().getDimensionPixelSize(R.dimen.list_inset);
    applyDefaultInsets();
    // Measured in pixels, not dp.
    dividerThickness = 1;
    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint.setColor(ContextCompat.getColor(context, android.R.color.white));
    backgroundPaint.setStyle(Paint.Style.FILL);

    dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    dividerPaint.setColor(ContextCompat.getColor(context, android.R.color.darker_gray));
    dividerPaint.setStyle(Paint.Style.FILL);
  }

  private void applyDefaultInsets() {
    startInset = defaultInset;
    endInset = defaultInset;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    //leave room for a divider after every view except the last one on the list
    if (orientation == VERTICAL) {
      // Example: with 5 items, positions 0 to 3 get a bottom offset of dividerThickness and
      // position 4 gets none; a child whose adapter position is NO_POSITION (-1) counts as not
      // last.
      if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1)
        outRect.set(0, 0, 0, dividerThickness);
      else
        outRect.set(0, 0, 0, 0);
    } else {
      if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1)
        outRect.set(0, 0, dividerThickness, 0);
      else
        outRect.set(0, 0, 0, 0);
    }
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    super.onDraw(c, parent, state);
    if (orientation == VERTICAL)
      drawVerticalDividers(c, parent);
    else
      drawHorizontalDividers(c, parent);
  }

  public void drawHorizontalDividers(Canvas canvas, RecyclerView recyclerView) {
    int parentTop = recyclerView.getPaddingTop();
    int parentBottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();

    int childCount = recyclerView.getChildCount();
    int left;
    // Iterates attached children only and skips the last attached one, which is the last visible
    // child rather than necessarily the last adapter item.
    for (int i = 0; i < childCount - 1; i++) {
      View child = recyclerView.getChildAt(i);

      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      left = child.getRight() + params.rightMargin;
      // Adding the translation keeps the divider with the child while it is animated or dragged.
      left += Math.round(ViewCompat.getTranslationX(child));
      int right = left + dividerThickness;

      float insetTop = parentTop + startInset;
      float bottomAdjuster = parentBottom - endInset;
      // The two inset ends are filled with white backgroundPaint, and only the middle part gets
      // the gray dividerPaint.
      canvas.drawRect(left, parentTop, right, insetTop, backgroundPaint);
      canvas.drawRect(left, bottomAdjuster, right, parentBottom, backgroundPaint);
      canvas.drawRect(left, parentTop + startInset, right, parentBottom - endInset, dividerPaint);
    }
  }

  public void drawVerticalDividers(Canvas canvas, RecyclerView recyclerView) {
    int parentLeft = recyclerView.getPaddingLeft();
    int parentRight = recyclerView.getWidth() - recyclerView.getPaddingRight();

    int childCount = recyclerView.getChildCount();
    int top;
    for (int i = 0; i < childCount - 1; i++) {
      View child = recyclerView.getChildAt(i);

      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      top = child.getBottom() + params.bottomMargin;
      top += Math.round(ViewCompat.getTranslationY(child));
      int bottom = top + dividerThickness;
      // Example: width 400, no padding, insets 16: white from 0 to 16, gray from 16 to 384, white
      // from 384 to 400, each dividerThickness pixels tall.
      canvas.drawRect(parentLeft, top, parentLeft + startInset, bottom, backgroundPaint);
      canvas.drawRect(parentRight - endInset, top, parentRight, bottom, backgroundPaint);
      canvas.drawRect(parentLeft + startInset, top, parentRight - endInset, bottom, dividerPaint);
    }
  }

  public void setOrientation(int orientation) {
    // Any value other than 0 or 1 throws here, before the paints are built.
    if (orientation != HORIZONTAL && orientation != VERTICAL)
      throw new IllegalArgumentException("invalid orientation");

    this.orientation = orientation;
  }
}
