/*
 * Stand-in for DragSortListView's SimpleFloatViewManager (not served): how the dragged row looks.
 * The stand-in list dims the dragged row itself, so this only stands for that choice.
 */
package com.mobeta.android.dslv;

import android.widget.ListView;

public class SimpleFloatViewManager {
    public SimpleFloatViewManager(ListView listView) {
    }
}
