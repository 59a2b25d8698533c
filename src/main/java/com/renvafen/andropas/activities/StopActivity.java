/*
 * Shows one stop's departures and lines in two tabs, reloading them whenever the search time
 * changes. The stop id comes from the launching intent, and the search time starts as now; the
 * date and time pickers change it through EventBus, and refresh sets it back to now. Each change
 * runs findStop, which shows the spinner and starts a StopSearch. The search's callback swaps in
 * the new Stop on the UI thread and hands it to both tab fragments. The static search call is
 * cancelled in onStop and started again in onResume; id, time and the stop's JSON are saved and
 * restored across recreation.
 */
package com.renvafen.andropas.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.andropas.DatabaseHelper;
import com.renvafen.andropas.EventBus;
import com.renvafen.andropas.R;
import com.renvafen.andropas.fragments.DatePicker;
import com.renvafen.andropas.fragments.FavoriteFragment;
import com.renvafen.andropas.fragments.StopDeparturesFragment;
import com.renvafen.andropas.fragments.StopLinesFragment;
import com.renvafen.andropas.pojo.Stop;
import com.renvafen.andropas.queries.StopSearch;
import com.apollographql.apollo.ApolloQueryCall;
import com.doomonafireball.betterpickers.timepicker.TimePickerDialogFragment;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Calendar;

public class StopActivity extends DbActivity<DatabaseHelper> implements StopSearch.OnStopSearchReadyListener {

	private View loading;
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private TabPageIndicator indicator;
	/**
	 * Tab titles in getItem's order: departures at 0, lines at 1; its length is also the pager's
	 * page count.
	 */
	private String[] tabTexts;
	private TextView text;
	private ImageView refresh;

	private String id;
	/**
	 * Null until the first search result or restore; favorite, date and time do nothing while it
	 * is null.
	 */
	private Stop stop;
	/**
	 * The moment the search is made for; setDate and setTime change it in place.
	 */
	private Calendar time;

