/*
 * Searches stops by name through the Apollo GraphQL client and converts each one into a Stop with
 * its coordinates. search enqueues the query and returns the pending call. The list, or an error,
 * reaches the listener asynchronously, along with the caller's callTag.
 */
package com.renvafen.andropas.queries;

import android.util.Log;

import com.renvafen.andropas.ApolloClient;
import com.renvafen.andropas.Application;
import com.renvafen.andropas.StopsQuery;
import com.renvafen.andropas.api.Search;
import com.renvafen.andropas.pojo.Coord;
import com.renvafen.andropas.pojo.Stop;
import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.ApolloQueryCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.fetcher.ApolloResponseFetchers;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class StopsSearch {
    public static ApolloQueryCall search(final String name, final OnStopsSearchReadyListener listener, final String callTag) {
        StopsQuery query = StopsQuery.builder().name(name).build();
        // NETWORK_ONLY skips Apollo's cache, so every name search goes to the server.
        ApolloQueryCall queryCall = ApolloClient.getApolloClient().query(query).responseFetcher(ApolloResponseFetchers.NETWORK_ONLY);
        queryCall.enqueue(new ApolloCall.Callback<StopsQuery.Data>() {
            @Override
            public void onResponse(@Nonnull Response<StopsQuery.Data> response) {
                List<Stop> stops = new ArrayList<>();

                // An empty list produces an empty result; missing data is reported as an error.
                if (response.data() == null || response.data().stops() == null) {
                    // A null error list is reported as "null", and the caller's tag is returned
                    // with it.
                    listener.onSearchError(new Exception(String.valueOf(response.errors())), callTag);
                    return;
                }
                List<StopsQuery.Stop> stopsRaw = response.data().stops();

                // Each stop in the reply becomes one Stop, appended in server order.
                for(StopsQuery.Stop stopRaw : stopsRaw) {
                    Stop stop = new Stop();
                    stop.gtfsId = stopRaw.gtfsId();
                    stop.code = stopRaw.code();
                    stop.codeShort = stopRaw.code();
                    stop.address = "";
                    stop.city = "";
                    stop.coord = new Coord(stopRaw.lon(), stopRaw.lat());
                    // coords is "lon,lat" built from the same values as coord, longitude first.
                    stop.coords = stopRaw.lon() + "," + stopRaw.lat();
                    stop.name = stopRaw.name();

                    stops.add(stop);
                }

                // The whole list is delivered in one callback, with callTag passed back unchanged.
                listener.onStopSearchReady(stops, callTag);
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                Log.e(Application.TAG, Log.getStackTraceString(e.getCause()));
                // The cause is logged, and the listener gets only the outer message with callTag.
                listener.onSearchError(new Exception(e.getMessage()), callTag);
            }
        });

        return queryCall;
    }

    /**
     * Its callback shares the name onStopSearchReady with the single-stop listener but takes a
     * list and a tag, so a class implementing both gets two overloads.
     */
    public interface OnStopsSearchReadyListener extends Search.OnSearchReadyListener {
        void onStopSearchReady(List<Stop> stops, String callTag);
    }
}
