/*
 * A SurfaceView subclass with only the constructor that layout inflation calls with attributes, so
 * it can be named in a layout and draws like its parent.
 */
package kr.co.ixtevio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The video surface of the player_controls2 layout (PlayerControlsBinding2); the other player
 * bindings hold a plain SurfaceView in the same place.
 */
public class VideoView extends SurfaceView {

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
