/*
 * CoordinatorLayout behavior that hides its floating action button while content scrolls down and
 * shows it again while content scrolls up. onStartNestedScroll accepts vertical scrolls, and
 * onNestedScroll reads the sign of dyConsumed to choose between hide and show.
 */
package com.renvevex.ssamplusapp.zoonplayer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAnimationFAB extends FloatingActionButton.Behavior {
    /**
     * This two-argument constructor lets the behavior be named from layout XML; both of its
     * arguments are unused.
     */
    public ScrollAnimationFAB(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        //dyConsumed 아래로 스크롤 될경우 +, 위로 스크롤 될경우 -
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    // After the hide animation, the button is left INVISIBLE, which keeps it not
                    // VISIBLE, so a later upward scroll reaches show().
                    fab.setVisibility(View.INVISIBLE);
                }
            });

        }
        else if(dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes) {

        // Accepting the scroll here is what makes onNestedScroll be called for the scroll that
        // follows.
        return (axes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes));

    }

}
