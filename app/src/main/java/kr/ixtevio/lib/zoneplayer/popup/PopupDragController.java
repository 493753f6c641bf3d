/*
 * Places a view in a system overlay window and moves or resizes that window as the user touches
 * it. The window is tracked as a center point plus a width and height. applyLayoutParams turns
 * these into the top-left x/y of the layout params, and updateWindow pushes them to WindowManager.
 * Callers forward touch events in order: onTouchDown or onPinchStart sets the mode, onTouchMove
 * acts on that mode, and onTouchUp reports the final size to the listener and resets. A drag
 * shifts the center and then clampPosition keeps the window on screen. A pinch scales both sides,
 * capped by screen size when growing and kept at least at the default size when shrinking.
 */
package kr.ixtevio.lib.zoneplayer.popup;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import kr.ixtevio.lib.zoneplayer.util.PlayerPrefs;

public class PopupDragController {

    /**
     * onTouchUp calls this before it resets the mode, so touchMode is the mode current at the end
     * of the gesture; after onPinchEnd it is already MODE_NONE.
     */
    public interface TouchEndListener {
        /**
         * @param event 터치 이벤트
         * @param touchMode 현재 터치 모드
         * @param width  현재 너비
         * @param height 현재 높이
         */
        void onTouchEnd(MotionEvent event, int touchMode, int width, int height);
    }

    private Context context;
    private View targetView;
    /**
     * The same object is returned by getLayoutParams and passed to updateViewLayout, so changes to
     * it move the window on the next updateWindow.
     */
    private WindowManager.LayoutParams layoutParams;
    private TouchEndListener listener;

    // touch 점들
    private double lastTouchX = 0;
    private double lastTouchY = 0;
    /**
     * Pointer gap at the last applied zoom step. It only advances when a step of more than 3 px is
     * applied, so small movements add up until they cross that threshold.
     */
    private double previousPinchDistance = 1;
    private double currentPinchDistance = 1;

    // 상태
    private Point center = null;
    private int width = 0;
    private int height = 0;

    // Video Default Size
    private int defaultWidth = 0;
    private int defaultHeight = 0;

    // video
    int videoWidth, videoHeight;

    // 터치 mode
    final int MODE_NONE = 0;
    final int MODE_DRAG = 1;
    final int MODE_ZOOM = 2;
    private int touchMode = MODE_NONE;

    private boolean hasMoved = false;

