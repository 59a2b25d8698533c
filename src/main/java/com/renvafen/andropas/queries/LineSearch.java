/*
 * Fetches one transit route by its GTFS id through the Apollo GraphQL client and turns the reply
 * into a Line with its stops and shape. search builds and enqueues the query, then returns at
 * once. The outcome reaches the caller later, only through the listener: onLineSearchReady on
 * success, or onSearchError tagged "line".
 */
package com.renvafen.andropas.queries;

import android.util.Log;

import com.renvafen.andropas.ApolloClient;
import com.renvafen.andropas.Application;
import com.renvafen.andropas.LineQuery;
import com.renvafen.andropas.api.Search;
import com.renvafen.andropas.pojo.Coord;
import com.renvafen.andropas.pojo.Line;
import com.renvafen.andropas.pojo.LineStop;
import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.ApolloQueryCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.fetcher.ApolloResponseFetchers;

import java.util.List;

import javax.annotation.Nonnull;

public class LineSearch {
    public static ApolloQueryCall search(final String gtfsId, final OnLineSearchReadyListener listener) {
        LineQuery query = LineQuery.builder().id(gtfsId).build();

        // NETWORK_ONLY makes Apollo skip its cache, so every call goes to the server, even for an
        // id fetched before.
        ApolloQueryCall queryCall = ApolloClient.getApolloClient().query(query).responseFetcher(ApolloResponseFetchers.NETWORK_ONLY);
        queryCall.enqueue(new ApolloCall.Callback<LineQuery.Data>() {
            @Override
            public void onResponse(@Nonnull Response<LineQuery.Data> response) {
                // A reply without data or route is reported as an error.
                if (response.data() == null || response.data().route() == null) {
                    // String.valueOf turns a null error list into the text "null", so the listener
                    // still gets an Exception with a message.
                    listener.onSearchError(new Exception(String.valueOf(response.errors())), "line");
                    return;
                }
                LineQuery.Route route = response.data().route();

                Line l = new Line();
                l.code = route.shortName();
                l.codeShort = route.shortName();
                l.name = route.longName();
                l.type = String.valueOf(route.type());
                l.line_start = "_line start_";
                l.line_end = "_line end_";
                l.gtfsId = route.gtfsId();
                l.shape = new Coord[0];

                // The array is sized to the route's stop list and filled by index, so the server's
                // stop order is kept; an empty list gives a zero-length array.
                l.stops = new LineStop[route.stops().size()];
                for (int i = 0; i < route.stops().size(); i++) {
                    LineQuery.Stop stop = route.stops().get(i);

                    LineStop st = new LineStop();
                    st.gtfsId = stop.gtfsId();
                    st.codeShort = stop.code();
                    st.code = stop.code();
                    st.name = stop.name();
                    st.time = 123;
                    // Coord takes longitude first, as x, and latitude second, as y.
                    st.coord = new Coord(stop.lon(), stop.lat());
                    st.address = "_address_";
                    st.city = "_city_";

                    l.stops[i] = st;
                }

                // Only the first pattern's geometry is used, and its points are copied in order
                // into shape.
                LineQuery.Pattern pattern = route.patterns().get(0);
                List<LineQuery.Geometry> geometries = pattern.geometry();
                l.shape = new Coord[geometries.size()];
                for (int i = 0; i < geometries.size(); i++) {
                    l.shape[i] = new Coord(geometries.get(i).lon(), geometries.get(i).lat());
                }

                listener.onLineSearchReady(l);

            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                // The cause is logged, while the listener gets a new Exception carrying only the
                // outer message.
                Log.e(Application.TAG, Log.getStackTraceString(e.getCause()));
                listener.onSearchError(new Exception(e.getMessage()), "line");
            }
        });

        // The returned call is already enqueued; a caller can keep it to cancel the request
        // through Apollo's call API.
        return queryCall;
    }

    public interface OnLineSearchReadyListener extends Search.OnSearchReadyListener {
        void onLineSearchReady(Line line);
    }
}
