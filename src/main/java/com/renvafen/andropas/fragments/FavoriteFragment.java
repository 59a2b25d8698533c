/*
 * Shows a dialog to create or rename the favorite name of one stop, location or line, received as
 * JSON strings in the arguments bundle and restored from saved state under the same keys. When
 * more than one is set, a stop takes precedence over a location and a location over a line, both
 * in onCreateDialog and in addFavorite. onCreateDialog builds the dialog and the name field, and
 * onCreateView then shows it and replaces the positive button's handler so the dialog closes only
 * after addFavorite succeeds. addFavorite stores the name on the held object, then inserts a new
 * wrapper row or rewrites the json column of the existing row by id, and posts FAVORITE_EDITED on
 * the EventBus. The host activity must be both a DbActivity and the app's own Activity type,
 * because both casts are made.
 */
package com.renvafen.andropas.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvafen.andropas.Application;
import com.renvafen.andropas.EventBus;
import com.renvafen.andropas.R;
import com.renvafen.andropas.activities.DbActivity;
import com.renvafen.andropas.dao.LineWrapper;
import com.renvafen.andropas.dao.LocationWrapper;
import com.renvafen.andropas.dao.StopWrapper;
import com.renvafen.andropas.pojo.Base;
import com.renvafen.andropas.pojo.Line;
import com.renvafen.andropas.pojo.Location;
import com.renvafen.andropas.pojo.Stop;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class FavoriteFragment extends DialogFragment {
	private Stop stop;
	private Location location;
	private Line line;
	/**
	 * Assigned in onCreateDialog and read by onCreateView and addFavorite, so onCreateDialog has
	 * to run before either of them.
	 */
	private EditText favoriteName;

	@Override
	public void setArguments(Bundle args) {
		// Each key is parsed only when present, so an absent key leaves its field null and the
		// item is chosen by which fields are non-null.
		super.setArguments(args);
		if (args.getString("stop") != null)
			stop = Stop.fromJsonObject(args.getString("stop"));
		if (args.getString("location") != null)
			location = Location.fromJsonObject(args.getString("location"));
		if (args.getString("line") != null)
			line = Line.fromJsonObject(args.getString("line"));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (stop != null)
			outState.putString("stop", stop.toJson());
		if (location != null)
			outState.putString("location", location.toJson());
		if (line != null)
			outState.putString("line", line.toJson());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the JSON saved by onSaveInstanceState is parsed again under the same keys,
		// replacing whatever setArguments parsed.
		if (savedInstanceState != null) {
			if (savedInstanceState.getString("stop") != null)
				stop = Stop.fromJsonObject(savedInstanceState.getString("stop"));
			if (savedInstanceState.getString("location") != null)
				location = Location.fromJsonObject(savedInstanceState.getString("location"));
			if (savedInstanceState.getString("line") != null)
				line = Line.fromJsonObject(savedInstanceState.getString("line"));
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Base item = null;
		String city = null;
		// If neither a stop nor a location is set, line is used as the item; city stays null for a
		// line, so its text has no city suffix.
		if (stop != null) {
			item = stop;
			city = stop.city;
		} else if (location != null) {
			item = location;
			city = location.city;
		} else
			item = line;

		Integer id = item.id;
		// An existing favorite name wins; otherwise a line is prefilled with its codeShort and a
		// stop or location with its plain name.
		String name = item.favoriteName != null ? item.favoriteName : (line != null ? line.codeShort : item.name);
		// A null id means the item has no stored row yet, so it is shown as a new favorite.
		String title = id == null ? getString(R.string.new_favorite) : getString(R.string.edit_favorite);

		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_favorite, null);
		// For example, name "Main Square" with city "Springfield" gives "Main Square,
		// Springfield".
		String text = city == null ? item.name : item.name + ", " + city;
		((TextView) v.findViewById(R.id.text)).setText(text);
		favoriteName = (EditText) v.findViewById(R.id.favoriteName);
		favoriteName.setText(name);

		// The placeholder listener makes the builder create a positive button; AlertDialog
		// dismisses on a button click by default, which is why onCreateView swaps in a View
		// listener.
		return new AlertDialog.Builder(getActivity()).setTitle(title).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// to be overridden later
			}
		}).setView(v).setNegativeButton(getString(R.string.cancel), null).create();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		favoriteName.requestFocus();
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// The dialog is shown first because AlertDialog's getButton returns null until the dialog
		// has been created.
		final AlertDialog alert = (AlertDialog) getDialog();
		alert.show();

		// to override "onClick" behavior of the positive button
		Button positive = alert.getButton(Dialog.BUTTON_POSITIVE);
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed only when a name was accepted and saved; an empty name
				// leaves it open with a toast, a failed save open.
				if (addFavorite()) {
					// Hides the keyboard again, since it was forced visible above when the dialog
					// opened.
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					dismiss();
				}
			}
		});

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Users for whom isPro is false get the dialog dismissed as soon as it attaches.
		com.renvafen.andropas.activities.Activity a = (com.renvafen.andropas.activities.Activity) getActivity();
		if (!a.isPro())
			dismiss();
	}

	public boolean addFavorite() {
		String name = favoriteName.getText().toString();
		// A whitespace-only name is rejected, but a valid name is stored untrimmed, so " Home "
		// keeps its spaces.
		if (name.trim().length() < 1) {
			toast(getString(R.string.favorite_name_error));
			return false;
		}
		// The name is set on the object before the database write, so after an SQLException the
		// object in memory still holds the new name.
		if (stop != null)
			stop.favoriteName = name;
		else if (location != null)
			location.favoriteName = name;
		else
			line.favoriteName = name;
		try {
			if (stop != null) {
				Dao<StopWrapper, Integer> dao = ((DbActivity) getActivity()).getHelper().getStopDao();
				StopWrapper wrapper = new StopWrapper(stop);
				if (stop.id == null) {
					// New rows get position 10000, so in lists ordered by position they come after
					// rows with lower positions.
					wrapper.position = 10000;
					dao.createOrUpdate(wrapper);
				} else {
					// Only the json column of the row with this id is rewritten, which leaves
					// position and other columns unchanged.
					UpdateBuilder<StopWrapper, Integer> builder = dao.updateBuilder();
					builder.where().eq("_id", stop.id);
					builder.updateColumnValue("json", stop.toJson());
					builder.update();
				}
				EventBus.getBus().post(EventBus.FAVORITE_EDITED);
			} else if (location != null) {
				Dao<LocationWrapper, Integer> dao = ((DbActivity) getActivity()).getHelper().getLocationDao();
				Location l = location;
				// History locations are not edited in place; a copy with a null id is inserted as a
				// new favorite entry instead.
				if (location.type == LocationWrapper.TYPE_HISTORY) { // save a copy as a new entry
					// The JSON round trip makes an independent copy, so clearing its id does not
					// touch the history entry.
					l = Location.fromJsonObject(location.toJson());
					l.id = null;
				}
				LocationWrapper w = new LocationWrapper(l);
				// This type reaches the database only through createOrUpdate; the update branch
				// writes just the json column.
				w.type = LocationWrapper.TYPE_FAVORITE;
				if (l.id == null) {
					w.position = 10000;
					dao.createOrUpdate(w);
				} else {
					UpdateBuilder<LocationWrapper, Integer> builder = dao.updateBuilder();
					builder.where().eq("_id", l.id);
					builder.updateColumnValue("json", l.toJson());
					builder.update();
				}
				EventBus.getBus().post(EventBus.FAVORITE_EDITED);
			} else {
				Dao<LineWrapper, Integer> dao = ((DbActivity) getActivity()).getHelper().getLineDao();
				LineWrapper wrapper = new LineWrapper(line);
				if (line.id == null) {
					wrapper.position = 10000;
					dao.createOrUpdate(wrapper);
				} else {
					UpdateBuilder<LineWrapper, Integer> builder = dao.updateBuilder();
					builder.where().eq("_id", line.id);
					builder.updateColumnValue("json", line.toJson());
					builder.update();
				}
				EventBus.getBus().post(EventBus.FAVORITE_EDITED);
			}
			toast(getString(R.string.added_to_favorites, name));
		} catch (SQLException e) {
			Log.e(Application.TAG, Log.getStackTraceString(e));
			return false;
		}
		return true;
	}

	/**
	 * Delegates to the host activity, which must be the app's Activity type.
	 */
	private void toast(String message) {
		((com.renvafen.andropas.activities.Activity) getActivity()).toast(message);
	}
}
