/*
 * Provides three ItemTouchUIUtil strategies for drawing a RecyclerView item while ItemTouchHelper
 * drags or swipes it. LegacyUi hides the real view once it is selected and paints it onto the
 * canvas at the finger offset instead. ModernUi moves the view itself through translationX/Y and
 * resets that in clearView. ElevatedUi builds on ModernUi and also lifts the item above its
 * siblings. It keeps the item's previous elevation in a view tag from the first active onDraw
 * until clearView, so each drag must end in clearView before the next one can capture a fresh
 * value.
 */
package kr.ixtevio.lib.zoneplayer.itemtouchhelper;

import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchUIUtil;

import kr.ixtevio.lib.zoneplayer.R;

class ItemTouchUiUtils {

    /**
     * The INVISIBLE state set in onSelected is undone only in clearView, so every selection must
     * be followed by clearView or the row stays hidden.
     */
    static class LegacyUi implements ItemTouchUIUtil {
        /**
         * save/restore keeps the translation from leaking into the canvas that RecyclerView goes
         * on to use for later children.
         */
        private void drawTranslatedChild(Canvas canvas, RecyclerView recyclerView,
                                         View child, float dX, float dY) {
            canvas.save();
            canvas.translate(dX, dY);
            recyclerView.drawChild(canvas, child, 0L);
            canvas.restore();
        }

        public void clearView(View view) {
            view.setVisibility(View.VISIBLE);
        }

        public void onSelected(View view) {
            view.setVisibility(View.INVISIBLE);
        }

        /**
         * Draws only when actionState is ACTION_STATE_DRAG, and onDraw draws every other state, so
         * each state is drawn exactly once across onDrawOver and onDraw.
         */
        public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View child, float dX, float dY, int actionState,
                      boolean isActive) {
            if(actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                this.drawTranslatedChild(canvas, recyclerView, child, dX, dY);
            }
        }

        public void onDraw(Canvas canvas, RecyclerView recyclerView, View child, float dX, float dY, int actionState,
                      boolean isActive) {
            if(actionState != ItemTouchHelper.ACTION_STATE_DRAG) {
                this.drawTranslatedChild(canvas, recyclerView, child, dX, dY);
            }
        }
    }

    /**
     * Raises the active child above all its siblings in onDraw, and puts the saved elevation back in
     * clearView.
     */
    static class ElevatedUi extends ModernUi {

        /**
         * The item being moved is skipped so its own raised value never feeds back into the
         * result. Starting from 0 means negative sibling elevations are ignored. For example,
         * siblings at 2 and 4 give 4.
         */
        private float findMaxElevation(RecyclerView recyclerView, View itemView) {
            final int childCount = recyclerView.getChildCount();
            float max = 0f;
            for (int i = 0; i < childCount; i++) {
                final View child = recyclerView.getChildAt(i);
                if (child == itemView) {
                    continue;
                }
                final float elevation = ViewCompat.getElevation(child);
                if (elevation > max) {
                    max = elevation;
                }
            }
            return max;
        }

        @Override
        public void clearView(View view) {
            Object originalElevation = view.getTag(R.id.DRM_TYPE);
            if(originalElevation != null && originalElevation instanceof Float) {
                ViewCompat.setElevation(view, ((Float)originalElevation).floatValue());
            }

            // Clearing the tag after restoring lets the next drag capture whatever elevation the
            // view has at that point.
            view.setTag(R.id.DRM_TYPE, null);
            super.clearView(view);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView recyclerView, View child, float dX, float dY, int actionState,
                      boolean isActive) {
            if(isActive) {
                Object originalElevation = child.getTag(R.id.DRM_TYPE);
                // Only the first active frame of a drag saves the elevation and raises it. Later
                // frames find the tag already set, so the +1 is not stacked frame after frame.
                if(originalElevation == null) {
                    Float currentElevation = Float.valueOf(
                            ViewCompat.getElevation(child)
                    );

                    // With siblings at 2 and 4, the moving item gets elevation 5 whatever its own
                    // value was.
                    ViewCompat.setElevation(child, this.findMaxElevation(recyclerView, child) + 1.0F);
                    child.setTag(R.id.DRM_TYPE, currentElevation);
                }
            }

            // The super call applies dX/dY as a view translation after the elevation change.
            super.onDraw(canvas, recyclerView, child, dX, dY, actionState, isActive);
        }
    }

    /**
     * onDraw passes dX and dY to the view through ViewCompat, and clearView resets both to 0.
     */
    static class ModernUi implements ItemTouchUIUtil {
        ModernUi() {
        }

        @Override
        public void clearView(View view) {
            // RecyclerView reuses item views, so a translation left behind would show up on
            // whatever the view is bound to next.
            ViewCompat.setTranslationX(view, 0.0F);
            ViewCompat.setTranslationY(view, 0.0F);
        }

        /**
         * Moving the view through translation is enough, so selection and overlay drawing need no
         * work in this strategy.
         */
        @Override
        public void onSelected(View view) {
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View child, float dX, float dY, int actionState,
                      boolean isActive) {
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView recyclerView, View child, float dX, float dY, int actionState,
                      boolean isActive) {
            ViewCompat.setTranslationX(child, dX);
            ViewCompat.setTranslationY(child, dY);
        }
    }
}
