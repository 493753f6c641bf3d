/*
 * Gives every instance a black shadow with no offset when it is built, which draws as an edge on
 * all sides of the glyphs.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text has a dark edge around it, so it stays readable over video.
 */
public class StrokeTextView extends TextView {
	/**
	 * Blur radius of the shadow; larger values widen and soften the edge.
	 */
	private static final float STROKE_RADIUS = 4f;

	public StrokeTextView(Context context) {
		super(context);
		setShadowLayer(STROKE_RADIUS, 0, 0, Color.BLACK);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShadowLayer(STROKE_RADIUS, 0, 0, Color.BLACK);
	}
}
