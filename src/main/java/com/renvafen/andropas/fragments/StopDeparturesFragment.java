/*
 * Shows a stop's departures as a list of time, line code and destination, or a message when there
 * are none, and opens the line screen for a tapped row. The stop can come from saved state, from a
 * stop the fragment already holds, or from the "stop" JSON argument. setStop rebuilds the list
 * from it. Only the stop is saved, as JSON.
 */
package com.renvafen.andropas.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvafen.andropas.R;
import com.renvafen.andropas.activities.LineActivity;
import com.renvafen.andropas.adapters.BaseAdapter;
import com.renvafen.andropas.pojo.Stop;
import com.renvafen.andropas.pojo.StopDeparture;

import java.text.SimpleDateFormat;

public class StopDeparturesFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView list;
	private TextView text;
	private Stop stop;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (stop != null) {
			outState.putString("stop", stop.toJson());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_set_card, null);

		list = (ListView) v.findViewById(R.id.list);
		text = (TextView) v.findViewById(R.id.text);

		// Saved state comes first. Without it, a stop already held in the field is bound again so
		// a recreated view shows it, and the arguments are the last fallback.
		if (savedInstanceState == null) {
			if (stop != null) {
				setStop(stop);
			} else if (getArguments() != null && getArguments().getString("stop") != null) {
				setStop(Stop.fromJsonObject(getArguments().getString("stop")));
			}
		} else {
			if (savedInstanceState.getString("stop") != null) {
				setStop(Stop.fromJsonObject(savedInstanceState.getString("stop")));
			}
		}

		return v;
	}

	/**
	 * Uses list and text, so it only works after onCreateView has run. With zero departures, the
	 * message replaces the list.
	 */
	public void setStop(Stop s) {
		stop = s;
		StopDepartureAdapter adapter = new StopDepartureAdapter(getActivity().getLayoutInflater(), stop);
		list.setAdapter(adapter);
		if (adapter.getCount() == 0) {
			text.setVisibility(View.VISIBLE);
			text.setText(getString(R.string.empty_no_departures));
			list.setVisibility(View.GONE);
		} else {
			text.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
		}
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(getActivity(), LineActivity.class);
        // Position i indexes stop.departures, which the adapter shows in array order.
        intent.putExtra("id", stop.departures[i].gtfsId);
        startActivity(intent);
	}

	private class StopDepartureAdapter extends BaseAdapter {

		Stop stop;
		LayoutInflater inflater;

		public StopDepartureAdapter(LayoutInflater inflater, Stop stop) {
			// The base adapter gets the activity, while the inflater and stop are kept for
			// getView.
			super(StopDeparturesFragment.this.getActivity());
			this.inflater = inflater;
			this.stop = stop;
		}

		@Override
		public int getCount() {
			return stop.departures.length;
		}

		@Override
		public StopDeparture getItem(int position) {
			return stop.departures[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			StopDeparture dep = getItem(position);

			if (view == null) {
				view = inflater.inflate(R.layout.activity_stop_departures_item, null);
			}

			// Formats times on a 24-hour clock; for example, a departure at quarter past two in
			// the afternoon shows 14:15.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			TextView time = (TextView) view.findViewById(R.id.time);
			time.setText(sdf.format(dep.timedate.getTime()));

			TextView codeShort = (TextView) view.findViewById(R.id.codeShort);
			codeShort.setText(dep.codeShort);

			TextView dest = (TextView) view.findViewById(R.id.destination);
			dest.setText(dep.destination);

			// Passes the row and its position to the base adapter's setItemBackground.
			setItemBackground(view, position);

			return view;
		}

	}
}
