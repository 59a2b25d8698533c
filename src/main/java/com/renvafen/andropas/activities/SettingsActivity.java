/*
 * Shows the app's preference screen, stored in the Misc.PREFERENCES file, and keeps the summaries
 * of three list preferences (walking speed, route time, route type) showing the label of their
 * current value. onCreate fills each summary once by calling the change handler directly; after
 * that the handler is only registered between onResume and onPause, so summaries follow changes
 * made while the screen is visible.
 */
package com.renvafen.andropas.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.renvafen.andropas.Misc;
import com.renvafen.andropas.R;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.settings));

		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Must be called before addPreferencesFromResource so the preferences read and write the
		// app's own file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(Misc.PREFERENCES);

		addPreferencesFromResource(R.xml.preferences);

		// Direct calls set the initial summaries, using each preference's default when nothing is
		// stored.
		onSharedPreferenceChanged(getPreferenceManager().getSharedPreferences(), getString(R.string.pref_walkingSpeed_key));
		onSharedPreferenceChanged(getPreferenceManager().getSharedPreferences(), getString(R.string.pref_routeTime_key));
		onSharedPreferenceChanged(getPreferenceManager().getSharedPreferences(), getString(R.string.pref_routeType_key));
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// The up button closes the screen instead of navigating elsewhere.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}


	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
	{
		if (key.equals(getString(R.string.pref_walkingSpeed_key)))
		{
			setSummary(key, sharedPreferences.getString(key, getString(R.string.pref_walkingSpeed_default)), getResources().getStringArray(R.array.pref_walkingSpeed_entries), getResources().getStringArray(R.array.pref_walkingSpeed_values));
		}
		else if (key.equals(getString(R.string.pref_routeTime_key)))
		{
			setSummary(key, sharedPreferences.getString(key, getString(R.string.pref_routeTime_default)), getResources().getStringArray(R.array.pref_routeTime_entries), getResources().getStringArray(R.array.pref_routeTime_values));
		}
		else if (key.equals(getString(R.string.pref_routeType_key)))
		{
			setSummary(key, sharedPreferences.getString(key, getString(R.string.pref_routeType_default)), getResources().getStringArray(R.array.pref_routeType_entries), getResources().getStringArray(R.array.pref_routeType_values));
		}
	}


	/**
	 * Finds the stored value's index in values and shows the entry at the same index; with values
	 * {"a","b"} and value "b" it shows entries[1]. A value not in the array falls back to
	 * entries[0].
	 */
	private void setSummary(final String key, final String value, final String[] entries, final String[] values)
	{
		int highlightPosition = 0;
		for (int i = 0; i < values.length; i++)
		{
			if (value.equals(values[i]))
			{
				highlightPosition = i;
				break;
			}
		}

		Preference preference = findPreference(key);
		preference.setSummary(entries[highlightPosition]);
	}
}
