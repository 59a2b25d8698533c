/*
 * Backs a list view with a list of Base items: count and lookup read the list directly, and each
 * row's id is its position. setItems only swaps the reference; the view redraws after
 * notifyDataSetChanged. Subclasses draw rows with inflater.
 */
package com.renvafen.andropas.adapters;

import android.app.Activity;
import android.view.LayoutInflater;

import com.renvafen.andropas.pojo.Base;

import java.util.List;

public abstract class ItemAdapter extends BaseAdapter {
	protected List<? extends Base> items;
	protected LayoutInflater inflater;

	public ItemAdapter(Activity activity, List<? extends Base> items) {
		super(activity);
		this.items = items;
		inflater = activity.getLayoutInflater();
	}

	public void setItems(List<? extends Base> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Base getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
