/*
 * Looks up place names for a position: getUrl sets request=reverse_geocode on the shared options.
 * ready parses the location list, calls generate on each entry and trims its name before passing
 * the list to the listener.
 */
package com.renvafen.andropas.api;

import com.renvafen.andropas.pojo.Location;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class ReverseLocationSearch extends Search {
	public interface OnLocationSearchReadyListener extends OnSearchReadyListener {
		void onLocationSearchReady(List<Location> result, String tag);
	}

	public ReverseLocationSearch(HashMap<String, String> options,
			OnLocationSearchReadyListener listener, String tag) {
		super(options, listener, tag);
	}

	public ReverseLocationSearch(HashMap<String, String> options,
			OnLocationSearchReadyListener listener) {
		this(options, listener, null);
	}
	
	public String getUrl() throws UnsupportedEncodingException {
		// This overwrites any request value the caller put in the same map.
		options.put("request", "reverse_geocode");
		return super.getUrl();
	}
	
	@Override
	protected void ready(String result, String tag) {
		List<Location> locations = Location.fromJson(result);
		for (Location location : locations) {
			location.generate();
			// Drops a trailing comma and letters-only word, e.g. "Mannerheimintie 1, Helsinki"
			// gives "Mannerheimintie 1", and "Kauppakatu 1, Hämeenlinna" "Kauppakatu 1".
			location.name = location.name.replaceFirst(",\\s*\\p{L}*$", "");
		}
		((OnLocationSearchReadyListener) listener).onLocationSearchReady(locations, tag);
	}
}
