/*
 * Shows one line that is either fetched with LineSearch or restored from the saved JSON, so a
 * recreated screen is redrawn without a second request. At most one search handle is kept, in a
 * static field that both callbacks clear; onStop uses it to cancel a pending call. The callbacks
 * switch to the UI thread before touching views. Three view states alternate: a spinner while
 * searching, an error text with a retry icon, and the stop list. The menu items and stop taps all
 * read the `line` field set by showLine.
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
import com.renvafen.andropas.fragments.FavoriteFragment;
import com.renvafen.andropas.pojo.Line;
import com.renvafen.andropas.pojo.LineStop;
import com.renvafen.andropas.queries.LineSearch;
import com.apollographql.apollo.ApolloQueryCall;

/**
 * Screen for one line, looked up by the "id" extra (its gtfsId): the line's code and name as title
 * and its stops in order. A stop opens its own screen; the menu draws the line on the map or saves
 * it as a favourite.
 */
public class LineActivity extends DbActivity<DatabaseHelper> implements LineSearch.OnLineSearchReadyListener, AdapterView.OnItemClickListener {

	private ListView list;
	private TextView text;
	private View loading;
	private ImageView refresh;

	/**
	 * Read from the intent in onCreate before either branch runs, so findLine and each retry
	 * search for the same line.
	 */
	private String id;
	private Line line;

	/**
	 * Static, so one field is shared by every LineActivity instance rather than held per screen;
	 * it is non-null only between findLine and the callback that answers it.
	 */
	private static ApolloQueryCall search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_set_card);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		list = (ListView) findViewById(R.id.list);
		text = (TextView) findViewById(R.id.text);
		loading = findViewById(R.id.loading);
		refresh = (ImageView) findViewById(R.id.icon);
		refresh.setImageDrawable(getResources().getDrawable(R.drawable.icon_refresh));
		// The whole states area acts as the retry button shown after an error, running the same
		// search again.
		findViewById(R.id.states).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findLine();
			}
		});
		list.setOnItemClickListener(this);

		id = getIntent().getStringExtra("id");
		// A line saved by onSaveInstanceState is shown directly, which skips both the network call
		// and the tracking event below.
		if (savedInstanceState != null && savedInstanceState.getString("line") != null) {
			showLine(Line.fromJsonObject(savedInstanceState.getString("line")));
		} else {
			findLine();
			trackEvent(TRACKER_CATEGORY_API, getClass().getSimpleName());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// While a search is still running or has failed, nothing is saved, so the recreated screen
		// searches again.
		if (line != null) {
			outState.putString("line", line.toJson());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// After a finished or failed search the field is already null, so only a pending call is
		// cancelled.
		if (search != null) {
			search.cancel();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, R.id.menu_map, 0, getString(R.string.map)).setIcon(getResources().getDrawable(R.drawable.actionbar_map))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, R.id.menu_favorite, 1, getString(R.string.favorite)).setIcon(getResources().getDrawable(R.drawable.actionbar_favorite))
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
				// Until the first search has ended `line` is null and the item does nothing, yet
				// it still reports the tap as handled.
				if (line != null) {
					Intent intent = new Intent(this, MapsActivity.class);
					intent.putExtra("line", line.toJson());
					startActivity(intent);
				}
				return true;
			case R.id.menu_favorite:
				if (line != null) {
					FavoriteFragment fragment = new FavoriteFragment();
					Bundle bundle = new Bundle();
					bundle.putString("line", line.toJson());
					fragment.setArguments(bundle);
					fragment.show(getFragmentManager(), "favorite");
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void findLine() {
		// Only the spinner stays visible; onSearchError later brings back the error text and the
		// retry icon.
		loading.setVisibility(View.VISIBLE);
		text.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);
		list.setVisibility(View.GONE);
		search = LineSearch.search(id, this);
	}

	@Override
	public void onLineSearchReady(final Line line) {
		// Views may only be changed on the UI thread, so the result is posted there before the
		// search handle is cleared and the list is built.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				search = null;
				showLine(line);
			}
		});
	}

	@Override
	public void onSearchError(Exception e, String tag) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				search = null;
				loading.setVisibility(View.GONE);
				text.setText(getString(R.string.error_searching));
				text.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.VISIBLE);
			}
		});
	}

	private void showLine(Line line) {
		this.line = line;
		// The title joins the short code and the name with a space: codeShort "55" and name
		// "Centre - Harbour" give "55 Centre - Harbour".
		setTitle(line.codeShort + " " + line.name);
		loading.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
		// The adapter reads the activity's `line` field, so it must be created after that field is
		// assigned above.
		list.setAdapter(new LineStopAdapter());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, StopActivity.class);
		// Rows map one to one onto `line.stops`, so the list position is the index into that
		// array.
		intent.putExtra("id", line.stops[position].gtfsId);
		startActivity(intent);
	}

	private class LineStopAdapter extends BaseAdapter {
		public LineStopAdapter() {
			super(LineActivity.this);
		}

		@Override
		public int getCount() {
			return line.stops.length;
		}

		@Override
		public LineStop getItem(int position) {
			return line.stops[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// A view passed in for recycling is reused, so every field is set again below.
				view = getLayoutInflater().inflate(R.layout.item_line_stop, null);
			}
			// The number is 1-based: `position + 1` is added as an int before "." is appended, so
			// position 0 shows "1."; the time is blanked so a recycled row never keeps old text.
			LineStop stop = getItem(position);
			((TextView) view.findViewById(R.id.number)).setText(position + 1 + ".");
			((TextView) view.findViewById(R.id.name)).setText(stop.name);
			((TextView) view.findViewById(R.id.time)).setText("");
			return view;
		}
	}
}