	/**
	 * Static, so a search started by one instance is shared by the class; onStop cancels whatever
	 * call is held here, onResume starts a cancelled one again, and a finished search sets it back
	 * to null.
	 */
	private static ApolloQueryCall search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tabs);

		// Has to be set before the adapter is attached, because getCount reads its length.
		tabTexts = new String[] { getString(R.string.departures).toUpperCase(), getString(R.string.lines).toUpperCase() };

		loading = findViewById(R.id.loading);
		text = (TextView) findViewById(R.id.text);

		refresh = (ImageView) findViewById(R.id.icon);
		refresh.setImageDrawable(getResources().getDrawable(R.drawable.icon_refresh));
		// Tapping the area with the error text and icon searches again from the current time.
		findViewById(R.id.states).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		pagerAdapter = new PagerAdapter(getFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);

		// After recreation, onRestoreInstanceState fills id, time and stop instead.
		if (savedInstanceState == null) {
			id = getIntent().getStringExtra("id");
			time = Calendar.getInstance();

			findStop(time);

			trackEvent(TRACKER_CATEGORY_API, getClass().getSimpleName());
		}
	}

	private void showLoading() {
		text.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);
		// The pager stays hidden until onStopSearchReady shows it; hideLoading only brings back
		// the indicator.
		indicator.setVisibility(View.INVISIBLE);
		viewPager.setVisibility(View.INVISIBLE);
		loading.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		indicator.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}

	private void showText(String s) {
		indicator.setVisibility(View.INVISIBLE);
		text.setText(s);
		text.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, R.id.menu_favorite, 0, getString(R.string.favorite)).setIcon(getResources().getDrawable(R.drawable.actionbar_favorite)).setTitle(getString(R.string.favorite)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, R.id.menu_date, 0, getString(R.string.date)).setIcon(getResources().getDrawable(R.drawable.actionbar_date)).setTitle(getString(R.string.date)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, R.id.menu_time, 0, getString(R.string.time)).setIcon(getResources().getDrawable(R.drawable.actionbar_time)).setTitle(getString(R.string.time)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, R.id.menu_refresh, 0, getString(R.string.refresh)).setIcon(getResources().getDrawable(R.drawable.actionbar_refresh)).setTitle(getString(R.string.refresh)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_favorite:
				favorite();
				return true;
			case R.id.menu_date:
				date();
				return true;
			case R.id.menu_time:
				time();
				return true;
			case R.id.menu_refresh:
				refresh();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Calendar is Serializable, so the chosen date and time survive recreation.
		outState.putSerializable("time", time);
		outState.putString("id", id);

		if (stop != null) {
			// Stored as JSON and read back with Stop.fromJsonObject in onRestoreInstanceState.
			outState.putString("stop", stop.toJson());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Registered only while started, so busEvent gets picker results only between onStart and
		// onStop.
		EventBus.getBus().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A search that onStop cancelled starts again.
		if (search != null && search.isCanceled()) {
			// Repeats the search with the kept time, not the current time.
			findStop(time);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Cancelling here keeps a stopped activity from getting a result it can no longer show;
		// onResume searches again.
		if (search != null) {
			search.cancel();
		}

		EventBus.getBus().unregister(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		time = (Calendar) savedInstanceState.getSerializable("time");
		id = savedInstanceState.getString("id");

		String stopJson = savedInstanceState.getString("stop");

		// With no stop saved, refresh searches again from the current time, dropping the saved
		// time.
		if (stopJson != null) {
			stop = Stop.fromJsonObject(stopJson);
			setTitle();
		} else {
			refresh();
		}
	}

	public void date() {
		if (stop != null) {
			// Calendar.MONTH is zero-based and is passed on unchanged.
			DatePicker.newInstance(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "datePicker");
		}
	}

	public void time() {
		if (stop != null) {
			TimePickerDialogFragment.newInstance(0, R.style.BetterPickersDialogFragment_Light).show(getFragmentManager(), "timePicker");
		}
	}

	@Subscribe
	public void busEvent(Bundle event) {
		// The bundle must carry an EVENT string; any name other than DATE or TIME is ignored.
		if (event.getString(EventBus.EVENT).equals(EventBus.DATE)) {
			setDate((Calendar) event.getSerializable(EventBus.DATA));
		} else if (event.getString(EventBus.EVENT).equals(EventBus.TIME)) {
			setTime((Calendar) event.getSerializable(EventBus.DATA));
		}
	}

	/**
	 * Copies only the day, keeping hour and minute: at 14:30, picking another day searches from
	 * 14:30 on that day.
	 */
	public void setDate(Calendar cal) {
		time.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		time.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		time.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));

		findStop(time);
	}

	/**
	 * Copies hour and minute only; seconds and milliseconds keep their old values.
	 */
	public void setTime(Calendar calendar) {
		time.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
		time.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));

		findStop(time);
	}

	public void favorite() {
		if (stop != null) {
			FavoriteFragment fragment = new FavoriteFragment();

			Bundle bundle = new Bundle();
			bundle.putSerializable("stop", stop.toJson());
			fragment.setArguments(bundle);

			fragment.show(getFragmentManager(), "favorite");
		}
	}

	public void refresh() {
		// Drops any picked date and time.
		time = Calendar.getInstance();
		findStop(time);
	}

	private void findStop(Calendar time) {
		showLoading();
		// Whole seconds by integer division: 90500 ms gives 90. The call is kept so onStop can
		// cancel it.
		search = StopSearch.search(id, time.getTimeInMillis() / 1000, this);
	}

	@Override
	public void onStopSearchReady(final Stop stop) {
		// Views may only be changed on the UI thread, so the work is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				// Cleared so that onResume does not search again after a finished result.
				search = null;
				StopActivity.this.stop = stop;

				indicator.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.VISIBLE);

				StopActivity.this.setTitle();

				((StopDeparturesFragment) findFragmentByPosition(0)).setStop(stop);
				((StopLinesFragment) findFragmentByPosition(1)).setStop(stop);
			}
		});
	}

	/**
	 * instantiateItem returns the fragment the adapter already holds at that position, or creates
	 * it. This keeps the tab order of getItem: 0 for departures, 1 for lines. finishUpdate adds a
	 * fragment made here, when the stop comes before the pager's first layout.
	 */
	private Fragment findFragmentByPosition(int pos) {
		Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, pos);
		pagerAdapter.finishUpdate(viewPager);
		return fragment;
	}

	@Override
	public void onSearchError(Exception e, String tag) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				showText(getString(R.string.error_searching));
			}
		});
	}

	private void setTitle() {
		// For example, name "Central" and codeShort "H1" give the title "Central, H1".
		setTitle(stop.name + ", " + stop.codeShort);
	}

	/**
	 * getItem is only asked for positions the fragment manager doesn't hold yet; any position past
	 * 1 gives null.
	 */
	private class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return new StopDeparturesFragment();
				case 1:
					return new StopLinesFragment();
			}

			return null;
		}

		@Override
		public int getCount() {
			return tabTexts.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTexts[position];
		}
	}
}
