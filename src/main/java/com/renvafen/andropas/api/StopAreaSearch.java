/*
 * Searches stop areas: getUrl sets request=stops_area in the options. ready parses the JSON into
 * StopArea objects, calls generate on each and gives the list to the listener. Its only
 * constructor leaves the tag null.
 */
package com.renvafen.andropas.api;

import com.renvafen.andropas.pojo.StopArea;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

public class StopAreaSearch extends Search {

	public StopAreaSearch(HashMap<String, String> options,
			OnStopAreaSearchReadyListener listener) {
		super(options, listener);
	}

	public interface OnStopAreaSearchReadyListener extends
			OnSearchReadyListener {
		void onStopAreaSearchReady(List<StopArea> result, String tag);
	}
	
	public String getUrl() throws UnsupportedEncodingException {
		options.put("request", "stops_area");
		return super.getUrl();
	}

	@Override
	protected void ready(String result, String tag) throws ParseException {
		
		List<StopArea> stops = StopArea.fromJson(result);
		for (StopArea st : stops)
			st.generate();
		((OnStopAreaSearchReadyListener) listener).onStopAreaSearchReady(stops, tag);
	}
}
