package com.syvolin.base.view;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a list: a subclass decides which rows move and reports each step to the
 * listener's onMove; when the user lets go of a row that was moved, the listener's onMoved is
 * called once so it can save the new order. Rows are never swiped away.
 */
public abstract class ItemTouchCallBack extends ItemTouchHelper.Callback {

    public interface OnItemMoveListener {
        void onMove(int fromPosition, int toPosition);

        void onMoved();
    }

    protected OnItemMoveListener onItemTouchListener;
    private boolean moved;

    public void setOnItemTouchListener(OnItemMoveListener onItemTouchListener) {
        this.onItemTouchListener = onItemTouchListener;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos,
                        RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        moved = true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (moved && onItemTouchListener != null) {
            onItemTouchListener.onMoved();
        }
        moved = false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
