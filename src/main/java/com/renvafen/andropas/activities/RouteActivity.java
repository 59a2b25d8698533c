/*
 * Everything shown comes from three JSON extras that are parsed once in onCreate; this screen runs
 * no search. The header is added to the container above the ListView instead of being a ListView
 * header, so list positions stay equal to indexes into `route.legs` in both the adapter and the
 * tap handler. The map menu item and walk-leg taps hand the whole route to MapsActivity as JSON,
 * while other legs show their stops in a dialog fragment.
 */
package com.renvafen.andropas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvafen.andropas.DatabaseHelper;
import com.renvafen.andropas.R;
import com.renvafen.andropas.adapters.BaseAdapter;
import com.renvafen.andropas.api.Util;
import com.renvafen.andropas.fragments.RouteStopsFragment;
import com.renvafen.andropas.pojo.Location;
import com.renvafen.andropas.pojo.Route;
import com.renvafen.andropas.pojo.RouteLeg;

import java.text.SimpleDateFormat;

/**
 * Screen for one route from the route list ("route", "fromLocation" and "toLocation" extras): a
 * row per leg with its times, ends, line code, duration and length. A transit leg lists its stops;
 * a walking leg, and the map item, open the route on the map.
 */
public class RouteActivity extends DbActivity<DatabaseHelper> implements AdapterView.OnItemClickListener {

	private Route route;
	private Location fromLocation;
	private Location toLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_set_card);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle b = getIntent().getExtras();
		// All three extras are expected; none of them is checked for null.
		route = Route.fromJsonObject(b.getString("route"));
		fromLocation = Location.fromJsonObject(b.getString("fromLocation"));
		toLocation = Location.fromJsonObject(b.getString("toLocation"));

		// 24-hour times in the default locale and time zone: leaving at 8:05 and arriving at 9:40
		// gives the title "08:05 - 09:40".
		SimpleDateFormat time = new SimpleDateFormat("HH:mm");
		setTitle(time.format(route.departure.getTime()) + " - " + time.format(route.arrival.getTime()));

		// Inflated with no parent and inserted at index 0 of listContainer, so it sits above the
		// list and shifts no list position.
		View header = getLayoutInflater().inflate(R.layout.activity_routelist_header, null);
		((ViewGroup) findViewById(R.id.listContainer)).addView(header, 0);
		((TextView) header.findViewById(R.id.from)).setText(fromLocation.name);
		((TextView) header.findViewById(R.id.to)).setText(toLocation.name);

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new LegAdapter());
		list.setOnItemClickListener(this);

		trackEvent(TRACKER_CATEGORY_API, getClass().getSimpleName());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, R.id.menu_map, 0, getString(R.string.map)).setIcon(getResources().getDrawable(R.drawable.actionbar_map))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.menu_map:
				// Unlike a tap on a walk leg, no "routeCenter" is sent.
				Intent intent = new Intent(this, MapsActivity.class);
				intent.putExtra("route", route.toJson());
				startActivity(intent);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions start at 0 for the first leg because the header is not part of the list.
		RouteLeg leg = route.legs[position];
		if (leg.type.equals("walk")) {
			// A walk has no stops to list, so the map opens centred on where it starts.
			Intent intent = new Intent(this, MapsActivity.class);
			intent.putExtra("route", route.toJson());
			intent.putExtra("routeCenter", leg.shape[0].toJson());
			startActivity(intent);
		} else {
			// Every leg type other than "walk" gets the stops dialog, which receives that one leg
			// as JSON.
			RouteStopsFragment fragment = new RouteStopsFragment();
			Bundle args = new Bundle();
			args.putString("leg", leg.toJson());
			fragment.setArguments(args);
			fragment.show(getFragmentManager(), "stops");
		}
	}

	private class LegAdapter extends BaseAdapter {
		public LegAdapter() {
			super(RouteActivity.this);
		}

		@Override
		public int getCount() {
			return route.legs.length;
		}

		@Override
		public RouteLeg getItem(int position) {
			return route.legs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.activity_route_item, null);
			}
			RouteLeg leg = getItem(position);
			// A new formatter is made for each row, with the same pattern as the title.
			SimpleDateFormat time = new SimpleDateFormat("HH:mm");
			// The first leg starts at the searched place and the last one ends at it.
			String from = leg.from != null ? leg.from : fromLocation.name;
			// The origin name is used for any leg whose `from` is null, but the destination is
			// replaced by position alone: on a three-leg route, the row at position 2 always shows
			// the searched destination's name.
			String to = position == getCount() - 1 ? toLocation.name : leg.to;

			((ImageView) view.findViewById(R.id.image)).setImageResource(Util.getLegDrawable(leg.type));
			((TextView) view.findViewById(R.id.codeShort)).setText(leg.type.equals("walk") ? "" : leg.codeShort);
			((TextView) view.findViewById(R.id.departureTime)).setText(time.format(leg.departure.getTime()));
			((TextView) view.findViewById(R.id.arrivalTime)).setText(time.format(leg.arrival.getTime()));
			((TextView) view.findViewById(R.id.from)).setText(from);
			((TextView) view.findViewById(R.id.to)).setText(to);
			((TextView) view.findViewById(R.id.duration)).setText(Util.secondsToHoursAndMinutes(leg.duration));
			((TextView) view.findViewById(R.id.length)).setText(Util.metersToKm(leg.length));

			// The background is chosen from the row's position and set on every call, because
			// recycled views keep the previous one.
			setItemBackground(view, position);
			return view;
		}
	}
}
