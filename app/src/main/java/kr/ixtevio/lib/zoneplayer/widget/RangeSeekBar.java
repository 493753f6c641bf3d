/*
 * Maps a value range onto SeekBar progress by keeping the lower bound as an offset: progress runs
 * from 0 to max minus min, and values go in and out as offset plus progress. The listener is
 * called only when the range is set and when a drag ends.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar over a range of integer values (e.g. 0 to the duration in ms). A value the user drags
 * to is reported when the drag ends.
 */
public class RangeSeekBar<T extends Number> extends SeekBar {

	public interface OnRangeListener {
		void onRangeChanged(RangeSeekBar rangeSeekBar, Object min, Object max);

		void onValueChanged(RangeSeekBar rangeSeekBar, Object value);
	}

	/**
	 * Subtracted on the way in and added back on the way out; it stays 0 until setRangeValues
	 * runs.
	 */
	private int minValue = 0;
	private OnRangeListener listener;

	public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RangeSeekBar(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (listener != null) {
					// The value goes out as a boxed Integer whatever T is, since minValue and the
					// progress are both ints.
					listener.onValueChanged(RangeSeekBar.this, minValue + getProgress());
				}
			}
		});
	}

	public void setOnRangeSeekBarListener(OnRangeListener listener) {
		this.listener = listener;
	}

	public void setRangeValues(T min, T max) {
		minValue = min.intValue();
		// Example: min 1000 and max 61000 give a bar max of 60000, and a progress of 30000 is then
		// reported as 31000.
		setMax(max.intValue() - minValue);
		if (listener != null) {
			listener.onRangeChanged(this, min, max);
		}
	}

	public void setCurrentValue(T value) {
		setProgress(value.intValue() - minValue);
	}
}
