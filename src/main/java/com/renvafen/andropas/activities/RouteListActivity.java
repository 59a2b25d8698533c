/*
 * Shows the routes found between two locations and lets the user shift the search time or open a
 * route. The starting intent supplies both locations as JSON, a map of search parameters and a
 * time in milliseconds. searchRoutes sends these to RoutesSearch with this activity as listener,
 * and the callbacks swap in a new adapter or an error text on the UI thread. The menu moves the
 * time by fifteen minutes and searches again. On recreation the locations and parameters come back
 * from the bundle, and the route list comes from the static field or from shared preferences.
 */
package com.renvafen.andropas.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvafen.andropas.Misc;
import com.renvafen.andropas.R;
import com.renvafen.andropas.api.Util;
import com.renvafen.andropas.pojo.Base;
import com.renvafen.andropas.pojo.Location;
import com.renvafen.andropas.pojo.Route;
import com.renvafen.andropas.pojo.RouteLeg;
import com.renvafen.andropas.queries.RoutesSearch;
import com.apollographql.apollo.ApolloQueryCall;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class RouteListActivity extends Activity implements RoutesSearch.OnRoutesSearchReadyListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Static, so the last results outlive a recreated activity while the process lives.
	 * onRestoreInstanceState reloads from preferences only when this list is empty.
	 */
	private static List<Route> routes = new ArrayList<Route>();

	private TextView text, from, to;
	private View loading;
	private ImageView refresh;
	private SharedPreferences prefs;
	private HashMap<String, String> params;
	private long time;
	private String routesString;
	private ListView routeList;
	private Location fromLocation, toLocation;
	
	/**
	 * Holds the running search call and is set back to null once results arrive.
	 */
	private static ApolloQueryCall routesSearch; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_set_card);

		text = (TextView) findViewById(R.id.text);
		loading = findViewById(R.id.loading);
		refresh = (ImageView) findViewById(R.id.icon);
		refresh.setImageDrawable(getResources().getDrawable(R.drawable.icon_refresh));
		// Tapping the state area, which holds the error text and refresh icon, runs the same
		// search again.
		findViewById(R.id.states).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						searchRoutes();
					}
				});
		routeList = (ListView) findViewById(R.id.list);
		routeList.setVerticalFadingEdgeEnabled(true);
		routeList.setDivider(null);
		// The gap between cards comes from the card bottom margin dimension, in pixels.
		routeList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.card_marginBottom));
		prefs = getSharedPreferences(Misc.PREFERENCES, Context.MODE_PRIVATE);
		routeList.setOnItemClickListener(this);
		routeList.setOnItemLongClickListener(this);
		// Create header view
		View headerView = getLayoutInflater().inflate(R.layout.activity_routelist_header, null);
		ViewGroup parent = (ViewGroup) findViewById(R.id.listContainer);
		parent.addView(headerView, 0);
		from = (TextView) headerView.findViewById(R.id.from);
		to = (TextView) headerView.findViewById(R.id.to);
		routeList.setHeaderDividersEnabled(true);
		// Intent extras are read and a search started only on first creation; after recreation
		// onRestoreInstanceState restores the fields instead, so no new search is run.
		if (savedInstanceState == null) {
			Bundle b = getIntent().getExtras();
			fromLocation = Location.fromJsonObject(b.getString("fromLocation"));
			toLocation = Location.fromJsonObject(b.getString("toLocation"));
			from.setText(fromLocation.name);
			to.setText(toLocation.name);
			params = (HashMap<String, String>) b.getSerializable("searchParams");
			time = b.getLong("time");
			searchRoutes();
			trackEvent(TRACKER_CATEGORY_API, getClass().getSimpleName());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// All three items are always shown in the action bar; their ids are the ones handled in
		// onOptionsItemSelected.
		MenuItem earlier = menu.add(0, R.id.menu_earlier, 0, getString(R.string.earlier));
		earlier.setIcon(getResources().getDrawable(R.drawable.actionbar_earlier)).setTitle(getString(R.string.earlier))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem refresh = menu.add(0, R.id.menu_refresh, 0, getString(R.string.refresh));
		refresh.setIcon(getResources().getDrawable(R.drawable.actionbar_refresh)).setTitle(getString(R.string.refresh))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem later = menu.add(0, R.id.menu_later, 0, getString(R.string.later));
		later.setIcon(getResources().getDrawable(R.drawable.actionbar_later)).setTitle(getString(R.string.later))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_earlier:
			// Fifteen minutes in milliseconds is 15 * 60 * 1000 = 900000, so each press moves the
			// search time back by that amount.
			time -= 15 * 60 * 1000;
			updateTime();
			return true;
		case R.id.menu_refresh:
			// Refresh resets the time to the current clock rather than repeating the last searched
			// time.
			time = Calendar.getInstance().getTimeInMillis();
			updateTime();
			return true;
		case R.id.menu_later:
			time += 15 * 60 * 1000;
			updateTime();
			return true;
		default:
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Formats time into the params map as a compact date and a four-digit clock time, for example
	 * 14:05 becomes "1405", then searches again.
	 */
	private void updateTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		SimpleDateFormat dateF = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat timeF = new SimpleDateFormat("HHmm");
		params.put("date", dateF.format(cal.getTime()));
		params.put("time", timeF.format(cal.getTime()));
		searchRoutes();
	}

	@Override
	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		// The bundle keeps the parameters, time and both locations. The route list is too large
		// for it, so it is written as JSON to shared preferences instead.
		out.putSerializable("params", params);
		out.putLong("time", time);
		out.putString("fromLocation", fromLocation.toJson());
		out.putString("toLocation", toLocation.toJson());
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("RouteListActivity.routes", Route.toJson(routes));
		// commit writes synchronously, so the routes are stored before the state save returns.
		ed.commit();
	}

	@Override
	protected void onRestoreInstanceState(Bundle in) {
		super.onRestoreInstanceState(in);
		params = (HashMap<String, String>) in.getSerializable("params");
		time = in.getLong("time");
		fromLocation = Location.fromJsonObject(in.getString("fromLocation"));
		toLocation = Location.fromJsonObject(in.getString("toLocation"));
		from.setText(fromLocation.name);
		to.setText(toLocation.name);
		routesString = prefs.getString("RouteListActivity.routes", null);

		// A non-empty static list is kept as it is; the stored JSON is used only when the process
		// has lost it.
		if (routes.size() < 1 && routesString != null) {
			routes = Route.fromJsonArray(routesString);
		}
		RouteAdapter adapter = new RouteAdapter(routes);
		routeList.setAdapter(adapter);
	}

	/**
	 * Switches to the loading view first, then starts the query. Each location uses its parsed
	 * coord when present and otherwise parses its coords string. The search counts as an arrival
	 * search only when timetype is exactly "arrival".
	 */
	private void searchRoutes() {
		showLoading();
		routesSearch = RoutesSearch.search(
				(fromLocation.coord != null) ? fromLocation.coord : Base.stringToCoord(fromLocation.coords),
				(toLocation.coord != null) ? toLocation.coord : Base.stringToCoord(toLocation.coords),
				params.get("timetype").equals("arrival"), time, params.get("transport_types"),
				params.get("walk_speed"), params.get("optimize"), this, "routes");
	}

	@Override
	public void onRoutesSearchReady(final List<Route> saneRoutes, String queryId) {
		// Views may only be changed on the UI thread, so the result handling is posted there.
		RouteListActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Updates the shared list that clicks index into, and gives the new adapter the
				// same list.
				routes = saneRoutes;
				routesSearch = null;
				showList();
				RouteAdapter adapter = new RouteAdapter(saneRoutes);
				routeList.setAdapter(adapter);
			}
		});

	}

	@Override
	public void onSearchError(Exception error, String queryId) {
		RouteListActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On failure the list is hidden and the error text is shown together with the
				// refresh icon, which re-runs the search when tapped.
				showText(getString(R.string.error_searching));
			}
		});

	}

	/**
	 * The three show methods keep the loading indicator, the list and the text with its refresh
	 * icon mutually exclusive, with exactly one state visible at a time.
	 */
	private void showLoading() {
		routeList.setVisibility(View.GONE);
		text.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}

	private void showList() {
		loading.setVisibility(View.GONE);
		text.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);
		routeList.setVisibility(View.VISIBLE);
	}

	private void showText(String string) {
		loading.setVisibility(View.GONE);
		routeList.setVisibility(View.GONE);
		text.setText(string);
		text.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The chosen route and both locations are passed as JSON strings, matching how this
		// activity receives and saves them.
		Intent i = new Intent(getApplicationContext(), RouteActivity.class);
		Bundle b = new Bundle();
		b.putString("route", routes.get(position).toJson());
		b.putString("fromLocation", fromLocation.toJson());
		b.putString("toLocation", toLocation.toJson());
		i.putExtras(b);
		startActivity(i);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The header sits above the list, not in it, so positions map straight to routes.
		Intent intent = new Intent(this, MapsActivity.class);
		intent.putExtra("route", routes.get(position).toJson());
		startActivity(intent);

		return true;
	}

	/**
	 * Adapts a fixed list of routes to card rows. Each item id is simply its position.
	 */
	private class RouteAdapter extends BaseAdapter {

		private List<Route> routes;
		private LayoutInflater inflater;

		public RouteAdapter(List<Route> routes) {
			this.routes = routes;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return routes.size();
		}

		@Override
		public Object getItem(int position) {
			return routes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Route r = (Route) getItem(position);
			// Rows are recycled, so every field below is set on every call and nothing from an
			// earlier route is left behind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_routelist_item, null);
			}
			TextView departureTime = (TextView) convertView.findViewById(R.id.departureTime);
			TextView lineDepartureTime = (TextView) convertView.findViewById(R.id.lineDepartureTime);
			TextView duration = (TextView) convertView.findViewById(R.id.duration);
			TextView walkLength = (TextView) convertView.findViewById(R.id.walkLength);
			TextView arrivalTime = (TextView) convertView.findViewById(R.id.arrivalTime);
			TextView lineArrivalTime = (TextView) convertView.findViewById(R.id.lineArrivalTime);
			SimpleDateFormat time = new SimpleDateFormat("HH:mm");
			departureTime.setText(time.format(r.departure.getTime()));
			// The times of the first and last line legs are shown in parentheses only when the
			// route has such legs; a recycled row's old times are cleared otherwise.
			if(r.firstLineLeg != null) {
				lineDepartureTime.setText("(" + time.format(r.firstLineLeg.departure.getTime()) + ")");				
			} else {
				lineDepartureTime.setText("");
			}
			arrivalTime.setText(time.format(r.arrival.getTime()));
			if(r.lastLineLeg != null) {
				lineArrivalTime.setText("(" + time.format(r.lastLineLeg.arrival.getTime()) + ")");				
			} else {
				lineArrivalTime.setText("");
			}
			// duration is in seconds and walkLength in meters, and Util turns them into display
			// strings.
			duration.setText(Util.secondsToHoursAndMinutes(r.duration.doubleValue()));
			walkLength.setText(Util.metersToKm(r.walkLength.doubleValue()));
			LinearLayout legs = (LinearLayout) convertView.findViewById(R.id.legs);
			// A recycled row still has its previous route's leg views, so they are cleared before
			// adding one view per leg.
			legs.removeAllViews();
			for (RouteLeg leg : r.legs) {
				RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.activity_route_list_item_leg, null);
				// Walk legs show only their icon; other legs also show their short code.
				String codeShort = (leg.type.equals("walk")) ? "" : leg.codeShort;
				((TextView) view.findViewById(R.id.text)).setText(codeShort);
				((ImageView) view.findViewById(R.id.image)).setImageResource(Util.getLegDrawable(leg.type));
				legs.addView(view);
			}
			return convertView;
		}
	}

}
