/*
 * Drives a route search form: the user picks two locations, a date and time, departure or arrival,
 * vehicle types or cycling, and a route preference, then searches. A transit search saves plain
 * locations to history and opens the route list with an options map. A cycling search runs an
 * asynchronous CyclingSearch and opens the map with its result. When either end is the device
 * location, the search first gets a fix through the Play Services location client and resumes from
 * onLocationChanged. The fields calendar, isNow, isToday, locating and lastOpen are shared by the
 * lifecycle methods, pickers, event bus handler and search path, and are saved with the instance
 * state.
 */
package com.renvafen.andropas.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvafen.andropas.Application;
import com.renvafen.andropas.EventBus;
import com.renvafen.andropas.Misc;
import com.renvafen.andropas.R;
import com.renvafen.andropas.activities.Activity;
import com.renvafen.andropas.activities.DbActivity;
import com.renvafen.andropas.activities.MapsActivity;
import com.renvafen.andropas.activities.RouteListActivity;
import com.renvafen.andropas.activities.SearchActivity;
import com.renvafen.andropas.api.CyclingSearch;
import com.renvafen.andropas.api.LocationSearch;
import com.renvafen.andropas.dao.LocationWrapper;
import com.renvafen.andropas.pojo.Coord;
import com.renvafen.andropas.pojo.Cycling;
import com.renvafen.andropas.pojo.Location;
import com.doomonafireball.betterpickers.timepicker.TimePickerDialogFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, cycling-result, location and Play Services callback target, so one object
 * receives every asynchronous reply and must detach itself in onStop.
 */
