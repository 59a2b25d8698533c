/*
 * Date dialog for route search that reports the chosen date on the EventBus rather than through a
 * caller's callback. It posts a Bundle tagged DATE that carries a Calendar.
 */
package com.renvafen.andropas.fragments;

import android.os.Bundle;

import com.renvafen.andropas.EventBus;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;

/**
 * Simple date picker for route search.
 */
public class DatePicker extends DatePickerDialog {
	public DatePicker() {
		super();
		setListener();
	}

	public static DatePicker newInstance(int year, int monthOfYear, int dayOfMonth) {
		DatePicker dp = new DatePicker();
		dp.initialize(null, year, monthOfYear, dayOfMonth, false);
		// initialize() is handed null as its listener, so the posting listener is installed again
		// afterwards.
		dp.setListener();
		return dp;
	}

	public void setListener() {
		this.setOnDateSetListener(new OnDateSetListener());
	}
	
	private class OnDateSetListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
			// set() changes only year, month and day, so the posted Calendar keeps the current
			// time of day.
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, day);

			Bundle data = new Bundle();
			data.putString(EventBus.EVENT, EventBus.DATE);
			data.putSerializable(EventBus.DATA, cal);
			EventBus.getBus().post(data);
		}
		
	}
}
