/*
 * Runs a geocoding lookup: getUrl sets request=geocode before Search appends every option to the
 * URL. ready parses the JSON list of locations, calls generate on each and hands the list to the
 * listener. An empty response body reaches ready as the text [], which Request substitutes.
 */
package com.renvafen.andropas.api;

import com.renvafen.andropas.pojo.Location;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class LocationSearch extends Search {
	public interface OnLocationSearchReadyListener extends OnSearchReadyListener {
		void onLocationSearchReady(List<Location> result, String tag);
	}

	public LocationSearch(HashMap<String, String> options,
			OnLocationSearchReadyListener listener, String tag) {
		super(options, listener, tag);
	}

	public LocationSearch(HashMap<String, String> options,
			OnLocationSearchReadyListener listener) {
		this(options, listener, null);
	}
	
	public String getUrl() throws UnsupportedEncodingException {
		options.put("request", "geocode");
		return super.getUrl();
	}
	
	@Override
	protected void ready(String result, String tag) {
		List<Location> locations = Location.fromJson(result);
		for (Location location : locations) {
			location.generate();
		}
		((OnLocationSearchReadyListener) listener).onLocationSearchReady(locations, tag);
	}
}
