/*
 * Downloads the update list from a fixed address, which the andropas.updates property can
 * override. It passes the parsed Update list to the listener without calling generate.
 */
package com.renvafen.andropas.api;

import com.renvafen.andropas.pojo.Update;

import java.util.List;

public class UpdateSearch extends Search {
	public UpdateSearch(OnUpdateSearchReadyListener listener) {
		super(listener, null);
		// With a charset preset, Request does not infer it from Content-Type.
		encoding = "UTF-8";
	}
	
	public interface OnUpdateSearchReadyListener extends OnSearchReadyListener {
		void onUpdateSearchReady(List<Update> updates, String tag);
	}

	@Override
	protected void ready(String result, String tag) {
		List<Update> updates = Update.fromJson(result);
		((OnUpdateSearchReadyListener) listener).onUpdateSearchReady(updates, tag);
	}

	@Override
	public String getUrl() {
		return System.getProperty("andropas.updates", "http://updates.example/update.json");
	}
}
