/*
 * Draws each Stop as a row in a mode fixed by the constructor. With a FragmentManager, the row
 * uses item_favorite_2 and shows name over codeShort. Its favorite button opens FavoriteFragment
 * with the stop's JSON under its type string. Otherwise it uses item_simple_2, shows favoriteName
 * alone, and shows the drag handle once there are two or more rows.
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
import com.renvafen.andropas.pojo.Stop;

import java.util.List;

public class StopAdapter extends ItemAdapter {
	private FragmentManager fragmentManager;
	private boolean favorite = false;

	public StopAdapter(Activity activity, List<? extends Base> items) {
		super(activity, items);
	}

	public StopAdapter(Activity activity, List<? extends Base> items, FragmentManager fragmentManager) {
		super(activity, items);
		favorite = true;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Stop item = (Stop) getItem(position);

		if (view == null) {
			if (favorite) {
				view = inflater.inflate(R.layout.item_favorite_2, null);
			} else {
				view = inflater.inflate(R.layout.item_simple_2, null);
			}
		}

		TextView text1 = (TextView) view.findViewById(R.id.text1);
		TextView text2 = (TextView) view.findViewById(R.id.text2);

		if (favorite) {
			text1.setText(item.name);
			text2.setVisibility(View.VISIBLE);
			text2.setText(item.codeShort);
		} else {
			text1.setText(item.favoriteName);
			text2.setVisibility(View.GONE);
		}

		if (favorite) {
			view.findViewById(R.id.favorite).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FavoriteFragment fragment = new FavoriteFragment();

					Bundle bundle = new Bundle();
					// Looked up again at click time, so the list current then is used.
					Stop item = (Stop) getItem(position);
					bundle.putSerializable(item.getTypeString(), item.toJson());

					fragment.setArguments(bundle);
					fragment.show(fragmentManager, "favorite");
				}
			});
		} else if (getCount() > 1) {
			view.findViewById(R.id.drag).setVisibility(View.VISIBLE);
		}

		setItemBackground(view, position);

		return view;
	}
}
