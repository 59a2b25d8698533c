/*
 * Saves a drag-and-drop reorder of a list to the database by rewriting the position column of the
 * rows involved. The type string picks the stop, location or line DAO. Each item is read from the
 * adapter by index, taking that index as the row's stored position.
 */
package com.renvafen.andropas;

import android.util.Log;

import com.renvafen.andropas.activities.DbActivity;
import com.renvafen.andropas.adapters.BaseAdapter;
import com.renvafen.andropas.pojo.Location;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.mobeta.android.dslv.DragSortListView;

import java.sql.SQLException;

public class DropListener implements DragSortListView.DropListener {

    private DbActivity<?> activity;
    private BaseAdapter adapter;
    private String type;

    public DropListener(DbActivity<?> activity, BaseAdapter adapter, String type) {
        this.activity = activity;
        this.adapter = adapter;
        this.type = type;
    }

    /**
     * Any type other than location or stop, including an unknown one, gives the line DAO.
     */
    private Dao getDao() throws SQLException {
        if (type.equals("location")) {
            return activity.getHelper().getLocationDao();
        } else if (type.equals("stop")) {
            return activity.getHelper().getStopDao();
        } else {
            return activity.getHelper().getLineDao();
        }
    }

    @Override
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }

        try {
            Location fromObject = (Location) adapter.getItem(from);
            UpdateBuilder ub1 = getDao().updateBuilder();
            ub1.where().eq("_id", fromObject.id);
            ub1.updateColumnValue("position", to);
            ub1.update();

            // Moving down from 1 to 3: the moved row gets position 3, then the rows at indexes 2
            // and 3 get 1 and 2, closing the gap.
            if (from < to) {
                while (++from <= to) {
                    Location object = (Location) adapter.getItem(from);
                    UpdateBuilder ub2 = getDao().updateBuilder();
                    ub2.where().eq("_id", object.id);
                    ub2.updateColumnValue("position", from - 1);
                    ub2.update();
                }
            } else {
                // Moving up from 3 to 1: the moved row gets 1, then the rows at indexes 1 and 2
                // get 2 and 3, with to advanced as the loop counter.
                while (to < from) {
                    Location object = (Location) adapter.getItem(to);
                    UpdateBuilder ub2 = getDao().updateBuilder();
                    ub2.where().eq("_id", object.id);
                    ub2.updateColumnValue("position", to + 1);
                    ub2.update();
                    to++;
                }
            }
        } catch (SQLException e) {
            Log.e(Application.TAG, Log.getStackTraceString(e));
        }
    }
}
