/*
 * Fetches one stop by GTFS id, with departures from a given start time, through the Apollo GraphQL
 * client. The reply becomes a Stop holding its coordinates, the routes that serve it and its
 * upcoming departures. search enqueues the query and returns the pending call. The result or the
 * error reaches the listener later, tagged "stop" on the error path.
 */
package com.renvafen.andropas.queries;

import android.util.Log;

import com.renvafen.andropas.ApolloClient;
import com.renvafen.andropas.Application;
import com.renvafen.andropas.StopQuery;
import com.renvafen.andropas.api.Search;
import com.renvafen.andropas.pojo.Coord;
import com.renvafen.andropas.pojo.Stop;
import com.renvafen.andropas.pojo.StopDeparture;
import com.renvafen.andropas.pojo.StopLine;
import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.ApolloQueryCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.fetcher.ApolloResponseFetchers;

import java.util.Calendar;

import javax.annotation.Nonnull;

public class StopSearch {
    public static ApolloQueryCall search(String gtfsId, Long time, final OnStopSearchReadyListener listener) {
        // time is passed to the query's startTime as given.
        StopQuery query = StopQuery.builder().id(gtfsId).startTime(time).build();
        // NETWORK_ONLY bypasses the cache, so the departures are always fetched from the server.
        ApolloQueryCall queryCall = ApolloClient.getApolloClient().query(query).responseFetcher(ApolloResponseFetchers.NETWORK_ONLY);
        queryCall.enqueue(new ApolloCall.Callback<StopQuery.Data>() {
            @Override
            public void onResponse(@Nonnull Response<StopQuery.Data> response) {
                // Missing data or stop is reported as an error.
                if (response.data() == null || response.data().stop() == null) {
                    // A null error list is reported as the text "null", under the fixed tag
                    // "stop".
                    listener.onSearchError(new Exception(String.valueOf(response.errors())), "stop");
                    return;
                }
                StopQuery.Stop stop = response.data().stop();

                Stop s = new Stop();
                s.gtfsId = stop.gtfsId();
                s.name = stop.name();
                s.code = stop.code();
                s.codeShort = stop.code();
                s.address = "";
                s.city = "";
                // coord is Coord(longitude, latitude), and coords joins the same two values as
                // "lon,lat"; for example, lon 24.5 and lat 60.1 give "24.5,60.1".
                s.coord = new Coord(stop.lon(), stop.lat());
                s.coords = stop.lon() + "," + stop.lat();
                // One StopLine per serving route, in server order; the route's long name is used
                // as the destination.
                s.stopLines = new StopLine[stop.routes().size()];
                for(int j = 0; j < stop.routes().size(); j++) {
                    StopQuery.Route route = stop.routes().get(j);

                    StopLine line = new StopLine();
                    line.gtfsId = route.gtfsId();
                    line.codeShort = route.shortName();
                    line.code = route.shortName();
                    line.destination = route.longName();

                    s.stopLines[j] = line;
                }
                // One StopDeparture per stop time, in server order, with the route details read
                // through the stop time's trip.
                s.departures = new StopDeparture[stop.stoptimesWithoutPatterns().size()];
                for(int j = 0; j < stop.stoptimesWithoutPatterns().size(); j++) {
                    StopQuery.StoptimesWithoutPattern departureRaw = stop.stoptimesWithoutPatterns().get(j);

                    StopDeparture departure = new StopDeparture();

                    departure.gtfsId = departureRaw.trip().route().gtfsId();
                    departure.code = departureRaw.trip().route().shortName();
                    departure.codeShort = departureRaw.trip().route().shortName();
                    departure.destination = departureRaw.trip().route().longName();
                    departure.timedate = Calendar.getInstance();
                    // serviceDay plus scheduledDeparture is a time in seconds, turned into
                    // milliseconds by the long 1000L. For example, 1000000 plus 3600 gives
                    // 1003600000 ms.
                    departure.timedate.setTimeInMillis((departureRaw.serviceDay() + departureRaw.scheduledDeparture()) * 1000L);

                    s.departures[j] = departure;
                }

                listener.onStopSearchReady(s);
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                Log.e(Application.TAG, Log.getStackTraceString(e.getCause()));
                // The cause is logged; the listener sees only the outer message, tagged "stop".
                listener.onSearchError(new Exception(e.getMessage()), "stop");
            }
        });

        return queryCall;
    }

    public interface OnStopSearchReadyListener extends Search.OnSearchReadyListener {
        void onStopSearchReady(Stop stop);
    }
}
