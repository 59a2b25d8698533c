/*
 * Draws each Location as a one-line row; favorite mode uses item_favorite_2 with a favorite
 * button, the other mode uses item_simple_2. The text is favoriteName if set, else "name, city":
 * "Central" in "North" shows "Central, North". A favorite tap opens FavoriteFragment with the
 * location's JSON under its type string. Outside favorite mode, the drag handle shows only after
 * setDrag(true) and with two or more rows.
 */
package com.renvafen.andropas.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvafen.andropas.R;
import com.renvafen.andropas.fragments.FavoriteFragment;
import com.renvafen.andropas.pojo.Base;
import com.renvafen.andropas.pojo.Location;

import java.util.List;

public class LocationAdapter extends ItemAdapter {
	private FragmentManager fragmentManager;
	private boolean favorite = false;
	private boolean drag = false;

	public LocationAdapter(Activity activity, List<? extends Base> items) {
		super(activity, items);
	}

	public LocationAdapter(Activity activity, List<? extends Base> items, FragmentManager fragmentManager) {
		super(activity, items);
		this.fragmentManager = fragmentManager;
		favorite = true;
	}

	public void setDrag(boolean drag) {
		this.drag = drag;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final Location item = (Location) getItem(position);

		if (view == null) {
			// The layout depends on the fixed mode, so a recycled view already has the right one.
			if (favorite) {
				view = inflater.inflate(R.layout.item_favorite_2, null);
			} else {
				view = inflater.inflate(R.layout.item_simple_2, null);
			}
		}

		TextView text1 = (TextView) view.findViewById(R.id.text1);
		TextView text2 = (TextView) view.findViewById(R.id.text2);

		if (item.favoriteName != null) {
			text1.setText(item.favoriteName);
			text2.setVisibility(View.GONE);
		} else if (item.locType.equals("stop")) {
			text1.setText(item.name + ", " + item.city);
			text2.setVisibility(View.GONE);
		} else {
			text1.setText(item.name + ", " + item.city);
			text2.setVisibility(View.GONE);
		}

		if (favorite) {
			view.findViewById(R.id.favorite).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FavoriteFragment fragment = new FavoriteFragment();

					Bundle bundle = new Bundle();
					// Looked up again on click, so the current list is used.
					Location item = (Location) getItem(position);
					bundle.putSerializable(item.getTypeString(), item.toJson());

					fragment.setArguments(bundle);
					fragment.show(fragmentManager, "favorite");
				}
			});
		} else if (drag && getCount() > 1) {
			view.findViewById(R.id.drag).setVisibility(View.VISIBLE);
		}

		setItemBackground(view, position);

		return view;
	}
}
