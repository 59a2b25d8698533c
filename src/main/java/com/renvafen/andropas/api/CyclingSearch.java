/*
 * Fetches a single cycling result: getUrl adds request=cycling to the options map before Search
 * builds the URL. ready then parses the whole response as one JSON object and hands it to the
 * cycling listener. A JSONException or ParseException thrown here is caught by Search and reported
 * through onSearchError.
 */
package com.renvafen.andropas.api;

import com.renvafen.andropas.pojo.Cycling;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;

public class CyclingSearch extends Search {

	public interface OnCyclingSearchReadyListener extends
			OnSearchReadyListener {
		void onCyclingSearchReady(Cycling result, String tag);
	}

	public CyclingSearch(HashMap<String, String> options,
			OnCyclingSearchReadyListener listener) {
		this(options, listener, null);
	}

	public CyclingSearch(HashMap<String, String> options,
			OnCyclingSearchReadyListener listener, String tag) {
		super(options, listener, tag);
	}

	public String getUrl() throws UnsupportedEncodingException {
		options.put("request", "cycling");
		return super.getUrl();
	}

	@Override
	protected void ready(String result, String tag) throws JSONException,
			ParseException {
		Cycling cycling = Cycling.fromJsonObject(result);
		((OnCyclingSearchReadyListener) listener).onCyclingSearchReady(
				cycling, tag);
	}

}
