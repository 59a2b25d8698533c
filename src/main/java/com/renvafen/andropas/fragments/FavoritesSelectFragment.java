/*
 * Lists favorite locations and stops in a title-less dialog and, when one is tapped, posts a
 * LOCATION_SELECTED bundle carrying the caller's "target" argument and the item as Location JSON,
 * then dismisses. onCreateDialog calls getList, which inflates the views and calls refresh.
 * refresh queries both tables and either installs the adapter or shows an empty state whose search
 * view opens SearchActivity. Returning from that activity runs refresh again through
 * onActivityResult. The adapter flattens both lists into one, placing a header row before each
 * non-empty section.
 */
package com.renvafen.andropas.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvafen.andropas.Application;
import com.renvafen.andropas.EventBus;
import com.renvafen.andropas.R;
import com.renvafen.andropas.activities.DbActivity;
import com.renvafen.andropas.activities.SearchActivity;
import com.renvafen.andropas.dao.LocationWrapper;
import com.renvafen.andropas.dao.StopWrapper;
import com.renvafen.andropas.pojo.Base;
import com.renvafen.andropas.pojo.Location;
import com.renvafen.andropas.pojo.Stop;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class FavoritesSelectFragment extends DialogFragment {
	private ListView list;
	private TextView text;
	private ImageView icon;
	private View search;

	private List<Location> locations;
	private List<Stop> stops;

	private FavoriteAdapter adapter;

	/**
	 * Rows run header, locations, header, stops, and a section and its header are left out when
	 * its list is empty.
	 */
	private class FavoriteAdapter extends BaseAdapter {
		LayoutInflater inflater = getActivity().getLayoutInflater();

		public FavoriteAdapter() {
		}

		@Override
		public int getCount() {
			// Example: 2 locations and 3 stops give (2 + 1) + (3 + 1) = 7 rows.
			int count = 0;
			if (locations.size() > 0)
				count += locations.size() + 1;
			if (stops.size() > 0)
				count += stops.size() + 1;
			return count;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used; selection goes through getItem by position.
			return 0;
		}

		@Override
		public Base getItem(int position) {
			// With 2 locations, positions 0 and 3 are headers; with no locations only position 0
			// is.
			if (position == 0 || (locations.size() > 0 && position == locations.size() + 1))
				return null; // headers
			if (locations.size() > 0 && position < locations.size() + 1)
				return locations.get(position - 1);
			// With 2 locations, position 4 maps to stops index 4 - 2 - 2 = 0.
			if (locations.size() > 0)
				return stops.get(position - 2 - locations.size());
			// With no locations only one header precedes the stops, so position 1 is stops index
			// 0.
			return stops.get(position - 1);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Base b = getItem(position);
			if (position == 0 || (locations.size() > 0 && position == locations.size() + 1)) { // header
				// Views are tagged by kind so a recycled view is reused only for a row of the same
				// kind.
				if (view == null || !view.getTag().equals("header")) {
					view = inflater.inflate(R.layout.list_header, null);
					view.setTag("header");
				}
				TextView t = (TextView) view.findViewById(R.id.text);
				// Position 0 is the locations header only when locations exist; otherwise the
				// first header belongs to the stops.
				if (position == 0 && locations.size() > 0)
					t.setText("My places");
				else
					t.setText(getString(R.string.stops));
			} else {
				if (view == null || !view.getTag().equals("item")) {
					view = inflater.inflate(R.layout.item_simple_2, null);
					view.setTag("item");
					// The second text line is hidden once at inflation, and tagged item views keep
					// it hidden when reused.
					view.findViewById(R.id.text2).setVisibility(View.GONE);
				}
				TextView text = (TextView) view.findViewById(R.id.text1);
				if (b instanceof Location)
					text.setText(b.favoriteName);
				else if (b instanceof Stop)
					text.setText(b.favoriteName);
			}
			return view;
		}
	}

	/**
	 * Callers must set a "target" argument, which the item click handler reads from getArguments.
	 */
	public static FavoritesSelectFragment newInstance() {
		return new FavoritesSelectFragment();
	}

	/**
	 * Needs an attached activity, and it assigns the views that refresh then uses.
	 */
	public View getList() {
		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_favorite_select, null);
		list = (ListView) v.findViewById(R.id.list);
		text = (TextView) v.findViewById(R.id.text);
		icon = (ImageView) v.findViewById(R.id.icon);
		search = v.findViewById(R.id.search);

		refresh();
		return v;
	}

	private void refresh() {
		try {
			QueryBuilder<LocationWrapper, Integer> builder = ((DbActivity) getActivity()).getHelper().getLocationDao().queryBuilder();
			// Only favorite locations are listed, the type FavoriteFragment assigns when saving a
			// location favorite.
			builder.where().eq("type", LocationWrapper.TYPE_FAVORITE);
			// Sorted by position, then by id, so entries sharing a position appear in insertion
			// order.
			builder.orderBy("position", true);
			builder.orderBy("_id", true);
			locations = LocationWrapper.getLocations(builder.query());
			// Stops are not filtered by type, so every stored stop row is listed.
			QueryBuilder<StopWrapper, Integer> builder2 = ((DbActivity) getActivity()).getHelper().getStopDao().queryBuilder();
			builder2.orderBy("position", true);
			builder2.orderBy("_id", true);
			stops = StopWrapper.getStops(builder2.query());
			if (locations.size() <= 0 && stops.size() <= 0) {
				list.setVisibility(View.GONE);
				search.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), SearchActivity.class);
						intent.putExtra(SearchActivity.TYPE, SearchActivity.TYPE_LOCATION);
						// Request code 0; the result arrives in onActivityResult, which reloads
						// the lists.
						startActivityForResult(intent, 0);
					}
				});
				text.setVisibility(View.VISIBLE);
				text.setText(getString(R.string.empty_favorite_locations));
				icon.setVisibility(View.VISIBLE);
				icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_plus));
			} else {
				search.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				// The adapter reads the locations and stops fields directly, so it reflects
				// whatever refresh last loaded.
				adapter = new FavoriteAdapter();
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						Base b = adapter.getItem(i);
						if (b == null) // header row
							return;
						Base base;
						// A stop is converted to a Location so receivers of LOCATION_SELECTED get
						// a location either way.
						if (b instanceof Stop)
							base = new Location((Stop) b);
						else
							base = b;
						Bundle result = new Bundle();
						result.putString(EventBus.EVENT, EventBus.LOCATION_SELECTED);
						result.putString("target", getArguments().getString("target"));
						result.putString("location", base.toJson());
						EventBus.getBus().post(result);
						dismiss();
					}
				});
			}
		} catch (SQLException e) {
			Log.e(Application.TAG, Log.getStackTraceString(e));
			// A failed query shows the general error text in the text view.
			text.setVisibility(View.VISIBLE);
			text.setText(getString(R.string.error_general));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads first so a favorite added through the search screen replaces the empty state
		// with the list.
		refresh();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(getList());
		Dialog d = builder.create();
		// Hides the window title, since the layout supplies its own headers.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return d;
	}


}
