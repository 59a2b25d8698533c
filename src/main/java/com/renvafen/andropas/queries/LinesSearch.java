/*
 * Searches transit routes by name through the Apollo GraphQL client and converts every route in
 * the reply into a Line with stops and shape. search builds and enqueues the query and returns the
 * pending call. Results come back asynchronously through the listener, and the caller's callTag is
 * passed through unchanged on both success and error. This lets one listener tell apart
 * overlapping searches.
 */
package com.renvafen.andropas.queries;

import android.util.Log;

import com.renvafen.andropas.ApolloClient;
import com.renvafen.andropas.Application;
import com.renvafen.andropas.LinesQuery;
import com.renvafen.andropas.api.Search;
import com.renvafen.andropas.pojo.Coord;
import com.renvafen.andropas.pojo.Line;
import com.renvafen.andropas.pojo.LineStop;
import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.ApolloQueryCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.fetcher.ApolloResponseFetchers;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class LinesSearch {
    public static ApolloQueryCall search(final String name, final OnLinesSearchReadyListener listener, final String callTag) {
        LinesQuery query = LinesQuery.builder().name(name).build();

        // NETWORK_ONLY bypasses Apollo's cache, so repeating a name always queries the server
        // again.
        ApolloQueryCall queryCall = ApolloClient.getApolloClient().query(query).responseFetcher(ApolloResponseFetchers.NETWORK_ONLY);
        queryCall.enqueue(new ApolloCall.Callback<LinesQuery.Data>() {
            @Override
            public void onResponse(@Nonnull Response<LinesQuery.Data> response) {
                List<Line> result = new ArrayList<>();

                // An empty list yields an empty result; missing data is reported as an error.
                if (response.data() == null || response.data().routes() == null) {
                    // The caller's tag goes back with the error; a null error list is reported as
                    // the text "null".
                    listener.onSearchError(new Exception(String.valueOf(response.errors())), callTag);
                    return;
                }
                List<LinesQuery.Route> routes = response.data().routes();
                // Each route is converted the same way LineSearch converts its single route, and
                // result keeps the server's route order.
                for (LinesQuery.Route route : routes) {
                    Line l = new Line();
                    l.code = route.shortName();
                    l.codeShort = route.shortName();
                    l.name = route.longName();
                    l.type = String.valueOf(route.type());
                    l.line_start = "_line start_";
                    l.line_end = "_line end_";
                    l.gtfsId = route.gtfsId();
                    l.shape = new Coord[0];

                    // Stops are stored by index in server order; a route with no stops gets a
                    // zero-length array.
                    l.stops = new LineStop[route.stops().size()];
                    for (int i = 0; i < route.stops().size(); i++) {
                        LinesQuery.Stop stop = route.stops().get(i);

                        LineStop st = new LineStop();
                        st.gtfsId = stop.gtfsId();
                        st.codeShort = stop.code();
                        st.code = stop.code();
                        st.name = stop.name();
                        st.time = 123;
                        // Coord takes longitude first, as x, then latitude, as y.
                        st.coord = new Coord(stop.lon(), stop.lat());
                        st.address = "_address_";
                        st.city = "_city_";

                        l.stops[i] = st;
                    }

                    // The shape is built from the first pattern's geometry only, copied point by
                    // point.
                    LinesQuery.Pattern pattern = route.patterns().get(0);
                    List<LinesQuery.Geometry> geometries = pattern.geometry();
                    l.shape = new Coord[geometries.size()];
                    for (int i = 0; i < geometries.size(); i++) {
                        l.shape[i] = new Coord(geometries.get(i).lon(), geometries.get(i).lat());
                    }

                    result.add(l);
                }

                // The list is delivered once, after every route has been converted, together with
                // the original callTag.
                listener.onLinesSearchReady(result, callTag);
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                Log.e(Application.TAG, Log.getStackTraceString(e.getCause()));
                // The cause is logged; the listener only sees the outer message, tagged with
                // callTag.
                listener.onSearchError(new Exception(e.getMessage()), callTag);
            }
        });

        return queryCall;
    }

    public interface OnLinesSearchReadyListener extends Search.OnSearchReadyListener {
        void onLinesSearchReady(List<Line> lines, String callTag);
    }
}
