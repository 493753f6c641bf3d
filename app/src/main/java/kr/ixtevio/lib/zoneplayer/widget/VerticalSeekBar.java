/*
 * Makes the standard SeekBar vertical by swapping width and height when measuring and resizing,
 * and by rotating the canvas before the base class draws. A drag starts only when the touch lands
 * near the thumb, and while dragging the touch's y sets the progress, with the top of the view as
 * the maximum.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	// 터치 가능 영역을 얼마큰 할 것인가 (단위는 dp)
	private static float TOUCH_AREA_DP = 25;

	// 아이콘을 드래깅하고 있는지를 가리키는 플래그
	private boolean mDragging = false;

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context) {
		super(context);
	}

	private boolean isTouchOnThumb(MotionEvent event) {
		float progress = getProgress();
		float scale = getResources().getDisplayMetrics().density;
		float height = getHeight();
		float touchY = event.getY();
		float max = getMax();

		// The touch counts as on the thumb when progress lies between the values for touchY plus
		// and minus the band; with max 100, height 500 px, density 2 and touchY 200 the bounds are
		// 100-50=50 and 100-30=70, so a progress from 50 to 70 returns true.
		if (progress >= max - (int) ((max * (touchY + TOUCH_AREA_DP * scale)) / height)
				&& progress <= max - (int) ((max * (touchY - TOUCH_AREA_DP * scale)) / height)) {
			// 터치 좌표에 가장 가까운 아이콘을 터치한 경우에 true를 응답
			return true;
		} else {
			// 아이콘이 아닌 부분을 터치했을 때는 false를 응답
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isTouchOnThumb(event)) {
				// 아이콘을 터치했을 때만 드래깅 준비
				getParent().requestDisallowInterceptTouchEvent(true);
				mDragging = true;
				return true;
			} else {
				// 아이콘이 아닌 다른 곳을 터치했을 때는 드래깅하지 않음
				return false;
			}

		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				// Maps y to progress with the top as max: max 100, height 500 and y 200 give 100 -
				// 40 = 60.
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				return true;
			}
			
			return false;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			mDragging = false;
			return true;
		}

		return false;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Re-runs the swapped size handling after each change, so the base class lays out the bar
		// again for the new progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
