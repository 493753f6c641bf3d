/*
 * Lets lists be reordered by vertical drags and slid sideways by a swipe that moves only the row's
 * inner view. ItemTouchHelper asks getMovementFlags for the allowed directions, forwards each drag
 * step to onMove, which reorders the attached adapter, and calls onChildDraw on every frame to
 * position the row.
 */
package com.renvevex.ssamplusapp.zoonplayer.component;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

public class ReorderTouchCallback extends ItemTouchHelper.Callback {

  @Override
  public boolean isLongPressDragEnabled() {
    // Drags never start on long press; they have to be started through ItemTouchHelper.startDrag.
    return false;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // Per ItemTouchHelper's constants, 3 is UP | DOWN for dragging and 16 is START for swiping.
    return ItemTouchHelper.Callback.makeMovementFlags(3, 16);
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
    // The archive lists attach it to a VodListAdapter or a LectureAdapter.
    RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
    // Any adapter that is neither of the first two is cast to LectureListAdapter, so another
    // adapter type throws ClassCastException.
    if (adapter instanceof VodListAdapter) {
      ((VodListAdapter) adapter).swapItems(source.getAdapterPosition(), target.getAdapterPosition());
    } else if (adapter instanceof LectureAdapter) {
      ((LectureAdapter) adapter).swapItems(source.getAdapterPosition(), target.getAdapterPosition());
    } else {
      ((LectureListAdapter) adapter).moveItem(source.getAdapterPosition(), target.getAdapterPosition());
    }
    // Returning true tells ItemTouchHelper the move was applied, so the drag continues from the
    // new position.
    return true;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

  }

  @Override
  public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          float dX, float dY, int actionState, boolean isCurrentlyActive) {
    if (viewHolder != null) {
      // The default translation runs only for purely vertical motion; a horizontal offset is
      // applied to the inner view below, so the layer behind it stays in place.
      if (dY != 0 && dX == 0)
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
      if (viewHolder instanceof LectureListAdapter.LectureViewHolder) {
        ((LectureListAdapter.LectureViewHolder) viewHolder).contentView.setTranslationX(dX);
      } else if (viewHolder instanceof VodListAdapter.VodViewHolder) {
        ((VodListAdapter.VodViewHolder) viewHolder).foreground.setTranslationX(dX);
      }
    }
  }
}
