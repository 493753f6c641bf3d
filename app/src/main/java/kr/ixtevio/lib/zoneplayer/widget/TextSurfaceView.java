/*
 * Draws one line of text on a grey SurfaceView through the ordinary onDraw path, and redraws it
 * whenever setText is called.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.TextView;

public class TextSurfaceView extends SurfaceView {

	private TextView mTextView;
	private String mText = new String();
	
	public TextSurfaceView(Context context) {
		super(context);
		// SurfaceView skips onDraw by default, so each constructor turns drawing back on; without
		// this the text would never appear.
		setWillNotDraw(false);
	}
	
	public TextSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}
	
	public TextSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
	}
	
	private void initTextView(Context context) {
		mTextView = new TextView(context);
	}
	
	// 화면 그려를 그려주는 함수
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.GRAY);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(12.0f);
		paint.setStrokeWidth(2.0f);
		paint.setShadowLayer(5.0f, 10.0f, 10.0f, Color.BLACK);
		// The text starts at x 0 with its baseline 100 pixels down, in 12-pixel white with a black
		// shadow offset 10 pixels right and down.
		canvas.drawText(mText, 0.0f, 100.0f, paint);
	}
	
	public void setText(String text) {
		if (text != null) {
			// A null argument keeps the previous text, but the view is still invalidated and
			// redrawn.
			mText = new String(text);
		}
		
		invalidate();
	}
}
