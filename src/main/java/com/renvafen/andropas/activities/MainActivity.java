/*
 * Drawer choices are handled by list position, and showFragment uses the same position to check
 * the row and to pick the title from the same string array. Sections are fragments that replace
 * one another in content_frame, while the map and settings start their own activities. Shared
 * preferences hold two pieces of first-run state: whether the drawer was opened automatically and
 * the last version whose notes were seen. UpdateSearch answers through onUpdateSearchReady, which
 * picks the unseen notes and records the installed version, or through onSearchError, which
 * ignores the failure.
 */
package com.renvafen.andropas.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvafen.andropas.Application;
import com.renvafen.andropas.DatabaseHelper;
import com.renvafen.andropas.Misc;
import com.renvafen.andropas.R;
import com.renvafen.andropas.api.UpdateSearch;
import com.renvafen.andropas.fragments.DisruptionFragment;
import com.renvafen.andropas.fragments.LinesFragment;
import com.renvafen.andropas.fragments.LocationsFragment;
import com.renvafen.andropas.fragments.RouteSearchFragment;
import com.renvafen.andropas.fragments.StopsFragment;
import com.renvafen.andropas.fragments.UpdatesFragment;
import com.renvafen.andropas.pojo.Base;
import com.renvafen.andropas.pojo.Update;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. A navigation drawer opens the app's sections; route search is shown first. Started
 * with "location" and "target" extras, route search opens with that place set as the target end.
 * At start the update list is asked, and notes of versions not seen before are shown once.
 */
public class MainActivity extends DbActivity<DatabaseHelper> implements AdapterView.OnItemClickListener, UpdateSearch.OnUpdateSearchReadyListener {

	/**
	 * Drawer positions, in the order of R.array.drawer_navigation.
	 */
	private static final int DRAWER_ROUTE_SEARCH = 0;
	private static final int DRAWER_STOPS = 1;
	private static final int DRAWER_LINES = 2;
	private static final int DRAWER_LOCATIONS = 3;
	private static final int DRAWER_MAP = 4;
	private static final int DRAWER_DISRUPTIONS = 5;
	private static final int DRAWER_SETTINGS = 6;

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// One preferences file holds both the drawer flag and the stored version code.
		prefs = getSharedPreferences(Misc.PREFERENCES, Context.MODE_PRIVATE);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, getResources().getStringArray(R.array.drawer_navigation)));
		drawerList.setOnItemClickListener(this);

		// The toggle ties the action bar's home button to the drawer; the two string ids are the
		// open and close descriptions used for accessibility.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
		drawerLayout.setDrawerListener(drawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Only on first creation; after a rotation the fragment manager restores the current
		// section itself, and the update check is not repeated.
		if (savedInstanceState == null) {
			// The extras carry "location" and "target" when a place was sent here to plan a route.
			RouteSearchFragment fragment = new RouteSearchFragment();
			fragment.setArguments(getIntent().getExtras());
			showFragment(fragment, DRAWER_ROUTE_SEARCH);

			// The drawer opens by itself once, so a new user finds the other sections.
			if (!prefs.getBoolean(Misc.PREF_DRAWER_SHOWN, false)) {
				drawerLayout.openDrawer(drawerList);
				prefs.edit().putBoolean(Misc.PREF_DRAWER_SHOWN, true).commit();
			}

			// This activity is the listener, so the result arrives in onUpdateSearchReady or
			// onSearchError.
			new UpdateSearch(this).execute();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after the state has been restored makes the drawer icon match whether the drawer
		// is open.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes home button taps to open or close the drawer; any other item falls
		// through to the base class.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The drawer closes on every choice, including those that start another activity.
		drawerLayout.closeDrawer(drawerList);
		// A position outside 0 to 6 matches no case and does nothing.
		switch (position) {
			case DRAWER_ROUTE_SEARCH:
				// This new fragment gets no arguments, so the "location" and "target" extras from
				// the launch intent are not applied again.
				showFragment(new RouteSearchFragment(), position);
				break;
			case DRAWER_STOPS:
				showFragment(new StopsFragment(), position);
				break;
			case DRAWER_LINES:
				showFragment(new LinesFragment(), position);
				break;
			case DRAWER_LOCATIONS:
				showFragment(new LocationsFragment(), position);
				break;
			case DRAWER_MAP:
				// Starting the map or settings leaves the current fragment and title unchanged.
				startActivity(new Intent(this, MapsActivity.class));
				break;
			case DRAWER_DISRUPTIONS:
				showFragment(new DisruptionFragment(), position);
				break;
			case DRAWER_SETTINGS:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
		}
	}

	private void showFragment(Fragment fragment, int position) {
		// The transaction is not added to the back stack, so pressing back leaves the activity
		// instead of returning to the previous section.
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		drawerList.setItemChecked(position, true);
		setTitle(getResources().getStringArray(R.array.drawer_navigation)[position]);
	}

	/**
	 * Shows the notes of versions newer than the one last seen, then stores the running version so
	 * they show only once.
	 */
	@Override
	public void onUpdateSearchReady(List<Update> updates, String tag) {
		// On first run the stored value is 0, so every update counts as unseen; with 12 stored,
		// updates 11, 13 and 14 leave 13 and 14.
		int lastSeen = prefs.getInt(Misc.VERSION_CODE, 0);
		List<Update> newer = new ArrayList<>();
		for (Update update : updates) {
			if (update.versionCode > lastSeen) {
				newer.add(update);
			}
		}

		try {
			// The installed version is stored, not the highest one in the list, so a note whose
			// versionCode is above the installed one passes the filter again at the next start.
			int current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			prefs.edit().putInt(Misc.VERSION_CODE, current).commit();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(Application.TAG, Log.getStackTraceString(e));
		}

		// The answer can arrive after the user has left, so no dialog is shown on a closing
		// screen.
		if (newer.size() > 0 && !isFinishing()) {
			UpdatesFragment fragment = new UpdatesFragment();
			Bundle args = new Bundle();
			// The unseen updates reach the dialog as one JSON string in its arguments.
			args.putString("updates", Base.toJson(newer));
			fragment.setArguments(args);
			fragment.show(getFragmentManager(), "updates");
		}
	}

	/**
	 * A failed update check shows nothing and leaves the stored version as it is, so the check
	 * simply runs again at the next start.
	 */
	@Override
	public void onSearchError(Exception ex, String tag) {
	}
}
