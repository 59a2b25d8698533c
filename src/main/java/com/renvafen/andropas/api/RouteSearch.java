/*
 * Plans journeys: getUrl fixes request=route, detail=full and show=5 in the options. ready keeps
 * only the first alternative of each returned group, then parses the routes, calls generate on
 * each and passes them to the listener.
 */
package com.renvafen.andropas.api;

import com.renvafen.andropas.pojo.Route;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RouteSearch extends Search {

	public interface OnRouteSearchReadyListener extends
			OnSearchReadyListener {
		void onRouteSearchReady(List<Route> result, String tag);
	}

	public RouteSearch(HashMap<String, String> options,
			OnRouteSearchReadyListener listener, String tag) {
		super(options, listener, tag);
	}

	public RouteSearch(HashMap<String, String> options,
			OnRouteSearchReadyListener listener) {
		this(options, listener, null);
	}

	public String getUrl() throws UnsupportedEncodingException {
		options.put("request", "route");
		options.put("detail", "full");
		options.put("show", "5");
		return super.getUrl();
	}

	@Override
	protected void ready(String result, String tag) throws JSONException,
			ParseException {
		
		// The response is an array of arrays, so [[a,b],[c]] becomes [a,c]. An empty inner array
		// makes getJSONObject throw, and Search reports that through onSearchError.
		JSONArray allroutes = new JSONArray(result);
		JSONArray routes = new JSONArray();
		for (int i = 0; i < allroutes.length(); i++)
			routes.put(allroutes.getJSONArray(i).getJSONObject(0)); // poistetaan liian monet vaihtoehdot, vain ensimmäinen jätetään
		List<Route> allTrips = Route.fromJson(routes.toString());
		for (Route trip : allTrips) {
			trip.generate();
		}
		((OnRouteSearchReadyListener) listener).onRouteSearchReady(allTrips, tag);
	}

}
