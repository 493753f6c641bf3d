/*
 * Tells the extended item-touch helper how CourseAdapter rows react to touch: a long press does
 * not start a drag, rows drag up or down, and swipes go toward the start edge. onMove swaps
 * adapter entries through CourseAdapter.move. onChildDraw slides only a row's foreground layout
 * sideways, so the action area underneath comes into view.
 */
package com.renvevex.ssamplusapp.zoonplayer.component;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import kr.ixtevio.lib.zoneplayer.itemtouchhelper.ItemTouchHelperExtension;

public class ItemTouchHelperCallback extends ItemTouchHelperExtension.Callback {

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        // The first argument sets the drag directions and the second sets the swipe direction.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START);
    }

    /**
     * Assumes the attached adapter is a CourseAdapter. Returning true accepts each step, so the
     * drag goes on one neighbour at a time.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        ((CourseAdapter) recyclerView.getAdapter()).move(source.getLayoutPosition(), target.getLayoutPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder,
                         int swipeDir) {

    }

    @Override
    public void onChildDraw(Canvas c,
                            RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            float dX,
                            float dY,
                            int actionState,
                            boolean isCurrentlyActive) {

        if (viewHolder != null) {
            // The default drawing only runs for purely vertical movement, which is a drag;
            // sideways movement is handled below.
            if (dY != 0 && dX == 0) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
            // Only the foreground panel is translated, not the whole row, so the view behind it
            // stays in place and shows as dX grows.
            if (viewHolder instanceof CourseAdapter.ItemBaseViewHolder) {
                ((CourseAdapter.ItemBaseViewHolder) viewHolder).mLayoutCourse.setTranslationX(dX);
            } else if (viewHolder instanceof ZoonPlayerLectureAdapter.ItemBaseViewHolder) {
                ((ZoonPlayerLectureAdapter.ItemBaseViewHolder)viewHolder).mLayoutLecture.setTranslationX(dX);
            }

        }
    }

}
