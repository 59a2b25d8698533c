/*
 * Lists the user's favourite stops stored in the database, lets them be reordered by dragging,
 * multi-selected for edit or delete, and opened in StopActivity. refreshItems is the single path
 * from the stop DAO to the screen: it reads rows ordered by position, converts them to Stop
 * objects and either shows the empty-state text or hands them to the StopAdapter. It runs on view
 * creation, on every resume, after a drop or delete, and when the event bus posts
 * "favorite_edited". The drop listener and the action-mode listener both write through the DAO of
 * the hosting DbActivity and rely on refreshItems to redraw.
 */
package com.renvafen.andropas.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvafen.andropas.Application;
import com.renvafen.andropas.EventBus;
import com.renvafen.andropas.R;
import com.renvafen.andropas.activities.DbActivity;
import com.renvafen.andropas.activities.MapsActivity;
import com.renvafen.andropas.activities.SearchActivity;
import com.renvafen.andropas.activities.StopActivity;
import com.renvafen.andropas.adapters.StopAdapter;
import com.renvafen.andropas.dao.StopWrapper;
import com.renvafen.andropas.pojo.Base;
import com.renvafen.andropas.pojo.Stop;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleFloatViewManager;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StopsFragment extends Fragment implements ListView.OnItemClickListener {
    /**
     * Holds the id values reported by the multi-choice callback for the checked rows; it is saved
     * across recreation and emptied when the action mode ends.
     */
    private ArrayList<Integer> checkedItems = new ArrayList<>();
    private DragSortListView list;
    private StopAdapter adapter;
    private List<Stop> stops;
    private TextView text;
    private ImageView search;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the selection written by onSaveInstanceState under the same key.
            checkedItems = (ArrayList<Integer>)savedInstanceState.getSerializable("checkedItems");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering only between onStart and onStop means busEvent is not called while the
        // fragment is stopped; the refresh in onResume covers database changes made meanwhile.
        EventBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getBus().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Both actions always sit in the action bar; search opens the same SearchActivity screen,
        // with the same type extra, as the empty-state header.
        menu.add(0, R.id.menu_map, 0, getString(R.string.map))
            .setIcon(getResources().getDrawable(R.drawable.actionbar_map))
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, R.id.menu_search, 1, getString(R.string.search))
            .setIcon(getResources().getDrawable(R.drawable.actionbar_search))
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra(SearchActivity.TYPE, SearchActivity.TYPE_STOP);
                startActivity(intent);
                return true;
            case R.id.menu_map:
                Intent intent2 = new Intent(getActivity(), MapsActivity.class);
                intent2.putExtra("stops", true);
                startActivity(intent2);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("checkedItems", checkedItems);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_set_card_sort, null);
        text = (TextView)view.findViewById(R.id.text);
        search = (ImageView)view.findViewById(R.id.icon);
        // The header icon is swapped to a plus sign, and tapping the states view starts the stop
        // search.
        search.setImageDrawable(getResources().getDrawable(R.drawable.icon_plus));

        view.findViewById(R.id.states).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra(SearchActivity.TYPE, SearchActivity.TYPE_STOP);
                startActivity(intent);
            }
        });

        list = (DragSortListView) view.findViewById(R.id.list);
        list.setVisibility(View.VISIBLE);

        // Runs before the adapter exists, so this first call only fills stops (or shows the empty
        // state) and the adapter is then built from that list.
        refreshItems();

        adapter = new StopAdapter(getActivity(), stops);
        list.setAdapter(adapter);
        // Multiple-modal choice starts an action mode on long press, handled by ChoiceListener;
        // plain taps still reach onItemClick.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        list.setMultiChoiceModeListener(new ChoiceListener());
        list.setOnItemClickListener(this);

        list.setDragEnabled(true);
        list.setDropListener(new MyDropListener());


        list.setFloatViewManager(new SimpleFloatViewManager(list));

        return view;
    }

    private void refreshItems() {
        try {
            QueryBuilder<StopWrapper, Integer> queryBuilder = ((DbActivity)getActivity()).getHelper().getStopDao().queryBuilder();
            // Ordering by position with _id as tie-breaker keeps the order stable when several
            // rows share a position value.
            queryBuilder.orderBy("position", true);
            queryBuilder.orderBy("_id", true);
            stops = StopWrapper.getStops(queryBuilder.query());

            // An empty result hides the list and shows the message and plus icon; a non-empty one
            // restores the list only when the adapter already exists.
            if (stops.size() == 0) {
                list.setVisibility(View.GONE);
                text.setText(getString(R.string.empty_favorite_stops));
                text.setVisibility(View.VISIBLE);
                search.setVisibility(View.VISIBLE);
            } else if (adapter != null) {
                text.setVisibility(View.GONE);
                search.setVisibility(View.GONE);
                adapter.setItems(stops);
                adapter.notifyDataSetChanged();
                list.setVisibility(View.VISIBLE);
            }
        } catch (SQLException e) {
            // On failure stops keeps its previous value and the screen is left as it was.
            Log.e(Application.TAG, Log.getStackTraceString(e));
        }
    }


    private class MyDropListener implements DragSortListView.DropListener {

        @Override
        public void drop(int from, int to) {

            // A drop in place writes nothing.
            if (from == to) {
                return;
            }

            // First pass rewrites every stop's position to its index in the adapter, so positions
            // form 0..n-1 before the move is applied.
            for (int i = 0; i < stops.size(); i++) {
                try {
                    Stop stop = (Stop)adapter.getItem(i);

                    UpdateBuilder<StopWrapper, Integer> updateBuilder = ((DbActivity) getActivity()).getHelper().getStopDao().updateBuilder();
                    updateBuilder.where().eq("_id", stop.id);
                    updateBuilder.updateColumnValue("position", i);
                    updateBuilder.update();
                } catch (SQLException e) {
                    Log.e(Application.TAG, Log.getStackTraceString(e));
                }
            }

            try {
                // The dragged stop takes position to and the stops between shift one step toward
                // the gap: from=1, to=3 gives the dragged stop 3 and the stops at 2 and 3 become 1
                // and 2; from=3, to=1 gives it 1 and moves the stops at 1 and 2 to 2 and 3.
                Stop stop = (Stop)adapter.getItem(from);

                UpdateBuilder<StopWrapper, Integer> updateBuilder = ((DbActivity) getActivity()).getHelper().getStopDao().updateBuilder();
                updateBuilder.where().eq("_id", stop.id);
                updateBuilder.updateColumnValue("position", to);
                updateBuilder.update();

                if (from < to) {
                    for (int i = from + 1; i <= to; i++) {
                        Stop s = (Stop) adapter.getItem(i);

                        UpdateBuilder<StopWrapper, Integer> updateBuilder2 = ((DbActivity) getActivity()).getHelper().getStopDao().updateBuilder();
                        updateBuilder2.where().eq("_id", s.id);
                        updateBuilder2.updateColumnValue("position", i - 1);
                        updateBuilder2.update();
                    }
                } else {
                    for (int i = to; i < from; i++) {
                        Stop s = (Stop) adapter.getItem(i);

                        UpdateBuilder<StopWrapper, Integer> updateBuilder2 = ((DbActivity) getActivity()).getHelper().getStopDao().updateBuilder();
                        updateBuilder2.where().eq("_id", s.id);
                        updateBuilder2.updateColumnValue("position", i + 1);
                        updateBuilder2.update();
                    }
                }

                // Reloading from the database is what moves the rows on screen; the adapter itself
                // is not reordered here.
                refreshItems();
            } catch (SQLException e) {
                Log.e(Application.TAG, Log.getStackTraceString(e));
            }
        }
    }

    private class ChoiceListener implements AbsListView.MultiChoiceModeListener {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int i, long id, boolean checked) {
            if (checked) {
                // The id is boxed as a value; the (Integer) cast on removal makes remove match
                // that value instead of treating it as an index.
                checkedItems.add((int)id);
            } else {
                checkedItems.remove((Integer)(int) id);
            }

            //Update ActionBar if item count is 1 or 2
            if (checkedItems.size() == 1 || checkedItems.size() == 2) {
                // invalidate makes onPrepareActionMode rebuild the menu, and the count crossing
                // between 1 and 2 is exactly when the edit item appears or disappears.
                mode.invalidate();
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu is rebuilt from scratch each time so edit is never added twice.
            menu.clear();

            if (checkedItems.size() < 2) {
                menu.add(0, R.id.menu_edit, 0, getString(R.string.edit))
                        .setIcon(getResources().getDrawable(R.drawable.actionbar_edit));
            }

            menu.add(0, R.id.menu_delete, 1, getString(R.string.delete))
                    .setIcon(getResources().getDrawable(R.drawable.actionbar_delete));

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_edit:
                    // Each stored value is used as a list position; one FavoriteFragment dialog is
                    // shown per checked stop, with the stop's JSON stored under its type string as
                    // key.
                    for (int i : checkedItems) {
                        FavoriteFragment fragment = new FavoriteFragment();
                        Bundle bundle = new Bundle();
                        Stop stop = (Stop) list.getItemAtPosition(i);
                        bundle.putSerializable(stop.getTypeString(), stop.toJson());
                        fragment.setArguments(bundle);
                        fragment.show(getFragmentManager(), "favorite");
                    }

                    mode.finish();
                    return true;
                case R.id.menu_delete:
                    // A failed delete is logged and the loop goes on with the remaining stops; the
                    // list is reloaded once afterwards.
                    for (int i : checkedItems) {
                        try {
                            ((DbActivity) getActivity()).getHelper().getStopDao().delete(new StopWrapper((Stop) list.getItemAtPosition(i)));
                        } catch (SQLException e) {
                            Log.e(Application.TAG, Log.getStackTraceString(e));
                        }
                    }

                    refreshItems();
                    mode.finish();
                    return true;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the selection however the mode ends, whether through an action or by the user
            // dismissing it.
            checkedItems.clear();
        }
    }

    @Subscribe
    public void busEvent(String event) {
        // Any other string posted on the bus is ignored.
        if (event.equals(EventBus.FAVORITE_EDITED)) {
            refreshItems();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshItems();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Tapping opens StopActivity with the stop's gtfsId as the "id" extra.
        Base item = adapter.getItem(i);
        Intent intent = new Intent(getActivity(), StopActivity.class);
        intent.putExtra("id", ((Stop)item).gtfsId);
        startActivity(intent);
    }
}
