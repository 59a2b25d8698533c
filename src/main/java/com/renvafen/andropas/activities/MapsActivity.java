package com.renvafen.andropas.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.renvafen.andropas.DatabaseHelper;
import com.renvafen.andropas.R;
import com.renvafen.andropas.fragments.MapFragment;

/**
 * Hosts the map. The intent's extras ("route" with "routeCenter", "line", "cycling", "stops",
 * "setLocation") become the map fragment's arguments. The menu holds the nearby stops and live
 * vehicle overlays, which the fragment switches.
 */
public class MapsActivity extends DbActivity<DatabaseHelper> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState == null) {
			MapFragment fragment = new MapFragment();
			fragment.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment, "map").commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, R.id.menu_stops, 0, getString(R.string.stops)).setIcon(getResources().getDrawable(R.drawable.actionbar_marker))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, R.id.menu_live, 1, getString(R.string.live)).setIcon(getResources().getDrawable(R.drawable.actionbar_live))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
