/*
 * Fetches stops: getUrl sets request=stop, time_limit=360 and dep_limit=20 before Search builds
 * the URL. ready parses the stop list, calls generate on each stop and passes the list to the
 * listener.
 */
package com.renvafen.andropas.api;

import com.renvafen.andropas.pojo.Stop;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

public class StopSearch extends Search {
	public interface OnStopSearchReadyListener extends OnSearchReadyListener {
		void onStopSearchReady(List<Stop> stops, String tag);
	}

	public StopSearch(HashMap<String, String> options, OnStopSearchReadyListener listener,
			String tag) {
		super(options, listener, tag);
	}

	public String getUrl() throws UnsupportedEncodingException {
		// These puts overwrite any values the caller gave for the same three keys.
		options.put("request", "stop");
		options.put("time_limit", "360");
		options.put("dep_limit", "20");
		return super.getUrl();
	}

	public StopSearch(HashMap<String, String> options, OnStopSearchReadyListener listener) {
		this(options, listener, null);
	}

	@Override
	protected void ready(String result, String tag) throws ParseException {
		List<Stop> stops = Stop.fromJson(result);
		for (Stop stop : stops)
			stop.generate();
		((OnStopSearchReadyListener) listener).onStopSearchReady(stops, tag);
	}
}
