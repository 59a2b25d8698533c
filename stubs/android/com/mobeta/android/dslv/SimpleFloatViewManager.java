/*
 * Stand-in for DragSortListView's SimpleFloatViewManager (not served): how the dragged row looks.
 * The stand-in list dims the dragged row itself, so this only names the list it serves.
 */
package com.mobeta.android.dslv;

import android.widget.ListView;

public class SimpleFloatViewManager {
    private final ListView listView;

    public SimpleFloatViewManager(ListView listView) {
        this.listView = listView;
    }
}