    /**
     * Overlay windows use TYPE_APPLICATION_OVERLAY from API 26 onward and TYPE_SYSTEM_ALERT before
     * that. FLAG_NOT_FOCUSABLE lets key input reach the window underneath.
     */
    public PopupDragController(View targetView, TouchEndListener listener) {
        this.listener = listener;
        this.context = targetView.getContext();
        this.targetView = targetView;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT
            );
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT
            );
        }

        // TOP|LEFT makes layoutParams.x/y offsets from the screen's top-left corner, which is what
        // the center-minus-half-size arithmetic in applyLayoutParams assumes.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        initSize();
    }

    public PopupDragController(View targetView, int videoWidth, int videoHeight, TouchEndListener listener) {
        this.listener = listener;
        this.context = targetView.getContext();
        this.targetView = targetView;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // In window-player mode the window covers the full screen and, lacking
            // FLAG_NOT_FOCUSABLE, can take focus.
            if (PlayerPrefs.isWindowPlayer(getHostContext())){
                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.RGBA_8888
                );
            }
            else {
                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT
                );
            }

        } else {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT
            );
        }

        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        // The video size must be stored before initSize, because getDefaultHeight reads it.
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        initSize();
    }

    /**
     * Window-player mode starts at full screen size; otherwise the window starts at the default
     * size. If no screen size is available, center stays null and no window update is made.
     */
    private void initSize(){
        if (PlayerPrefs.isWindowPlayer(getHostContext())){
            width = getMaxWidth();
            height = getMaxHeight();
        }
        else {
            width = getDefaultWidth();
            height = getDefaultHeight();
        }
        layoutParams.width = width;
        layoutParams.height = height;

        Point screenSize = getScreenSize();
        if (screenSize != null) {
            center = new Point(screenSize.x / 2, screenSize.y / 2);
            updateWindow();
        }
    }

    private Context getHostContext() {
        return context;
    }

    /**
     * Example: on a 1080x1920 screen the default width is 960. A 1920x1080 video gives 960*0.5625
     * = 540, and without a video size the height is 960*0.56 = 537.
     */
    private int getDefaultHeight(){
        if (defaultHeight > 0){
            return defaultHeight;
        }
        else if (videoWidth > 0 && videoHeight > 0){
            defaultHeight = (int)(getDefaultWidth() * ((float)videoHeight / (float)videoWidth));
        }
        else {
            defaultHeight = (int)(getDefaultWidth() * 0.56f);
        }
        return defaultHeight;
    }

    /**
     * Half the larger screen side, so the default does not depend on orientation. If the screen is
     * unknown this returns 0 without caching it, and the next call tries again.
     */
    private int getDefaultWidth(){
        if (defaultWidth > 0)
            return defaultWidth;

        int max = Math.max(getScreenWidth(), getScreenHeight());
        if (max > 0){
            int half_max = max / 2;
            if (half_max > defaultWidth)
                defaultWidth = half_max;
        }

        return defaultWidth;
    }

    private Display getDefaultDisplay(){
        Context hostContext = getHostContext();
        if (hostContext == null)
            return null;

        WindowManager windowManager = (WindowManager) hostContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null)
            return null;

        return windowManager.getDefaultDisplay();
    }

    /**
     * Display.getSize reports the area available to apps, which can leave out system bars.
     */
    private Point getScreenSize(){
        Display display = getDefaultDisplay();
        if (display == null)
            return null;

        Point size = new Point();
        display.getSize(size);

        return size;
    }

    private int getMaxHeight(){
        return getScreenHeight();
    }

    private int getMaxWidth(){
        return getScreenWidth();
    }

    private int getScreenHeight(){
        Point size = getScreenSize();
        if (size == null)
            return 0;

        return size.y;
    }

    private int getScreenWidth(){
        Point size = getScreenSize();
        if (size == null)
            return 0;

        return size.x;
    }

    /**
     * The event must carry at least two pointers. Indices 0 and 1 are used, not pointer IDs.
     */
    private double pinchDistance(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Example: center (540,960) with a 960x540 window gives x=60, y=690. A zero size leaves the
     * params unchanged.
     */
    public void applyLayoutParams() {
        if (width > 0 && height > 0) {
            layoutParams.x = center.x - (width / 2);
            layoutParams.y = center.y - (height / 2);
            layoutParams.width = width;
            layoutParams.height = height;
        }
    }

    /**
     * The edges and half sizes are taken before the size limits below, so the position checks use
     * the size the window had on entry. When both the left and right checks fire, the right-edge
     * check runs last and decides.
     */
    public void clampPosition() {
        int maxWidth = getScreenWidth();
        int maxHeight = getScreenHeight();

        // 중심 좌표에서 왼쪽/위쪽 모서리 계산
        int halfWidth = width / 2;
        int halfHeight = height / 2;

        int curTop = this.center.y - halfHeight;
        int curLeft =  this.center.x- halfWidth;
        int curRight = this.center.x + halfWidth;
        int curBottom = this.center.y + halfHeight;

        // 크기 범위 제한
        if (isWiderThanScreen(width)) {
            width = maxWidth;

            double ratio = (double)getDefaultHeight() / (double)getDefaultWidth();
            height = (int) (width * ratio);
        }

        if (isTallerThanScreen(height)) {
            height = maxHeight;

            double ratio = (double)getDefaultWidth() / (double)getDefaultHeight();
            width = (int) (height * ratio);
        }

        // 위치 범위 제한
        if (curLeft < 0) {
            this.center.x = halfWidth;
        }
        if (curTop < 0) {
            this.center.y = halfHeight;
        }
        if (curRight > maxWidth) {
            this.center.x = maxWidth - halfWidth;
        }
        if (curBottom > maxHeight) {
            this.center.y = maxHeight - halfHeight;
        }
    }

    /**
     * Each side is raised to its default on its own. With a 960x540 default, a 900x600 window
     * becomes 960x600.
     */
    public void enforceMinSize() {
        // 최소 크기로 복귀
        if (getDefaultWidth() >= width) {
            width = getDefaultWidth();
        }
        if (getDefaultHeight() >= height) {
            height = getDefaultHeight();
        }
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * Returns true at exactly screen height too. It also returns true for any non-negative value
     * when the screen size is unknown (0).
     */
    public boolean isTallerThanScreen(int heightToCheck) {
        return getScreenHeight() <= heightToCheck;
    }

    public boolean isWiderThanScreen(int widthToCheck) {
        return getScreenWidth() <= widthToCheck;
    }

    /**
     * Any exception from updateViewLayout, such as for a view not yet added to WindowManager, is
     * caught and printed rather than thrown.
     */
    public void updateWindow() {

        try {
            WindowManager windowManager = (WindowManager) getHostContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                applyLayoutParams();
                windowManager.updateViewLayout(targetView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw coordinates are used because the window moves under the finger, and view-relative
     * positions would shift with it.
     */
    public void onTouchDown(MotionEvent event) {
        this.lastTouchX = event.getRawX();
        this.lastTouchY = event.getRawY();
        this.touchMode = MODE_DRAG;
    }


    public void onTouchMove(MotionEvent event) {
        if (MODE_DRAG == this.touchMode) {

            int offsetX = (int) (event.getRawX() - this.lastTouchX);
            int offsetY = (int) (event.getRawY() - this.lastTouchY);
            Point oldCenter = new Point(this.center);

            this.center.x += offsetX;
            this.center.y += offsetY;

            // This stays false when the offset rounds to zero, so taps with tiny jitter do not
            // count as moves.
            if (this.center.equals(oldCenter) == false){
                hasMoved = true;
            }

            this.lastTouchX = event.getRawX();
            this.lastTouchY = event.getRawY();

            // Position is clamped before the window is updated, so the window never draws off
            // screen even for one frame.
            clampPosition();
            updateWindow();
        } else if (MODE_ZOOM == this.touchMode) {
            double ratioSquared;
            double scale;

            this.currentPinchDistance = pinchDistance(event);

            // Growth is ignored once either side already reaches the screen. previousPinchDistance
            // is not advanced in that case.
            if (this.currentPinchDistance - this.previousPinchDistance > 3) {
                if (isWiderThanScreen(width) || isTallerThanScreen(height)) {

                } else {
                    // The scale step is the pinch change divided by the window diagonal. For
                    // 960x540 the diagonal is about 1101; an 11 px spread gives a scale of about
                    // 1.01, so the window becomes 969x545.
                    ratioSquared = (this.currentPinchDistance - this.previousPinchDistance) * (this.currentPinchDistance - this.previousPinchDistance) / (height * height +  width * width);
                    scale = 1.0 + Math.sqrt(ratioSquared);
                    int newWidth = (int) (width * scale);
                    this.previousPinchDistance = this.currentPinchDistance;
                    this.height = (int) (height * scale);
                    this.width = newWidth;
                    clampPosition();
                    updateWindow();
                }
            } else {
                // Shrinking mirrors growth with 1 minus the step. It goes through enforceMinSize
                // instead of clampPosition, so the result never falls below the default size.
                if (this.previousPinchDistance - this.currentPinchDistance > 3) {
                    ratioSquared = (this.currentPinchDistance - this.previousPinchDistance) * (this.currentPinchDistance - this.previousPinchDistance) / (height * height + width * width);
                    scale = 1.0 - Math.sqrt(ratioSquared);
                    int newWidth = (int) (width * scale);
                    this.previousPinchDistance = this.currentPinchDistance;
                    this.height = (int) (height * scale);
                    this.width = newWidth;
                    enforceMinSize();
                    updateWindow();
                }
            }
        }
    }

    /**
     * Both distances start at the current gap, so the first move compares against where the pinch
     * began.
     */
    public void onPinchStart(MotionEvent event) {
        this.touchMode = MODE_ZOOM;
        this.currentPinchDistance = pinchDistance(event);
        this.previousPinchDistance = pinchDistance(event);
    }

    /**
     * After this, the rest of the gesture neither drags nor zooms until the next onTouchDown.
     */
    public void onPinchEnd(MotionEvent event) {
        this.touchMode = MODE_NONE;
    }



    /**
     * The listener gets the size as it stands at the end of the gesture. Both the mode and
     * hasMoved are then reset for the next gesture.
     */
    public void onTouchUp(MotionEvent event){
        if (this.listener != null) {
            listener.onTouchEnd(event, this.touchMode, this.width, this.height);
        }
        this.touchMode = MODE_NONE;
        hasMoved = false;
    }


}
