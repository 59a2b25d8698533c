/*
 * Runs a text search for locations through the Search base class and hands the parsed list to a
 * location listener. The two constructors differ only in whether a call tag is given.
 */
package com.renvafen.andropas.queries;

import com.renvafen.andropas.api.Search;
import com.renvafen.andropas.pojo.Location;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class LocationsSearch extends Search {
    public LocationsSearch(String text, OnLocationsSearchReadyListener listener, String callTag) {
        super("text", text, listener, callTag);
    }

    public LocationsSearch(String text, OnLocationsSearchReadyListener listener) {
        // Without a tag, null is passed as callTag and comes back to the listener as null.
        super("text", text, listener, null);
    }

    @Override
    public String getUrl() throws UnsupportedEncodingException {
        return super.getUrl();
    }

    /**
     * Parses data as JSON into Locations and calls generate on each before passing the list on
     * with the tag. The listener cast holds because both constructors accept only an
     * OnLocationsSearchReadyListener.
     */
    @Override
    protected void ready(String data, String callTag) {
        List<Location> locations = Location.fromJson(data);

        for (Location location : locations) {
            location.generate();
        }

        ((OnLocationsSearchReadyListener) listener).onLocationsSearchReady(locations, callTag);
    }

    public interface OnLocationsSearchReadyListener extends Search.OnSearchReadyListener {
        void onLocationsSearchReady(List<Location> locations, String callTag);
    }
}
