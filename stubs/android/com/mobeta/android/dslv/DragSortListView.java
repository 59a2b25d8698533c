/*
 * Stand-in for DragSortListView (com.mobeta, not served): a ListView whose rows can be dragged by
 * their handle, the child view tagged "drag". Pressing a handle picks the row up, the row dims
 * while it moves, and letting go over another row reports the move to the DropListener.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private boolean dragEnabled;
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setFloatViewManager(SimpleFloatViewManager manager) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int position = pointToPosition(x, y);
                if (dragEnabled && position != INVALID_POSITION && onHandle(getChildAt(position - getFirstVisiblePosition()), x, y)) {
                    dragFrom = position;
                    getChildAt(position - getFirstVisiblePosition()).setAlpha(0.5f);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragFrom != INVALID_POSITION) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragFrom != INVALID_POSITION) {
                    int from = dragFrom;
                    dragFrom = INVALID_POSITION;
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).setAlpha(1f);
                    }
                    int to = pointToPosition(x, Math.max(0, Math.min(y, getHeight() - 1)));
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && to != INVALID_POSITION && dropListener != null) {
                        dropListener.drop(from, to);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean onHandle(View row, int x, int y) {
        View handle = row.findViewWithTag("drag");
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        handle.getHitRect(rect);
        // The handle's rectangle is relative to its row; the touch is relative to the list.
        return rect.contains(x - row.getLeft(), y - row.getTop());
    }
}
