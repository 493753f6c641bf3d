/*
 * Shows a modal message with up to two buttons over a dimmed overlay inside a given parent view.
 * At most one popup is tracked at a time, in the static currentPopup. show() removes the previous
 * popup silently, then creates and binds a new one. bind() fills the text, wires the overlay and
 * buttons, and adds the popup to the parent. A button click removes the popup and reports which
 * button (0 or 1). An overlay touch reports a cancel and then removes the popup.
 */
package kr.ixtevio.lib.zoneplayer.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;

public class PopupView extends FrameLayout {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_ACTION = 1;

    TextView messageView;
    TextView firstButton;
    TextView secondButton;
    ViewGroup parentGroup;
    View dimOverlay;
    PopupListener listener;
    /**
     * Static, so it spans every parent. show, the overlay touch handler and closeWithButton all
     * work on this one reference.
     */
    private static PopupView currentPopup;

    public PopupView(Context context) {
        super(context);
        initViews();
    }

    public PopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    void initViews() {
        View.inflate(getContext(), R.layout.popup_view, this);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // A clickable root consumes touches, so taps on the popup never reach the views underneath
        // it.
        setClickable(true);

        dimOverlay = findViewById(R.id.popup_overlay);
        messageView = (TextView) findViewById(R.id.popup_message);
        firstButton = (TextView) findViewById(R.id.popup_button_first);
        secondButton = (TextView) findViewById(R.id.popup_button_second);
    }

    /**
     * Removes the shown popup, then reports the button; a popup that the listener opens stays
     * tracked.
     */
    private static void closeWithButton(int id, int tag, int data) {
        PopupView popup = currentPopup;
        popup.parentGroup.removeView(popup);

        if (popup.listener != null) {
            popup.listener.onButtonClick(id, tag, data);
        }

        if (currentPopup == popup) {
            currentPopup = null;
        }
    }

    /**
     * This sets fields on currentPopup rather than on this instance. That works only because
     * show() assigns the new popup to currentPopup before calling bind.
     */
    void bind(
            final int id, final int tag,
            String message, String firstButtonMessage, String secondButtonMessage,
            ViewGroup parent, PopupListener listener
    ) {
        // An empty message keeps whatever text the layout defines.
        if (StringUtils.hasText(message)) {
            messageView.setText(message);
        }

        currentPopup.parentGroup = parent;
        currentPopup.listener = listener;

        dimOverlay.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is consumed. onCancel runs before removal, while button clicks
                // remove the popup first and then notify the listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 오버레이 터치 시 팝업 닫기
                    if (currentPopup != null && currentPopup.parentGroup != null) {
                        PopupView popup = currentPopup;
                        if (popup.listener != null) {
                            popup.listener.onCancel();
                        }
                        popup.parentGroup.removeView(popup);
                        if (currentPopup == popup) {
                            currentPopup = null;
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // A button with empty text gets no text, visibility change or click handler here, so it
        // keeps its layout state.
        if (StringUtils.hasText(firstButtonMessage)) {
            TextView btn = (TextView) findViewById(R.id.popup_button_first);
            btn.setText(firstButtonMessage);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first button reports data 0 and the second reports 1, with the same id
                    // and tag.
                    closeWithButton(id, tag, 0);
                }
            });
        }

        if (StringUtils.hasText(secondButtonMessage)) {
            TextView btn = (TextView) findViewById(R.id.popup_button_second);
            btn.setText(secondButtonMessage);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeWithButton(id, tag, 1);
                }
            });
        }

        // addView puts the popup last among the parent's children, so with default drawing order
        // it is drawn above its siblings.
        parent.addView(currentPopup);
    }

    public static PopupView show(
            Context context,
            int id,
            int tag,
            String message,
            String firstButton,
            String secondButton,
            ViewGroup parent,
            PopupListener listener
    ) {
        // A null context returns null and leaves any current popup in place.
        if (context == null) {
            return null;
        }

        // The old popup's listener is cleared and no onCancel is sent, so replacing a popup never
        // triggers its callbacks.
        if (currentPopup != null) {
            currentPopup.parentGroup.removeView(currentPopup);
            currentPopup.listener = null;
            currentPopup = null;
        }

        currentPopup = new PopupView(context);
        currentPopup.bind(id, tag, message, firstButton, secondButton, parent,listener);

        return currentPopup;
    }
}
