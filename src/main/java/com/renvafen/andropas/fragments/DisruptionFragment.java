/*
 * Shows disruptions as a card list loaded by an asynchronous DisruptionSearch. refresh() clears
 * the list, shows the loading state and starts a search; its callbacks switch the view to results,
 * an empty message or an error. The running search is held in a static field, so a recreated
 * fragment reattaches to it in onStart. Loaded results and the last refresh time are carried
 * through the saved instance state.
 */
package com.renvafen.andropas.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvafen.andropas.R;
import com.renvafen.andropas.activities.Activity;
import com.renvafen.andropas.api.DisruptionSearch;
import com.renvafen.andropas.api.Util;
import com.renvafen.andropas.pojo.Disruption;
import com.renvafen.andropas.pojo.DisruptionLine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Fragment for displaying disruption information.
 */
public class DisruptionFragment extends Fragment implements DisruptionSearch.OnDisruptionSearchReadyListener {
	/**
	 * Static, so it outlives this instance; null means no search is running.
	 */
	private static DisruptionSearch search;
	private ListView   list;
	private View       loading;
	private ImageView  refresh;
	private TextView   text;
	private List<Disruption> disruptions = new ArrayList<>();
	/**
	 * Epoch milliseconds when the last search started; the initial 0 makes the first askRefresh()
	 * always search.
	 */
	private long lastRefresh = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.list_set_card, null);

		list = (ListView) view.findViewById(R.id.list);
		list.setDivider(null);
		list.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.card_marginBottom));
		loading = view.findViewById(R.id.loading);
		text = (TextView) view.findViewById(R.id.text);
		refresh = (ImageView) view.findViewById(R.id.icon);
		refresh.setImageDrawable(getResources().getDrawable(R.drawable.icon_refresh));
		// A tap on the states view starts a new search; this is the retry path after an error.
		view.findViewById(R.id.states).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		// Saved disruptions appear at once; without them the loading state stays until a search
		// delivers. This askRefresh() and the one in onStart start at most one search, since the
		// first one sets lastRefresh to now.
		if(savedInstanceState != null) {
			lastRefresh = savedInstanceState.getLong("lastRefresh");

			String json = savedInstanceState.getString("disruptions");

			if(json != null) {
				disruptions = Disruption.fromJsonArray(json);
				showResults();
			}
			else {
				showLoading();
			}

			askRefresh();
		}
		else {
			// Track event.
			Activity activity = (Activity) getActivity();

			if(activity != null) {
				activity.trackEvent(Activity.TRACKER_CATEGORY_API, getClass().getSimpleName());
			}
		}

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		menu.add(0, R.id.menu_refresh, 0, getString(R.string.refresh))
				.setIcon(getResources().getDrawable(R.drawable.actionbar_refresh))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_refresh) {
			refresh();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong("lastRefresh", lastRefresh);

		// Empty results are not saved, so a restored fragment finds no "disruptions" key and
		// starts in the loading state.
		if(disruptions != null && disruptions.size() > 0) {
			outState.putString("disruptions", Disruption.toJson(disruptions));
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Detaches this fragment from the running search while stopped; onStart attaches it again.
		if(search != null) {
			search.unsetListener();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if(search != null) {
			search.setListener(this);
		}

		askRefresh();
	}

	public void askRefresh() {
		Calendar now = Calendar.getInstance();

		// No need to force refresh more often than once a minute.
		if(now.getTimeInMillis() - lastRefresh > 60000) {
			refresh();
		}
	}

	public void refresh() {
		disruptions.clear();
		showLoading();

		// Stamped when the search starts, not when it ends, so askRefresh() won't launch a second
		// search while this one runs.
		lastRefresh = Calendar.getInstance().getTimeInMillis();
		search = new DisruptionSearch(this);
		search.execute();
	}

	@Override
	public void onDisruptionSearchReady(List<Disruption> results, String tag) {
		// Clearing the static reference keeps onStart from reattaching a search that has already
		// finished.
		search = null;
		disruptions = results;
		showResults();
	}

	@Override
	public void onSearchError(Exception e, String tag) {
		loading.setVisibility(View.GONE);
		list.setVisibility(View.GONE);
		text.setText(getString(R.string.error_searching));
		text.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		list.setVisibility(View.GONE);
		text.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}

	private void showResults() {
		loading.setVisibility(View.GONE);
		text.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);

		// The adapter is built only for a non-empty list; an empty result shows the no-disruptions
		// text instead.
		if(disruptions.size() > 0) {
			DisruptionAdapter adapter = new DisruptionAdapter();
			list.setAdapter(adapter);
		}
		else {
			text.setText(getString(R.string.no_disruptions));
			text.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adapter for disruption list.
	 */
	private class DisruptionAdapter extends BaseAdapter {
		/**
		 * Taken when the adapter is created, so getActivity() must be non-null when showResults()
		 * runs.
		 */
		LayoutInflater inflater = getActivity().getLayoutInflater();

		public DisruptionAdapter() {
		}

		@Override
		public int getCount() {
			return disruptions.size();
		}

		@Override
		public Disruption getItem(int position) {
			return disruptions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Disruption disruption = getItem(position);
			View view = convertView;

			if(view == null) {
				view = inflater.inflate(R.layout.fragment_disruption_item, null);
			}

			// Example: 12.03. 08:00 to 12.03. 16:00 gives "12.03. 08:00 - 16:00"; ending on 13.03.
			// gives "12.03. 08:00 - 13.03. 16:00".
			SimpleDateFormat fday  = new SimpleDateFormat("dd.MM.");
			SimpleDateFormat ftime = new SimpleDateFormat("HH:mm");
			String fromDay  = fday.format(disruption.from.getTime());
			String fromTime = ftime.format(disruption.from.getTime());
			String toDay    = fday.format(disruption.to.getTime());
			String toTime   = ftime.format(disruption.to.getTime());
			String dateText = fromDay + " " + fromTime + " - ";

			if(fromDay.equals(toDay)) {
				dateText += toTime;
			}
			else {
				dateText += toDay + " " + toTime;
			}

			((TextView) view.findViewById(R.id.text1)).setText(dateText);

			String lang = Locale.getDefault().getLanguage().toLowerCase();
			// An English device language picks the en text; every other language gets fi.
			String desc = lang.equals("en") ? disruption.en : disruption.fi;
			((TextView) view.findViewById(R.id.text2)).setText(desc);

			RelativeLayout leg;
			LinearLayout lines = (LinearLayout) view.findViewById(R.id.lines);
			// A recycled row still holds the previous disruption's leg views, so they are removed
			// before the new ones are added.
			lines.removeAllViews();

			for(DisruptionLine line : disruption.lines) {
				leg = (RelativeLayout) inflater.inflate(R.layout.activity_route_list_item_leg, null);

				// Names that are null or six or more characters long are left blank beside the
				// type icon.
				String temp = line.name != null && line.name.length() < 6 ? line.name : "";
				((TextView) leg.findViewById(R.id.text)).setText(temp);
				((ImageView) leg.findViewById(R.id.image)).setImageResource(Util.getLegDrawable(line.type));
				lines.addView(leg);
			}

			return view;
		}
	}
}
