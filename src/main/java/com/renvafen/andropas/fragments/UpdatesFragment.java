/*
 * Shows a cancelable dialog of release notes, built from a JSON string passed as the "updates"
 * argument and parsed by Update.fromJson.
 */
package com.renvafen.andropas.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvafen.andropas.R;
import com.renvafen.andropas.pojo.Update;

import java.util.Locale;

public class UpdatesFragment extends DialogFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(getString(R.string.update_title));
		// Tapping outside the dialog dismisses it.
		getDialog().setCanceledOnTouchOutside(true);

		View view = inflater.inflate(R.layout.fragment_updates, null);
		LinearLayout layout = (LinearLayout)view;

		// Callers must supply the "updates" argument; each parsed Update becomes one item_update
		// row appended to the root LinearLayout in order.
		for(Update update : Update.fromJson(getArguments().getString("updates"))) {
			View update_item = inflater.inflate(R.layout.item_update, null);

			((TextView)update_item.findViewById(R.id.title)).setText(update.date + " - " + update.versionName);

			String content;

			// Only a default locale language of "en" picks content_en; every other language, such
			// as "sv", falls back to content_fi.
			if (Locale.getDefault().getLanguage().toLowerCase().equals("en")) {
				content = update.content_en;
			} else {
				content = update.content_fi;
			}

            ((TextView)update_item.findViewById(R.id.text)).setText(content);

			layout.addView(update_item);
		}

		return view;
	}
}
