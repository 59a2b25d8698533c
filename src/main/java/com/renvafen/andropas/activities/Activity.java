package com.renvafen.andropas.activities;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.renvafen.andropas.Application;
import com.renvafen.andropas.EventBus;
import com.renvafen.andropas.R;
import com.doomonafireball.betterpickers.timepicker.TimePickerDialogFragment;

import java.util.Calendar;

/**
 * Base of the app's screens: event tracking, the licence state, the location services check and
 * toasts. A time chosen in the time picker is posted on the event bus as a "time" event.
 */
public class Activity extends android.app.Activity implements TimePickerDialogFragment.TimePickerDialogHandler {
	public static final String TRACKER_CATEGORY_API = "api";

	public void trackEvent(String category, String action) {
		Application.trackEvent(category, action);
	}

	public boolean isPro() {
		return Application.PRO;
	}

	/**
	 * True when the device can give a position; otherwise the user is told so.
	 */
	public boolean servicesConnected() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
			return true;
		}
		toast(getString(R.string.error_no_providers_enabled));
		return false;
	}

	public void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDialogTimeSet(int reference, int hourOfDay, int minute) {
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, hourOfDay);
		time.set(Calendar.MINUTE, minute);

		Bundle data = new Bundle();
		data.putString(EventBus.EVENT, EventBus.TIME);
		data.putSerializable(EventBus.DATA, time);
		EventBus.getBus().post(data);
	}
}
