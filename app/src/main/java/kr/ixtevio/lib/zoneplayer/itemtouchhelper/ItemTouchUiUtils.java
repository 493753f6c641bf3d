package kr.ixtevio.lib.zoneplayer.itemtouchhelper;

import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.k0_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.p_2;

import kr.ixtevio.lib.zoneplayer.R;

class ItemTouchUiUtils {

    /**
     * Draws the child by translating the canvas. The child view's own position is never changed.
     */
    static class LegacyUi implements p_2 {
        private void drawTranslatedChild(Canvas canvas, RecyclerView recyclerView,
                                         View child, float dX, float dY) {
            // save/restore keep the translation from affecting later draws on the same canvas.
            canvas.save();
            canvas.translate(dX, dY);
            recyclerView.drawChild(canvas, child, 0L);
            canvas.restore();
        }

        public void a(View view) {
            view.setVisibility(View.VISIBLE);
        }

        public void b(View view) {
            view.setVisibility(View.INVISIBLE);
        }

        /**
         * Draws only when actionState is 2, and d draws every other state, so each state is drawn
         * exactly once across c and d.
         */
        public void c(Canvas canvas, RecyclerView recyclerView, View child, float dX, float dY, int actionState,
                      boolean isActive) {
            if(actionState == 2) {
                this.drawTranslatedChild(canvas, recyclerView, child, dX, dY);
            }
        }

        public void d(Canvas canvas, RecyclerView recyclerView, View child, float dX, float dY, int actionState,
                      boolean isActive) {
            if(actionState != 2) {
                this.drawTranslatedChild(canvas, recyclerView, child, dX, dY);
            }
        }
    }

    /**
     * Raises the active child above all its siblings in d, and puts the saved elevation back in a.
     */
    static class ElevatedUi extends ModernUi {

        private float findMaxElevation(RecyclerView recyclerView, View itemView) {
            final int childCount = recyclerView.getChildCount();
            float max = 0f;
            for (int i = 0; i < childCount; i++) {
                final View child = recyclerView.getChildAt(i);
                if (child == itemView) {
                    continue;
                }
                final float elevation = k0_2.R(child);
                if (elevation > max) {
                    max = elevation;
                }
            }
            return max;
        }

        /**
         * Applies the value saved in the tag only if it is a Float, then clears the tag so the
         * next activation saves a fresh value.
         */
        @Override
        public void a(View view) {
            Object originalElevation = view.getTag(R.Id.DRM_TYPE);
            if(originalElevation != null && originalElevation instanceof Float) {
                k0_2.N1(view, ((Float)originalElevation).floatValue());
            }

            view.setTag(R.Id.DRM_TYPE, (Object)null);
            super.a(view);
        }

        @Override
        public void d(Canvas canvas, RecyclerView recyclerView, View child, float dX, float dY, int actionState,
                      boolean isActive) {
            if(isActive) {
                Object originalElevation = child.getTag(R.Id.DRM_TYPE);
                // Saves once per activation. Without this check, later calls would overwrite the
                // original with the raised value.
                if(originalElevation == null) {
                    Float currentElevation = Float.valueOf(
                            k0_2.R(child)
                    );

                    // One above the highest other child, e.g. siblings at 2 and 4 give 5.
                    k0_2.N1(child, this.findMaxElevation(recyclerView, child) + 1.0F);
                    child.setTag(R.Id.DRM_TYPE, currentElevation);
                }
            }

            super.d(canvas, recyclerView, child, dX, dY, actionState, isActive);
        }
    }

    /**
     * d passes dX and dY to the view through k0_2, and a resets both to 0.
     */
    static class ModernUi implements p_2 {
        ModernUi() {
        }

        @Override
        public void a(View view) {
            k0_2.u2(view, 0.0F);
            k0_2.v2(view, 0.0F);
        }

        @Override
        public void b(View view) {
        }

        @Override
        public void c(Canvas canvas, RecyclerView recyclerView, View child, float dX, float dY, int actionState,
                      boolean isActive) {
        }

        @Override
        public void d(Canvas canvas, RecyclerView recyclerView, View child, float dX, float dY, int actionState,
                      boolean isActive) {
            k0_2.u2(child, dX);
            k0_2.v2(child, dY);
        }
    }
}
