/*
 * Shows saved favourite places as a reorderable list, loading only location rows whose type column
 * is the favorite type, ordered by stored position. refreshItems reloads them and toggles between the list and an
 * empty-state text with a search icon that opens the search screen. A tap pops up a menu that
 * opens the main screen with the place as the start or end of a route. Long-press selection drives
 * delete and edit actions through checkedItems, and dragging rewrites the position column of the
 * moved rows. A bus event and every resume reload the list.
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
import android.widget.PopupMenu;
import android.widget.TextView;

import com.renvafen.andropas.Application;
import com.renvafen.andropas.EventBus;
import com.renvafen.andropas.R;
import com.renvafen.andropas.activities.DbActivity;
import com.renvafen.andropas.activities.MainActivity;
import com.renvafen.andropas.activities.SearchActivity;
import com.renvafen.andropas.adapters.LocationAdapter;
import com.renvafen.andropas.dao.LocationWrapper;
import com.renvafen.andropas.pojo.Location;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleFloatViewManager;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LocationsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private DragSortListView list;
    private LocationAdapter adapter;
    /**
     * Latest filtered query result, replaced on every refreshItems call; the drop handler takes
     * its size from here.
     */
    private List<Location> locations;
    private ImageView search;
    private TextView text;
    /**
     * Collected by onItemCheckedStateChanged, emptied when the action mode ends, and kept across
     * recreation through the saved-state bundle.
     */
    private ArrayList<Integer> checkedItems = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The cast holds because onSaveInstanceState always stores this key as an ArrayList of
        // Integer.
        if (savedState != null) checkedItems = (ArrayList<Integer>) savedState.getSerializable("checkedItems");
        setHasOptionsMenu(true);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so busEvent runs only while the fragment is
        // started.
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

        menu.add(0, R.id.menu_search, 0, getString(R.string.search))
                .setIcon(getResources().getDrawable(R.drawable.actionbar_search))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            // Matches the type extra sent by the empty-state button, so both entry points open the
            // same search.
            intent.putExtra(SearchActivity.TYPE, SearchActivity.TYPE_LOCATION);
            getActivity().startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("checkedItems", checkedItems);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.list_set_card_sort, null);
        text = (TextView) v.findViewById(R.id.text);

        search = (ImageView) v.findViewById(R.id.icon);
        // The icon is shown by refreshItems only when the filtered query returns nothing.
        search.setImageDrawable(getResources().getDrawable(R.drawable.icon_search));
        v.findViewById(R.id.states).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra(SearchActivity.TYPE, SearchActivity.TYPE_LOCATION);
                getActivity().startActivity(intent);
            }
        });


        list = (DragSortListView)v.findViewById(R.id.list);
        list.setVisibility(View.VISIBLE);
        // Runs before the adapter exists, so only locations and the empty state are set here; the
        // adapter created next wraps that list.
        refreshItems();

        adapter = new LocationAdapter(getActivity(), locations);
        // Turns on the adapter's drag mode for the drag-and-drop list below.
        adapter.setDrag(true);
        list.setAdapter(adapter);
        // A long press starts the modal action mode handled by ChoiceListener.
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        list.setMultiChoiceModeListener(new ChoiceListener());
        list.setOnItemClickListener(this);
        list.setDragEnabled(true);
        list.setDropListener(new MyDropListener());
        list.setFloatViewManager(new SimpleFloatViewManager(list));
        return v;
    }

    private class ChoiceListener implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Unlike the lines screen, the selection is cleared in onDestroyActionMode rather than
            // when a mode starts.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            menu.clear();
            // Edit appears only with zero or one checked row; delete is always added.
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
                case R.id.menu_delete: {
                    // Each delete is tried on its own so one failure is logged without stopping
                    // the others; the list reloads once at the end.
                    for (int position : checkedItems) {
                        try {
                            ((DbActivity)getActivity()).getHelper().getLocationDao().delete(new LocationWrapper((Location) list.getItemAtPosition(position)));
                        } catch (SQLException e) {
                            Log.e(Application.TAG, Log.getStackTraceString(e));
                        }
                    }
                    refreshItems();
                    mode.finish();
                    return true;
                }

                case R.id.menu_edit: {
                    // One dialog per checked entry, at most one in practice because edit is hidden
                    // from two selections up.
                    for (int position : checkedItems) {
                        FavoriteFragment f = new FavoriteFragment();
                        Bundle args = new Bundle();
                        Location location = (Location) list.getItemAtPosition(position);
                        // The dialog argument is keyed by the item's type string and holds the
                        // location as JSON.
                        args.putSerializable(location.getTypeString(), location.toJson());
                        f.setArguments(args);
                        f.show(getFragmentManager(), "favorite");
                    }
                    mode.finish();
                    return true;
                }

                default:
                    return false;
            }

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Emptying here means the next action mode starts with no stale ids.
            checkedItems.clear();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            if (checked) {
                // Records the row id narrowed to int, not the adapter position.
                checkedItems.add((int) id);
            } else {
                // Boxing to Integer selects List.remove(Object), removing the value; a bare int
                // would remove by index.
                checkedItems.remove((Integer) (int) id);
            }

            // Rebuilding is only needed where the edit item toggles: 1 to 2 hides it, 2 to 1 shows
            // it.
            if (checkedItems.size() == 1 || checkedItems.size() == 2) mode.invalidate();
        }
    }

    private void refreshItems() {
        try {
            QueryBuilder qb = ((DbActivity)getActivity()).getHelper().getLocationDao().queryBuilder();
            // Only favorite rows are loaded, so other location types in the same table never
            // appear or get reordered here.
            qb.where().eq("type", LocationWrapper.TYPE_FAVORITE);
            // The _id tiebreak keeps rows with equal positions in a stable order.
            qb.orderBy("position", true).orderBy("_id", true);
            locations = LocationWrapper.getLocations(qb.query());
            if (locations.size() == 0) {
                list.setVisibility(View.GONE);
                text.setText(getString(R.string.empty_favorite_locations));
                text.setVisibility(View.VISIBLE);
                search.setVisibility(View.VISIBLE);
            } else if (adapter != null) {
                text.setVisibility(View.GONE);
                search.setVisibility(View.GONE);
                adapter.setItems(locations);
                adapter.notifyDataSetChanged();
                list.setVisibility(View.VISIBLE);
            }
        }
        catch (SQLException e) {
            Log.e(Application.TAG, Log.getStackTraceString(e));
        }
    }

    @Subscribe
    public void busEvent(String action) {
        // Other bus strings are ignored.
        if (action.equals(EventBus.FAVORITE_EDITED)) refreshItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume so places saved from the search screen appear on return.
        refreshItems();
    }

    @Override
    public void onItemClick(AdapterView<?> list, View view, final int position, long id) {

        // The popup uses the action bar's themed context so it is styled like the action bar.
        PopupMenu menu = new PopupMenu(getActivity().getActionBar().getThemedContext(), view);

        // Item ids 0 and 1 are the cases handled in the click listener below.
        menu.getMenu().add(0, 0, 0, getString(R.string.directions_from_here));
        menu.getMenu().add(0, 1, 0, getString(R.string.directions_to_here));

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0: {
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        // MainActivity gets the place as JSON plus a target of from or to telling
                        // it which end of the route to fill.
                        i.putExtra("target", "from");
                        // position is final so this listener can read it when the menu item is
                        // chosen later.
                        i.putExtra("location", adapter.getItem(position).toJson());
                        startActivity(i);
                        return true;
                    }
                    case 1: {
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        i.putExtra("target", "to");
                        i.putExtra("location", adapter.getItem(position).toJson());
                        startActivity(i);
                        return true;
                    }
                }
                // Ids other than 0 and 1 report the click as unhandled.
                return false;
            }
        });
        menu.show();
    }

    private class MyDropListener implements DragSortListView.DropListener {
        @Override
        public void drop(int from, int to) {
            // A drop on the same slot changes nothing, so no rows are written.
            if (from == to) return;
            // store the current list order first, then shift the affected range
            for (int q = 0; q < locations.size(); q++) {
                try {
                    // Writing each row's current index first makes stored positions equal list
                    // indices, so the shift below stays consistent even after gaps or ties.
                    Location location = (Location) adapter.getItem(q);
                    UpdateBuilder ub = ((DbActivity)getActivity()).getHelper().getLocationDao().updateBuilder();
                    ub.where().eq("_id", location.id);
                    ub.updateColumnValue("position", q);
                    ub.update();
                } catch (SQLException e) {
                    Log.e(Application.TAG, Log.getStackTraceString(e));
                }
            }
            try {
                // The adapter still holds the pre-drop order, so from and to refer to the old
                // layout.
                Location location1 = (Location) adapter.getItem(from);
                UpdateBuilder ub = ((DbActivity)getActivity()).getHelper().getLocationDao().updateBuilder();
                ub.where().eq("_id", location1.id);
                ub.updateColumnValue("position", to);
                ub.update();
                // Dragging down, e.g. from 0 to 2: the moved place gets 2 and rows at indices 1
                // and 2 become 0 and 1.
                if (from < to) {
                    for (int q = from + 1; q <= to; q++) {
                        Location location2 = (Location) adapter.getItem(q);
                        ub = ((DbActivity)getActivity()).getHelper().getLocationDao().updateBuilder();
                        ub.where().eq("_id", location2.id);
                        ub.updateColumnValue("position", q - 1);
                        ub.update();
                    }
                } else {
                    // Dragging up, e.g. from 2 to 0: the moved place gets 0 and rows at indices 0
                    // and 1 become 1 and 2.
                    for (int q = to; q < from; q++) {
                        Location location2 = (Location) adapter.getItem(q);
                        ub = ((DbActivity)getActivity()).getHelper().getLocationDao().updateBuilder();
                        ub.where().eq("_id", location2.id);
                        ub.updateColumnValue("position", q + 1);
                        ub.update();
                    }
                }
                // Reloading re-sorts by the new positions so the adapter shows the stored order.
                refreshItems();
            } catch (SQLException e) {
                Log.e(Application.TAG, Log.getStackTraceString(e));
            }
        }
    }

}