public class RouteSearchFragment extends Fragment implements View.OnClickListener, CyclingSearch.OnCyclingSearchReadyListener, LocationListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	private SharedPreferences prefs;

	private TextView from;
	private TextView to;
	private TextView date;
	private TextView time;
	private RadioButton departure;
	private RadioButton arrival;
	private ToggleButton bus;
	private ToggleButton tram;
	private ToggleButton metro;
	private ToggleButton train;
	private ToggleButton cycling;

	private View more;
	private TextView moreText;
	private ImageView moreImage;
	private LinearLayout extra;
	private ScrollView scroll;

	/**
	 * Keys match the stored route-type preference values; reset and getSearchOptions look buttons
	 * up by these keys.
	 */
	private HashMap<String, RadioButton> typeButtons = new HashMap<String, RadioButton>();

	private Location fromLocation;
	private Location toLocation;
	private Button now;
	private Calendar calendar;
	/**
	 * True while the time label reads "now"; getSearchOptions then replaces the stored hour and
	 * minute with the current ones at search time.
	 */
	private boolean isNow = true;
	private boolean isToday = true;
	/**
	 * Zero means no pending fix; 1 means a search is waiting for a location; onStart replaces any
	 * non-zero value with the current time so onConnected can resume the search.
	 */
	private long locating = 0;

	/**
	 * Time of the last stop or state save; onStart compares it with the clock to decide between a
	 * full reset, a refresh to now, or keeping the chosen time.
	 */
	private long lastOpen;

	/**
	 * Fix accuracy in metres; a fix is used only when its reported accuracy is strictly below
	 * this.
	 */
	private static final int LOCATION_MINIMUM_ACCURACY = 200;
	/**
	 * Milliseconds, so a cached fix older than two minutes is not reused.
	 */
	private static final int LOCATION_MAX_AGE = 120000;

	/**
	 * Gives up on locating after 40 seconds; it is cancelled whenever updates stop.
	 */
	private Timer locationingTimer;

	/**
	 * Static so a running search outlives a recreated fragment; onStart reattaches the new
	 * instance as listener and onStop detaches it.
	 */
	private static LocationSearch fromSearch;
	private static LocationSearch toSearch;
	private static CyclingSearch cyclingSearch;

	private ProgressDialog loading;

	/**
	 * Shared by the location search screen and the map picker; both results carry "location" and
	 * "target" extras, so one branch handles them.
	 */
	private static final int REQUEST_LOCATION = 0;

	private LocationClient locationClient;
	private LocationRequest locationRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// One progress dialog is reused for both locating and cycling searches; cancelling it
		// cancels whichever is running.
		loading = new ProgressDialog(getActivity());
		loading.setMessage(getString(R.string.loading));
		loading.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		loading.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				onLoadingCancelled();
			}
		});
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Adds reset and swap as always-visible action items, ordered 1 and 2.
		MenuItem reset = menu.add(Menu.NONE, R.id.menu_reset, 1, getString(R.string.reset));
		reset.setIcon(getResources().getDrawable(R.drawable.actionbar_reset));
		reset.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem swap = menu.add(Menu.NONE, R.id.menu_swap, 2, getString(R.string.swap));
		swap.setIcon(getResources().getDrawable(R.drawable.actionbar_swap));
		swap.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.menu_reset:
			reset();
			return true;

		case R.id.menu_swap:
			swap();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Preferences must be loaded before reset runs below, because reset reads the route time
		// and route type from them.
		prefs = getActivity().getSharedPreferences(Misc.PREFERENCES, Context.MODE_PRIVATE);

		View v = inflater.inflate(R.layout.fragment_routesearch, null, false);

		scroll = (ScrollView)v.findViewById(R.id.scroll);

		from = (TextView)v.findViewById(R.id.from);
		to = (TextView)v.findViewById(R.id.to);
		more = v.findViewById(R.id.more);

		// Opening the search screen on ACTION_DOWN and returning true consumes the touch, so the
		// field itself never handles it.
		from.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					searchLocation("from");
					return true;
				}
				return false;
			}
		});
		to.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					searchLocation("to");
					return true;
				}
				return false;
			}
		});
		v.findViewById(R.id.favoriteFrom).setOnClickListener(this);
		v.findViewById(R.id.favoriteTo).setOnClickListener(this);
		v.findViewById(R.id.moreFrom).setOnClickListener(this);
		v.findViewById(R.id.moreTo).setOnClickListener(this);

		departure = (RadioButton)v.findViewById(R.id.departure);
		arrival = (RadioButton)v.findViewById(R.id.arrival);
		date = (TextView)v.findViewById(R.id.date);
		time = (TextView)v.findViewById(R.id.time);
		now = (Button)v.findViewById(R.id.now);
		more.setOnClickListener(this);
		// The toggle is hidden here; nothing in this class makes it visible again.
		more.setVisibility(View.GONE);
		moreText = (TextView)v.findViewById(R.id.moreText);
		moreImage = (ImageView)v.findViewById(R.id.moreImage);

		v.findViewById(R.id.search).setOnClickListener(this);

		bus = (ToggleButton)v.findViewById(R.id.bus);
		tram = (ToggleButton)v.findViewById(R.id.tram);
		metro = (ToggleButton)v.findViewById(R.id.metro);
		train = (ToggleButton)v.findViewById(R.id.train);
		cycling = (ToggleButton)v.findViewById(R.id.cycling);

		extra = (LinearLayout)v.findViewById(R.id.extra);
		typeButtons.put("default", (RadioButton)v.findViewById(R.id.typeDefault));
		typeButtons.put("fastest", (RadioButton)v.findViewById(R.id.typeFastest));
		typeButtons.put("least_walking", (RadioButton)v.findViewById(R.id.typeLeastWalking));
		typeButtons.put("least_transfers", (RadioButton)v.findViewById(R.id.typeLeastTransfers));

		v.findViewById(R.id.dateWrapper).setOnClickListener(this);
		v.findViewById(R.id.timeWrapper).setOnClickListener(this);
		now.setOnClickListener(this);
		departure.setOnClickListener(this);
		arrival.setOnClickListener(this);
		bus.setOnClickListener(this);
		tram.setOnClickListener(this);
		metro.setOnClickListener(this);
		train.setOnClickListener(this);
		cycling.setOnClickListener(this);
		extra.setOnClickListener(this);

		// High accuracy is requested because fixes worse than LOCATION_MINIMUM_ACCURACY are
		// ignored.
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		// Connected in onStart and disconnected in onStop; getLastLocation and
		// startPeriodicUpdates do nothing until it is connected.
		locationClient = new LocationClient(getActivity(), this, this);

		if(savedInstanceState == null) {
			// The calendar has to exist before reset, because setTodayNow inside it writes into
			// this object.
			calendar = Calendar.getInstance();

			// Stamping now keeps the onStart that follows from resetting the form a second time.
			lastOpen = Calendar.getInstance().getTimeInMillis();
			reset();

			if(getArguments() != null) {
				String location = getArguments().getString("location");
				String target = getArguments().getString("target");

				// Arguments with a location and a target pre-fill one side after the defaults have
				// been applied.
				if(location != null && target != null) {
					setLocation(Location.fromJsonObject(location), target);
				}
			}
		}
		else {
			// the extra options were expanded before the state was saved
			if(savedInstanceState.getInt("extra") == View.VISIBLE) {
				more();
			}
			// Only the values are restored here; onStart redraws the date and time labels from
			// them.
			calendar = (Calendar)savedInstanceState.getSerializable("calendar");
			lastOpen = savedInstanceState.getLong("lastOpen");
			isNow = savedInstanceState.getBoolean("isNow");
			isToday = savedInstanceState.getBoolean("isToday");
			locating = savedInstanceState.getLong("locating");

			String from = savedInstanceState.getString("fromLocation");
			if(from != null) {
				setFromLocation(Location.fromJsonObject(from));
			}
			String to = savedInstanceState.getString("toLocation");
			if(to != null) {
				setToLocation(Location.fromJsonObject(to));
			}
		}

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers return another result code and leave the form unchanged.
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			case REQUEST_LOCATION:
				setLocation(Location.fromJsonObject(data.getStringExtra("location")), data.getStringExtra("target"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bus:
		case R.id.tram:
		case R.id.metro:
		case R.id.train:
			// All four transit toggles share one handler, which dims the toggle and switches
			// cycling off.
			vehicle(v);
			break;

		case R.id.departure: departure(); break;
		case R.id.arrival: arrival(); break;
		case R.id.now: setTodayNow(); break;
		case R.id.search: search(); break;
		case R.id.more: more(); break;
		case R.id.cycling: cycling(); break;
		case R.id.moreFrom: moreLocation(v, "from"); break;
		case R.id.moreTo: moreLocation(v, "to"); break;
		case R.id.favoriteFrom: favorite("from"); break;
		case R.id.favoriteTo: favorite("to"); break;
		case R.id.timeWrapper: time(); break;
		case R.id.dateWrapper: date(); break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("calendar", calendar);
		// The visibility of the extra options is stored so onCreateView can expand them again
		// after recreation.
		outState.putInt("extra", extra.getVisibility());
		outState.putBoolean("isNow", isNow);
		outState.putBoolean("isToday", isToday);
		outState.putLong("locating", locating);

		// Stamped at save time, so a restored instance measures the user's absence from this
		// moment.
		lastOpen = Calendar.getInstance().getTimeInMillis();
		outState.putLong("lastOpen", lastOpen);

		if(fromLocation != null) {
			outState.putString("fromLocation", fromLocation.toJson());
		}
		if(toLocation != null) {
			outState.putString("toLocation", toLocation.toJson());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		// The bus and the search listeners are detached so results that arrive while stopped do
		// not touch this fragment's views.
		EventBus.getBus().unregister(this);
		lastOpen = Calendar.getInstance().getTimeInMillis();

		if(fromSearch != null) {
			fromSearch.unsetListener();
		}
		if(toSearch != null) {
			toSearch.unsetListener();
		}
		if(cyclingSearch != null) {
			cyclingSearch.unsetListener();
		}
		if(locationingTimer != null) {
			locationingTimer.cancel();
		}

		dismissLoading();
		// Updates are stopped before the client disconnects, because stopPeriodicUpdates removes
		// them only while the client is connected.
		stopPeriodicUpdates();

		locationClient.disconnect();

		super.onStop();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getBus().register(this);

		long now = Calendar.getInstance().getTimeInMillis();

		// A long absence resets the whole form; a medium one keeps locations and options but moves
		// the time back to now.
		if(now - lastOpen > 43200000) {
			// 12h
			reset();
		}
		else if(now - lastOpen > 600000) {
			// 10min
			setTodayNow();
		}
		else {
			// A label that reads "today" or "now" is re-derived from the clock. For example, left
			// showing "now" at 23:58 and resumed five minutes later, the date moves to the new day
			// and the time to 00:03. A fixed value is redrawn from the calendar itself.
			if(isToday) {
				setDate(Calendar.getInstance());
			}
			else {
				setCalendar(calendar);
			}

			if(isNow) {
				setTime(Calendar.getInstance());
			}
			else {
				setCalendar(calendar);
			}
		}

		if(fromSearch != null) {
			fromSearch.setListener(this);
		}
		if(toSearch != null) {
			toSearch.setListener(this);
		}
		if(cyclingSearch != null) {
			cyclingSearch.setListener(this);
		}

		// A pending search is stamped with the current time; onConnected resumes it only if the
		// connection completes within 500 ms of this point.
		if(locating != 0) {
			locating = Calendar.getInstance().getTimeInMillis();
		}

		locationClient.connect();
	}

	private void reset() {
		// Any stored value other than "departure" selects arrival.
		boolean isDeparture = prefs.getString(getString(R.string.pref_routeTime_key), getString(R.string.pref_routeTime_default)).equals("departure");

		departure.setChecked(isDeparture);
		arrival.setChecked(!isDeparture);
		setTodayNow();
		setDefaultLocations();

		bus.setChecked(true);
		tram.setChecked(true);
		metro.setChecked(true);
		train.setChecked(true);
		cycling.setChecked(false);
		// Turning cycling off also brings the transit modes back to full opacity.
		cycling();

		// The stored type is used only when it is one of the allowed values and has a button;
		// otherwise "default" is checked. For example, "least_walking" checks typeLeastWalking.
		String type = prefs.getString(getString(R.string.pref_routeType_key), getString(R.string.pref_routeType_default));
		boolean selected = false;
		for(String t : getResources().getStringArray(R.array.pref_routeType_values)) {
			if(type.equals(t)) {
				if(typeButtons.get(type) != null) {
					typeButtons.get(type).setChecked(true);
					selected = true;
				}
			}
		}
		if(!selected) {
			typeButtons.get("default").setChecked(true);
		}
	}

	private void setDefaultLocations() {
		setFromLocation(getDefaultLocation("from"));
		setToLocation(getDefaultLocation("to"));
	}

	private Location getDefaultLocation(String t) {
		Location l = null;
		try {
			// Default locations are stored with the default from type for "from" and the default
			// to type for "to". Only the first match is used.
			l = LocationWrapper.getLocation(((DbActivity)getActivity()).getHelper().getLocationDao().queryBuilder().where().eq("type", t.equals("from") ? LocationWrapper.TYPE_DEFAULT_FROM : LocationWrapper.TYPE_DEFAULT_TO).queryForFirst());
		} catch (SQLException e) {
			Log.e(Application.TAG, Log.getStackTraceString(e));
		}

		// A missing default for "from" falls back to the device location; a missing default for
		// "to" stays null and leaves that field blank.
		if(t.equals("from") && l == null) {
			l = new Location();
			l.myLocation = true;
		}

		return l;
	}

	private void favorite(String type) {
		FavoritesSelectFragment f = FavoritesSelectFragment.newInstance();

		Bundle args = new Bundle();
		// The target tells the favorites picker which side of the form its selection fills.
		args.putString("target", type);
		f.setArguments(args);

		f.show(getFragmentManager(), "favorites");
	}

	private void moreLocation(View v, final String t) {
		// Item ids 0 to 4 equal their positions, so getItem(index) below disables the matching
		// action.
		PopupMenu menu = new PopupMenu(getActivity().getActionBar().getThemedContext(), v);
		menu.getMenu().add(Menu.NONE, 0, 0, getString(R.string.my_location));
		menu.getMenu().add(Menu.NONE, 1, 0, getString(R.string.select_from_map));
		menu.getMenu().add(Menu.NONE, 2, 0, getString(R.string.add_to_favorites));
		menu.getMenu().add(Menu.NONE, 3, 0, getString(R.string.set_as_default));
		menu.getMenu().add(Menu.NONE, 4, 0, getString(R.string.clear_default));

		final Location current = t.equals("from") ? fromLocation : toLocation;

		// "My location" is disabled when already chosen, "add to favorites" needs a real place,
		// and "set as default" needs any location.
		if(current != null && current.myLocation) {
			menu.getMenu().getItem(0).setEnabled(false);
		}
		if(current == null || current.myLocation) {
			menu.getMenu().getItem(2).setEnabled(false);
		}
		if(current == null) {
			menu.getMenu().getItem(3).setEnabled(false);
		}

		int id = 0;
		Location l = null;
		try {
			// The stored default is looked up now so "clear default" knows which row to delete and
			// is disabled when there is none.
			l = LocationWrapper.getLocation(((DbActivity)getActivity()).getHelper().getLocationDao().queryBuilder().where().eq("type", t.equals("from") ? LocationWrapper.TYPE_DEFAULT_FROM : LocationWrapper.TYPE_DEFAULT_TO).queryForFirst());
		} catch (SQLException e) {
			Log.e(Application.TAG, Log.getStackTraceString(e));
		}
		id = l == null ? 0 : l.id;

		if(l == null) {
			menu.getMenu().getItem(4).setEnabled(false);
		}

		// Both values are captured when the menu opens, so later changes to the form do not affect
		// the chosen action.
		final Location selected = current;
		final int defaultLocationId = id;

		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// stored type of the default location for this target
				int type = t.equals("from") ? LocationWrapper.TYPE_DEFAULT_FROM : LocationWrapper.TYPE_DEFAULT_TO;

				switch(item.getItemId()) {
				case 0:
					Location l = new Location();
					l.myLocation = true;
					setLocation(l, t);
					return true;

				case 1:
					// The map picker returns through onActivityResult with the same request code
					// as the search screen.
					Intent intent = new Intent(getActivity(), MapsActivity.class);
					intent.putExtra("setLocation", t);
					startActivityForResult(intent, REQUEST_LOCATION);
					return true;

				case 2:
					FavoriteFragment f = new FavoriteFragment();

					Bundle args = new Bundle();
					args.putSerializable("location", selected.toJson());
					f.setArguments(args);

					f.show(getFragmentManager(), "favorite");
					return true;

				case 3:
					// Without the isPro check passing, the item is consumed and nothing is stored.
					if(!((Activity)getActivity()).isPro()) {
						return true;
					}

					try {
						// Deleting every row of this default type first leaves at most one default
						// per side.
						DeleteBuilder<LocationWrapper, Integer> delete = ((DbActivity)getActivity()).getHelper().getLocationDao().deleteBuilder();
						delete.where().eq("type", type);
						delete.delete();

						// The JSON round trip copies the location, and clearing the id makes
						// create insert a new row instead of reusing the selected location's id.
						Location l2 = Location.fromJsonObject(selected.toJson());
						l2.id = null;
						LocationWrapper wrapper = new LocationWrapper(l2);
						wrapper.type = type;
						((DbActivity)getActivity()).getHelper().getLocationDao().create(wrapper);
					} catch (SQLException e) {
						Log.e(Application.TAG, Log.getStackTraceString(e));
					}
					return true;

				case 4:
					try {
						((DbActivity)getActivity()).getHelper().getLocationDao().deleteById(defaultLocationId);
					} catch (SQLException e) {
						Log.e("Application", Log.getStackTraceString(e));
					}
					return true;
				}
				return false;
			}});
		menu.show();
	}

	public void more() {
		if(extra.getVisibility() == View.VISIBLE) {
			extra.setVisibility(View.GONE);
			moreText.setText(getString(R.string.more_options));
			moreImage.setImageResource(R.drawable.icon_down);
		}
		else {
			try {
				// Hides the keyboard before expanding; the exception is swallowed when no view has
				// focus.
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			}
			catch(NullPointerException e) {
			}

			extra.setVisibility(View.VISIBLE);
			moreText.setText(getString(R.string.less_options));
			moreImage.setImageResource(R.drawable.icon_up);

			// Posting defers the scroll until after layout, so fullScroll sees the height of the
			// expanded options.
			scroll.post(new Runnable() {
				public void run() {
					scroll.fullScroll(View.FOCUS_DOWN);
				}
			});
		}
	}

	public void departure() {
		// These click handlers keep departure and arrival mutually exclusive by unchecking the
		// other one.
		arrival.setChecked(false);
	}

	public void arrival() {
		departure.setChecked(false);
	}

	public void vehicle(View v) {
		// Choosing any transit mode turns cycling off and dims it; an unchecked mode is only
		// dimmed.
		if(((ToggleButton)v).isChecked()) {
			v.setAlpha(1);
			cycling.setChecked(false);
			cycling.setAlpha(.5f);
		}
		else {
			v.setAlpha(.5f);
		}
	}

	public void cycling() {
		// Cycling and transit exclude each other: turning cycling on unchecks and dims all four
		// modes, and turning it off checks all four again.
		if(cycling.isChecked()) {
			cycling.setAlpha(1);
			bus.setChecked(false);
			tram.setChecked(false);
			metro.setChecked(false);
			train.setChecked(false);

			bus.setAlpha(.5f);
			tram.setAlpha(.5f);
			metro.setAlpha(.5f);
			train.setAlpha(.5f);
		}
		else {
			bus.setChecked(true);
			tram.setChecked(true);
			metro.setChecked(true);
			train.setChecked(true);

			bus.setAlpha(1);
			tram.setAlpha(1);
			metro.setAlpha(1);
			train.setAlpha(1);
		}
	}

	public void date() {
		// Opens the picker on the date currently held in the calendar.
		DatePicker picker = DatePicker.newInstance(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		picker.show(getFragmentManager(), "datePicker");
	}

	public void time() {
		TimePickerDialogFragment picker;
		// The picker is created with reference 0 and the light picker style.
		picker = TimePickerDialogFragment.newInstance(0, R.style.BetterPickersDialogFragment_Light);
		picker.show(getFragmentManager(), "timePicker");
	}

	@Subscribe
	public void busEvent(Bundle data) {
		// A new date is applied first, then the time is recomputed, because the "now" check also
		// compares the date. For example, choosing tomorrow while the label reads "now" copies the
		// current hour and minute but sets isNow false, so the label shows HH:mm.
		if(data.getString(EventBus.EVENT).equals(EventBus.DATE)) {
			Calendar date = (Calendar)data.getSerializable(EventBus.DATA);
			setDate(date);

			setTime(isNow ? Calendar.getInstance() : calendar);

		}
		else if(data.getString(EventBus.EVENT).equals(EventBus.TIME)) {
			Calendar time = (Calendar)data.getSerializable(EventBus.DATA);
			setTime(time);

			// After a time is picked, a date that reads "today" is moved to the current day, which
			// may have changed while the picker was open.
			setDate(isToday ? Calendar.getInstance() : calendar);
		}
		else if(data.getString(EventBus.EVENT).equals(EventBus.LOCATION_SELECTED)) {
			setLocation(Location.fromJsonObject(data.getString("location")), data.getString("target"));
		}
	}

	private void setDate(Calendar c) {
		// Only year, month and day change; the hour and minute already in the calendar are kept.
		calendar.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));

		Calendar today = Calendar.getInstance();
		if(calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH) && calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
			isToday = true;
			date.setText(getString(R.string.today));
		}
		else {
			isToday = false;
			// Shows a short weekday name, then day and month numbers followed by dots, using the
			// device locale for the weekday.
			SimpleDateFormat format = new SimpleDateFormat("EE d.M.");
			date.setText(format.format(calendar.getTime()));
		}
	}

	private void setTime(Calendar c) {
		// Only the hour and minute are copied; seconds and the date stay as they are.
		calendar.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, c.get(Calendar.MINUTE));

		Calendar now = Calendar.getInstance();
		// "Now" requires the same date as well as the same hour and minute, so the current clock
		// time on another day shows as HH:mm.
		if(calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH)
				&& calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)
				&& calendar.get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY)
				&& calendar.get(Calendar.MINUTE) == now.get(Calendar.MINUTE)) {
			isNow = true;
			time.setText(getString(R.string.now));
		}
		else {
			isNow = false;
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			time.setText(format.format(calendar.getTime()));
		}
	}

	private void setCalendar(Calendar c) {
		// The date goes first because setTime's "now" check reads the date already stored in the
		// calendar.
		setDate(c);
		setTime(c);
	}

	private void setTodayNow() {
		setDate(Calendar.getInstance());
		setTime(Calendar.getInstance());
	}

	private void toast(String msg) {
		((Activity)getActivity()).toast(msg);
	}

	private void showLoading() {
		// Guarded so repeated calls neither stack nor fail on a dialog that is already in that
		// state.
		if(!loading.isShowing()) {
			loading.show();
		}
	}

	private void dismissLoading() {
		if(loading.isShowing()) {
			loading.dismiss();
		}
	}

	private void search() {
		if(fromLocation == null) {
			toast(getString(R.string.error_from_null));
		}
		else if(toLocation == null) {
			toast(getString(R.string.error_to_null));
		}
		else if(fromLocation.myLocation && toLocation.myLocation) {
			toast(getString(R.string.error_search_locations_same));
		}
		else if(!fromLocation.myLocation && !toLocation.myLocation) {
			dismissLoading();
			searchReady();
		}
		else {
			Activity activity = (Activity)getActivity();
			if (activity != null && activity.servicesConnected()) {
				android.location.Location lastLocation = getLastLocation();

				// A new fix is requested when there is no cached fix, it is 120 s old or older, it
				// has no accuracy, or its accuracy is 200 m or worse. For example, a fix 30 s old
				// with 50 m accuracy is reused at once through onLocationChanged.
				if (lastLocation == null || lastLocation.getTime() <= Calendar.getInstance().getTimeInMillis() - LOCATION_MAX_AGE || !lastLocation.hasAccuracy() || lastLocation.getAccuracy() >= LOCATION_MINIMUM_ACCURACY) {
					if (((Activity) getActivity()).servicesConnected()) {
						// Marks the search as pending, so onConnected repeats it if the client was
						// not yet connected and startPeriodicUpdates did nothing.
						locating = 1;
						Log.d(Application.TAG, "requesting new location");
						showLoading();
						startPeriodicUpdates();
					}
				} else {
					Log.d(Application.TAG, "using old location");
					onLocationChanged(lastLocation);
				}
			}

		}
	}

	private void searchReady() {
		Bundle bundle = new Bundle();
		bundle.putString("fromLocation", fromLocation.toJson());
		bundle.putString("toLocation", toLocation.toJson());
		// Cycling uses only the two coordinate strings and reports back through
		// onCyclingSearchReady.
		if(cycling.isChecked()) {
			showLoading();
			HashMap<String, String> options = new HashMap<String, String>();
			options.put("from", fromLocation.coords);
			options.put("to", toLocation.coords);

			cyclingSearch = new CyclingSearch(options, this);
			cyclingSearch.execute();
		}
		else {
			saveLocationToHistory(fromLocation);
			saveLocationToHistory(toLocation);

			// getSearchOptions resolves "today" and "now" into the calendar, so it must run before
			// the time is read on the next line.
			bundle.putSerializable("searchParams", getSearchOptions());
			bundle.putLong("time", calendar.getTimeInMillis());
			Intent intent = new Intent(getActivity(), RouteListActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private void saveLocationToHistory(Location l) {
		// Only plain search results go to history: no type, or the history type for entries that
		// are already history. The device location, favorites and defaults are skipped.
		if(l.myLocation || l.favoriteName != null) {
			return;
		}
		if(l.type != LocationWrapper.TYPE_NONE && l.type != LocationWrapper.TYPE_HISTORY) {
			return;
		}

		// The entry is normalised on a copy (history type, no id), so the caller's object is unchanged.
		// Because of this, identical places produce identical JSON.
		l = Location.fromJsonObject(l.toJson());
		l.type = LocationWrapper.TYPE_HISTORY;
		l.id = null;

		try {
			Dao<LocationWrapper, Integer> locationDao = ((DbActivity)getActivity()).getHelper().getLocationDao();
			QueryBuilder<LocationWrapper, Integer> qb = locationDao.queryBuilder();
			// Because the entry was normalised above, an earlier history row for the same place
			// has identical JSON and is found here.
			qb.where().eq("type", LocationWrapper.TYPE_HISTORY).and().eq("json", l.toJson());

			List<LocationWrapper> wrappers = qb.query();
			LocationWrapper wrapper;
			if(wrappers.size() > 0) {
				wrapper = wrappers.get(0);
			}
			else {
				wrapper = new LocationWrapper(l);
			}
			// The visit time is stored in seconds since the epoch, truncated to an int.
			wrapper.time = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
			wrapper.type = LocationWrapper.TYPE_HISTORY;
			// Updates the found row, which has an id, or inserts the new wrapper.
			locationDao.createOrUpdate(wrapper);
		} catch (SQLException e) {
			Log.e(Application.TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public void onCyclingSearchReady(Cycling result, String target) {
		dismissLoading();
		// The target argument is not used; the route is shown on the map from the result's JSON.
		Intent intent = new Intent(getActivity(), MapsActivity.class);
		intent.putExtra("cycling", result.toJson());
		startActivity(intent);
	}

	@Override
	public void onSearchError(Exception error, String target) {
		dismissLoading();
		toast(getString(R.string.error_searching));
	}

	public void onLoadingCancelled() {
		if(fromSearch != null) {
			fromSearch.unsetListener();
			// Each search is cancelled with interruption and its static reference cleared, so
			// onStart does not reattach it.
			fromSearch.cancel(true);
			fromSearch = null;
		}
		if(toSearch != null) {
			toSearch.unsetListener();
			toSearch.cancel(true);
			toSearch = null;
		}
		if(cyclingSearch != null) {
			cyclingSearch.unsetListener();
			cyclingSearch.cancel(true);
			cyclingSearch = null;
		}
		// Clearing locating stops onConnected from resuming the abandoned search.
		locating = 0;
		stopPeriodicUpdates();
	}

	private HashMap<String, Object> getSearchOptions() {
		HashMap<String, Object> options = new HashMap<String, Object>();

		// Dates are sent as yyyyMMdd and times as HHmm; for example 14:05 becomes "1405".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");

		Calendar now = Calendar.getInstance();
		// "Today" and "now" are resolved at search time and written into the calendar, so a form
		// opened earlier still searches from the current moment.
		if(isToday) {
			calendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		}
		if(isNow) {
			calendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
			calendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
		}

		options.put("from", fromLocation.coords);
		options.put("to", toLocation.coords);
		options.put("date", dateFormat.format(calendar.getTime()));
		options.put("time", timeFormat.format(calendar.getTime()));
		options.put("walk_speed", prefs.getString(getString(R.string.pref_walkingSpeed_key), getString(R.string.pref_walkingSpeed_default)));

		if(departure.isChecked()) {
			options.put("timetype", "departure");
		}
		else {
			options.put("timetype", "arrival");
		}

		// Checked in order fastest, least walking, least transfers; if none is checked, "default"
		// is sent.
		options.put("optimize", typeButtons.get("fastest").isChecked() ? "fastest" : typeButtons.get("least_walking").isChecked() ? "least_walking" : typeButtons.get("least_transfers").isChecked() ? "least_transfers" : "default");

		// Walking and ferry are always allowed, and bus adds three types. For example, bus and
		// metro checked give "walk|ferry|bus|uline|service|metro".
		String transportTypes = "walk|ferry";
		if(bus.isChecked()) {
			transportTypes += "|bus|uline|service";
		}
		if(tram.isChecked()) {
			transportTypes += "|tram";
		}
		if(metro.isChecked()) {
			transportTypes += "|metro";
		}
		if(train.isChecked()) {
			transportTypes += "|train";
		}
		options.put("transport_types", transportTypes);

		return options;
	}

	public void swap() {
		Location l = fromLocation;
		// The from text is saved before any field changes, so a side without a Location object
		// still swaps its displayed text.
		String t = from.getText().toString();

		fromLocation = toLocation;
		toLocation = l;

		// A null side takes the other field's text as it was before the swap; a non-null side is
		// redrawn from its Location.
		if(fromLocation == null) {
			from.setText(to.getText());
		}
		else {
			setFromLocation(fromLocation);
		}

		if(toLocation == null) {
			to.setText(t);
		}
		else {
			setToLocation(toLocation);
		}
	}

	private void searchLocation(String type) {
		Intent intent = new Intent(getActivity(), SearchActivity.class);
		intent.setAction(Intent.ACTION_PICK);
		intent.putExtra(SearchActivity.TYPE, SearchActivity.TYPE_LOCATION);
		intent.putExtra("target", type);

		Location current = type.equals("from") ? fromLocation : toLocation;
		// The device location or an empty side sends an empty query; otherwise the field's current
		// text pre-fills the search.
		String query = current != null && current.myLocation ? "" : type.equals("from") ? from.getText().toString() : to.getText().toString();
		intent.putExtra(SearchManager.QUERY, current == null || current.myLocation ? "" : query);
		intent.putExtra(SearchActivity.SHOW_HISTORY, true);
		startActivityForResult(intent, REQUEST_LOCATION);
	}

	public void setLocation(Location l, String target) {
		// Any target other than "from" sets the destination.
		if(target.equals("from")) {
			setFromLocation(l);
		}
		else {
			setToLocation(l);
		}
	}

	public void setFromLocation(Location l) {
		setLocation(l, from);
		fromLocation = l;
	}

	public void setToLocation(Location l) {
		setLocation(l, to);
		toLocation = l;
	}

	private void setLocation(Location l, TextView view) {
		// The device location is labelled with a fixed string in blue; a real place shows its name
		// in the dark colour. Null clears the text and keeps the colour.
		if(l != null) {
			view.setText(l.myLocation ? getString(R.string.my_location) : l.name);

			if(l.myLocation) {
				view.setTextColor(getResources().getColor(R.color.holo_blue_dark));
			}
			else {
				view.setTextColor(getResources().getColor(R.color.dark));
			}
		}
		else {
			view.setText("");
		}
	}

	@Override
	public void onConnected(Bundle data) {
		// continue a search that was waiting for the location client
		if(locating == 1 || locating > Calendar.getInstance().getTimeInMillis() - 500) {
			search();
		}
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onLocationChanged(android.location.Location loc) {
		Log.d(Application.TAG, "location acquired, accuracy = " + loc.getAccuracy());

		// Fixes at 200 m or worse are ignored, and updates continue until a better fix arrives or
		// the timer gives up.
		if(loc.hasAccuracy() && loc.getAccuracy() < LOCATION_MINIMUM_ACCURACY) {
			locating = 0;
			stopPeriodicUpdates();
			dismissLoading();

			Location l = new Location();
			l.name = getString(R.string.my_location);
			l.myLocation = true;
			// The coordinate string puts longitude before latitude, and the same order is used for
			// the Coord.
			l.coords = String.valueOf(loc.getLongitude()) + "," + String.valueOf(loc.getLatitude());
			l.coord = new Coord(loc.getLongitude(), loc.getLatitude());

			// The fix replaces whichever side is the device location, checking "from" first;
			// search already rejected the case where both sides are.
			if(fromLocation.myLocation) {
				fromLocation = l;
			}
			else {
				toLocation = l;
			}
			searchReady();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
	private android.location.Location getLastLocation() {
		Activity activity = (Activity)getActivity();
		// Returns null unless the services are available and the client is connected, which makes
		// search request fresh updates instead.
		if (activity != null && activity.servicesConnected() && locationClient.isConnected()) {
			return locationClient.getLastLocation();
		}
		else {
			return null;
		}
	}

	private void startPeriodicUpdates() {
		Activity activity = (Activity)getActivity();
		if (activity != null && activity.servicesConnected() && locationClient.isConnected()) {
			locationClient.requestLocationUpdates(locationRequest, this);
			// A new timer is created for each request; when it fires, updates stop and a dialog
			// offers the location settings.
			locationingTimer = new Timer();
			// give up locating after 40 seconds
			locationingTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					locating = 0;
					dismissLoading();
					stopPeriodicUpdates();

					android.app.Activity activity = getActivity();
					if (activity != null) {
						// The timer runs on a background thread, so the dialog is built on the UI
						// thread and only while an activity is still attached.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setMessage(getString(R.string.error_locating));
								builder.setPositiveButton(getString(R.string.location_settings), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										startActivity(intent);
									}
								});
								builder.create().show();
							}
						});
					}
				}
			}, 40000L);
		}
	}

	private void stopPeriodicUpdates() {
		if(locationClient.isConnected()) {
			locationClient.removeLocationUpdates(this);
		}
		// Cancelling the timer also prevents the give-up dialog after a fix has been used.
		if(locationingTimer != null) {
			locationingTimer.cancel();
		}
	}
}
