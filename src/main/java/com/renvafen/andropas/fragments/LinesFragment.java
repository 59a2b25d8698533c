/*
 * Shows the saved favourite transit lines as a reorderable list, reading them from the activity's
 * database helper ordered by stored position. refreshItems reloads the rows and switches between
 * the list and an empty-state text with an add icon that opens the search screen. Long-press
 * selection starts an action mode that deletes the checked rows or opens an edit dialog for them,
 * tracked through checkedItems. Dragging a row rewrites the position column of every affected row
 * and reloads. A bus event and every resume reload the list.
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
import android.widget.TextView;

import com.renvafen.andropas.Application;
import com.renvafen.andropas.EventBus;
import com.renvafen.andropas.R;
import com.renvafen.andropas.activities.DbActivity;
import com.renvafen.andropas.activities.LineActivity;
import com.renvafen.andropas.activities.SearchActivity;
import com.renvafen.andropas.adapters.LineAdapter;
import com.renvafen.andropas.dao.LineWrapper;
import com.renvafen.andropas.pojo.Base;
import com.renvafen.andropas.pojo.Line;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleFloatViewManager;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LinesFragment extends Fragment implements AdapterView.OnItemClickListener {

    private DragSortListView list;
    private LineAdapter adapter;
    /**
     * Latest query result, replaced on every refreshItems call; the drop handler takes its size
     * from here, while the adapter gets the same list through setItems.
     */
    private List<Line> lines;
    private ImageView search;
    private TextView text;
    /**
     * Filled by onItemCheckedStateChanged and read by the action-mode menu and actions; kept
     * across recreation through the saved-state bundle.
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
        // Registering here and unregistering in onStop limits busEvent deliveries to the started
        // period of the fragment.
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
            // The same type extra is sent by the empty-state button in onCreateView, so both entry
            // points open the same search.
            intent.putExtra(SearchActivity.TYPE, SearchActivity.TYPE_LINE);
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
        // The icon is only shown by refreshItems when no lines are saved.
        search.setImageDrawable(getResources().getDrawable(R.drawable.icon_plus));
        v.findViewById(R.id.states).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra(SearchActivity.TYPE, SearchActivity.TYPE_LINE);
                getActivity().startActivity(intent);
            }
        });


        list = (DragSortListView)v.findViewById(R.id.list);
        list.setVisibility(View.VISIBLE);
        // The adapter is still null at this point, so refreshItems only loads lines and handles
        // the empty case; the adapter built next wraps that freshly loaded list.
        refreshItems();

        adapter = new LineAdapter(getActivity(), lines);
        list.setAdapter(adapter);
        // A long press starts the modal action mode run by ChoiceListener instead of a plain
        // click.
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
            // Clearing here drops any ids left from an earlier selection before the new action
            // mode starts collecting.
            checkedItems.clear();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            menu.clear();
            // Edit is offered only with zero or one checked row; delete is always offered.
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
                    // Each delete runs on its own, so one failing row is logged and the rest are
                    // still deleted; the list reloads once afterwards.
                    for (int position : checkedItems) {
                        try {
                            ((DbActivity)getActivity()).getHelper().getLineDao().delete(new LineWrapper((Line) list.getItemAtPosition(position)));
                        } catch (SQLException e) {
                            Log.e(Application.TAG, Log.getStackTraceString(e));
                        }
                    }
                    refreshItems();
                    mode.finish();
                    return true;
                }

                case R.id.menu_edit: {
                    // Opens one dialog per checked entry, which in practice is at most one because
                    // the menu only shows edit below two selections.
                    for (int position : checkedItems) {
                        FavoriteFragment f = new FavoriteFragment();
                        Bundle args = new Bundle();
                        Line line = (Line) list.getItemAtPosition(position);
                        // The dialog argument is keyed by the item's type string and carries the
                        // line as JSON.
                        args.putSerializable(line.getTypeString(), line.toJson());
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

        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            if (checked) {
                // Stores the row id narrowed to int, not the adapter position.
                checkedItems.add((int) id);
            } else {
                // The Integer cast makes List.remove(Object) remove the matching value; without it
                // an id of 5 would remove the element at index 5 instead.
                checkedItems.remove((Integer) (int) id);
            }

            // Only counts 1 and 2 can change the menu: going from 1 to 2 hides edit, from 2 to 1
            // shows it again; counts of 3 or more need no rebuild.
            if (checkedItems.size() == 1 || checkedItems.size() == 2) mode.invalidate();
        }
    }

    private void refreshItems() {
        try {
            QueryBuilder qb = ((DbActivity)getActivity()).getHelper().getLineDao().queryBuilder();
            // Sorting by _id after position gives rows that share a position a stable order.
            qb.orderBy("position", true).orderBy("_id", true);
            lines = LineWrapper.getLines(qb.query());
            if (lines.size() == 0) {
                list.setVisibility(View.GONE);
                text.setText(getString(R.string.empty_favorite_lines));
                text.setVisibility(View.VISIBLE);
                search.setVisibility(View.VISIBLE);
            } else if (adapter != null) {
                text.setVisibility(View.GONE);
                search.setVisibility(View.GONE);
                adapter.setItems(lines);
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
        // Any other bus string is ignored.
        if (action.equals(EventBus.FAVORITE_EDITED)) refreshItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up lines added from the search screen or changed
        // elsewhere.
        refreshItems();
    }

    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id) {
        Base base = adapter.getItem(position);
        Intent i = new Intent(getActivity(), LineActivity.class);
        // LineActivity receives the line's gtfsId, not its database id.
        i.putExtra("id", ((Line) base).gtfsId);
        startActivity(i);
    }

    private class MyDropListener implements DragSortListView.DropListener {
        @Override
        public void drop(int from, int to) {
            // Dropping on its own slot leaves the order unchanged, so no database writes are made.
            if (from == to) return;
            // store the current list order first, then shift the affected range
            for (int q = 0; q < lines.size(); q++) {
                try {
                    // Writing each row's current index makes stored positions equal list indices,
                    // so the shift below works even if earlier values had gaps or ties.
                    Line line = (Line) adapter.getItem(q);
                    UpdateBuilder ub = ((DbActivity)getActivity()).getHelper().getLineDao().updateBuilder();
                    ub.where().eq("_id", line.id);
                    ub.updateColumnValue("position", q);
                    ub.update();
                } catch (SQLException e) {
                    Log.e(Application.TAG, Log.getStackTraceString(e));
                }
            }
            try {
                // The adapter still holds the pre-drop order here, so from and to index the old
                // layout.
                Line line1 = (Line) adapter.getItem(from);
                UpdateBuilder ub = ((DbActivity)getActivity()).getHelper().getLineDao().updateBuilder();
                ub.where().eq("_id", line1.id);
                ub.updateColumnValue("position", to);
                ub.update();
                // Dragging down, e.g. from 1 to 3: the moved row gets 3 and rows at indices 2 and
                // 3 become 1 and 2.
                if (from < to) {
                    for (int q = from + 1; q <= to; q++) {
                        Line line2 = (Line) adapter.getItem(q);
                        ub = ((DbActivity)getActivity()).getHelper().getLineDao().updateBuilder();
                        ub.where().eq("_id", line2.id);
                        ub.updateColumnValue("position", q - 1);
                        ub.update();
                    }
                } else {
                    // Dragging up, e.g. from 3 to 1: the moved row gets 1 and rows at indices 1
                    // and 2 become 2 and 3.
                    for (int q = to; q < from; q++) {
                        Line line2 = (Line) adapter.getItem(q);
                        ub = ((DbActivity)getActivity()).getHelper().getLineDao().updateBuilder();
                        ub.where().eq("_id", line2.id);
                        ub.updateColumnValue("position", q + 1);
                        ub.update();
                    }
                }
                // Reloading re-sorts by the new positions so the adapter matches the stored order.
                refreshItems();
            } catch (SQLException e) {
                Log.e(Application.TAG, Log.getStackTraceString(e));
            }
        }
    }

}
