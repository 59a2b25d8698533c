/*
 * Lists the stops of one route leg in a dialog and opens a stop's screen when one is tapped. The
 * leg is parsed from the "leg" JSON argument in onCreateView and then backs both the adapter and
 * the click handler.
 */
package com.renvafen.andropas.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvafen.andropas.R;
import com.renvafen.andropas.activities.StopActivity;
import com.renvafen.andropas.pojo.RouteLeg;
import com.renvafen.andropas.pojo.RouteLegLoc;

public class RouteStopsFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	private RouteLeg leg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This must come before any content is added to the dialog.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		ListView lv = new ListView(getActivity());
		lv.setBackgroundColor(getActivity().getResources().getColor(R.color.background_holo_light));
		Bundle b = getArguments();
		leg = RouteLeg.fromJsonObject(b.getString("leg"));
		lv.setOnItemClickListener(this);
		lv.setAdapter(new StopAdapter());

		return lv;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(getActivity(), StopActivity.class);
        // The row position indexes leg.locs directly, because the adapter lists that array in
        // order.
        intent.putExtra("id", leg.locs[i].gtfsId);
        startActivity(intent);
	}

	private class StopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return leg.locs.length;
		}

		@Override
		public RouteLegLoc getItem(int pos) {
			return leg.locs[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			if (view == null) {
				// A row is inflated only when no recycled view is offered; each bind then
				// overwrites all three fields.
				view = getActivity().getLayoutInflater().inflate(R.layout.item_line_stop, null);
			}

			RouteLegLoc stop = getItem(pos);

			TextView number = (TextView) view.findViewById(R.id.number);
			// Numbering starts at 1, so position 0 shows "1.".
			number.setText(pos+1 + ".");

			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(stop.name);

			TextView time = (TextView) view.findViewById(R.id.time);
			// The time field of the shared stop-row layout is always left blank.
			time.setText("");

			return view;
		}
	}

}
