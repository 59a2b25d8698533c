/*
 * Shows the lines serving one Stop as a list and opens LineActivity for a tapped line. The Stop
 * arrives through setStop, through a JSON "stop" argument, or from saved state. It is kept as JSON
 * across recreation by onSaveInstanceState. setStop installs a StopLineAdapter over the stop's
 * stopLines array, so list positions map one-to-one onto that array.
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
import com.renvafen.andropas.pojo.StopLine;

public class StopLinesFragment extends Fragment implements ListView.OnItemClickListener {
	private Stop stop;
	private ListView list;

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// Nothing is written when no stop was set, so onCreateView falls back to the arguments
		// after recreation finds no "stop" key.
		if (stop != null) {
			bundle.putString("stop", stop.toJson());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_set_card, null);
		list = (ListView)view.findViewById(R.id.list);

		// On a fresh creation, a stop already held in the field wins over the arguments; after
		// recreation only the saved JSON is used.
		if (savedInstanceState == null) {
			if (stop != null){
				setStop(stop);
			} else if (getArguments() != null && getArguments().getString("stop") != null) {
				setStop(Stop.fromJsonObject(getArguments().getString("stop")));
			}
		} else {
			if (savedInstanceState.getString("stop") != null) {
				setStop(Stop.fromJsonObject(savedInstanceState.getString("stop")));
			}
		}

		return view;
	}

	/**
	 * Uses list, which onCreateView assigns, so callers invoke it once the view exists; each call
	 * replaces the adapter and rebinds this fragment as click listener.
	 */
	public void setStop(Stop stop) {
		this.stop = stop;

		StopLineAdapter adapter = new StopLineAdapter(getActivity().getLayoutInflater(), stop);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Intent intent = new Intent(getActivity(), LineActivity.class);
		// Position i indexes stopLines directly because the adapter's getItem(i) is stopLines[i];
		// the line's gtfsId goes out as the "id" extra.
		intent.putExtra("id", stop.stopLines[i].gtfsId);
		startActivity(intent);
	}

	private class StopLineAdapter extends BaseAdapter {
		Stop stop;
		LayoutInflater inflater;

		public StopLineAdapter(LayoutInflater layoutInflater, Stop stop) {
			super(getActivity());
			this.inflater = layoutInflater;
			this.stop = stop;
		}

		@Override
		public int getCount() {
			return stop.stopLines.length;
		}

		@Override
		public StopLine getItem(int i) {
			return stop.stopLines[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			StopLine item = getItem(i);

			// A recycled row is reused as is; only its two text fields are rewritten below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_stop_lines_item, null);
			}

			((TextView)convertView.findViewById(R.id.codeShort)).setText(item.codeShort);
			((TextView)convertView.findViewById(R.id.name)).setText(item.destination);

			// Delegates position-based background styling to BaseAdapter.
			setItemBackground(convertView, i);

			return convertView;
		}
	}
}
