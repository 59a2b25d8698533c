/*
 * Draws each Line as a row with a type icon, in a mode fixed by the constructor. With a
 * FragmentManager, favorite is true: the row shows codeShort over name, plus a divider and a
 * favorite button. The button opens FavoriteFragment with the line's JSON under its type string.
 * Without it, the row shows favoriteName only, and the drag handle appears once there are two or
 * more rows. setItemBackground then picks the card shape.
 */
package com.renvafen.andropas.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.andropas.R;
import com.renvafen.andropas.api.Util;
import com.renvafen.andropas.fragments.FavoriteFragment;
import com.renvafen.andropas.pojo.Base;
import com.renvafen.andropas.pojo.Line;

import java.util.List;

public class LineAdapter extends ItemAdapter {

	private FragmentManager fragmentManager;
	private boolean favorite;

	public LineAdapter(Activity activity, List<? extends Base> items) {
		super(activity, items);
		favorite = false;
	}

	public LineAdapter(Activity activity, List<? extends Base> items, FragmentManager fragmentManager) {
		super(activity, items);
		this.fragmentManager = fragmentManager;
		favorite = true;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final Line item = (Line) getItem(position);

		if (view == null) {
			view = inflater.inflate(R.layout.item_line, null);
		}

		ImageView image = (ImageView) view.findViewById(R.id.image);
		TextView text1 = (TextView) view.findViewById(R.id.text1);
		TextView text2 = (TextView) view.findViewById(R.id.text2);

		image.setImageResource(Util.getLegDrawable(item.type));

		if (favorite) {
			text1.setText(item.codeShort);
			text2.setVisibility(View.VISIBLE);
			text2.setText(item.name);
		} else {
			text1.setText(item.favoriteName);
			text2.setVisibility(View.GONE);
		}

		// These views are only ever made visible here; since the mode is fixed per adapter,
		// recycled rows of the same adapter need no reset.
		if (favorite) {
			view.findViewById(R.id.divider).setVisibility(View.VISIBLE);

			View favorite = view.findViewById(R.id.favorite);
			favorite.setVisibility(View.VISIBLE);
			favorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FavoriteFragment fragment = new FavoriteFragment();

					Bundle bundle = new Bundle();
					// Reads the item again at click time, so a list set by setItems since drawing
					// is used.
					Line item = (Line) getItem(position);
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
