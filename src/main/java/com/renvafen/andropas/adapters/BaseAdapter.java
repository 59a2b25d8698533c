package com.renvafen.andropas.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.renvafen.andropas.Misc;
import com.renvafen.andropas.R;

/**
 * Empty base adapter. Its only shared behaviour is the card backgrounds that give list rows a top,
 * middle and bottom look.
 */
public class BaseAdapter extends android.widget.BaseAdapter {
	protected Activity activity;

	public BaseAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public void setItemBackground(View view, int position) {
		// A recycled row may have been the last one, so its bottom padding is first put back to
		// its top padding, as the rows' layouts have it.
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingTop());
		// A single row gets a full card. In a longer list the first row is the top, the last is
		// the bottom and the rest are middles.
		if (position == 0 && getCount() == 1) {
			view.setBackgroundResource(R.drawable.card_full);

		} else if (position == 0) {
			view.setBackgroundResource(R.drawable.card_top);

		} else if (position == getCount() - 1) {
			// A recycled view keeps this background until a later call sets it again.
			view.setBackgroundResource(R.drawable.card_bottom);

			// Add extra bottom padding to the last list item
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingTop() + Misc.dpToPx(view.getContext(), 2));

		} else {
			view.setBackgroundResource(R.drawable.card_middle);
		}
	}
}
