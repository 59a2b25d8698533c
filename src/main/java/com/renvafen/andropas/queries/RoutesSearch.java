/*
 * Plans journeys between two coordinates through the Apollo GraphQL client and converts each
 * returned itinerary into a Route made of RouteLegs. search first turns the form values into query
 * variables: the date and time strings, the mode list, walking speed and one optional optimisation
 * setting. It then enqueues the query and returns the pending call. The reply is walked itinerary
 * by itinerary and leg by leg. Each leg's intermediate stops and decoded polyline are filled in,
 * and the Route's first, last, first-transit and last-transit leg references are set along the
 * way. The finished list goes to the listener with the caller's tag.
 */
package com.renvafen.andropas.queries;

import android.util.Log;

import com.renvafen.andropas.ApolloClient;
import com.renvafen.andropas.Application;
import com.renvafen.andropas.RoutesQuery;
import com.renvafen.andropas.api.Search;
import com.renvafen.andropas.pojo.Coord;
import com.renvafen.andropas.pojo.Route;
import com.renvafen.andropas.pojo.RouteLeg;
import com.renvafen.andropas.pojo.RouteLegLoc;
import com.renvafen.andropas.type.Mode;
import com.renvafen.andropas.type.OptimizeType;
import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.ApolloQueryCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.fetcher.ApolloResponseFetchers;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;

public class RoutesSearch {

    /**
     * dateTime is epoch milliseconds, formatted in the device's default time zone; arriveBy makes
     * it the arrival time instead of the departure. transportTypes, walkSpeed and optimize are the
     * route search form's transport_types, walk_speed (metres a minute) and optimize.
     */
    public static ApolloQueryCall search(Coord from, Coord to, boolean arriveBy, long dateTime, String transportTypes, String walkSpeed, String optimize, final OnRoutesSearchReadyListener listener, final String callTag) {
        // Date and time are formatted separately from the same instant in the device's default
        // zone; the date is in yyyy-MM-dd form and the time is 24-hour HH:mm, such as "13:05".
        SimpleDateFormat format;
        format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(new Date(dateTime));
        format = new SimpleDateFormat("HH:mm");
        String time = format.format(new Date(dateTime));

        // Coord keeps longitude in x and latitude in y, so y feeds the lat variables and x the lon
        // ones. In the mode string, "|uline|service" must be removed before '|' becomes ','.
        // walkSpeed divides metres a minute by 60 to give metres a second, so "84" becomes 1.4. A
        // non-numeric walkSpeed throws NumberFormatException before anything is sent.
        RoutesQuery.Builder builder = RoutesQuery.builder().date(date)
                .time(time)
                .fromLat(from.y)
                .fromLon(from.x)
                .arriveBy(arriveBy)
                .toLat(to.y)
                .toLon(to.x)
                // For example "walk|ferry|bus|uline|service|metro" gives "WALK,FERRY,BUS,SUBWAY".
                .modes(transportTypes.replace("|uline|service", "").replace("metro", "subway").replace("train", "rail").replace('|', ',').toUpperCase())
                .walkSpeed(Double.parseDouble(walkSpeed) / 60);
        // A set variable is sent even when null, so "default" sets none of the three.
        if (optimize.equals("fastest"))
            builder.optimize(OptimizeType.QUICK);
        else if (optimize.equals("least_walking"))
            builder.walkReluctance(5.0);
        else if (optimize.equals("least_transfers"))
            builder.transferPenalty(600);
        // Any optimize value other than the three checked above leaves all three variables unset,
        // just as "default" does.
        RoutesQuery query = builder.build();

        // NETWORK_ONLY skips Apollo's cache, so each search asks the server for current plans.
        ApolloQueryCall queryCall = ApolloClient.getApolloClient().query(query).responseFetcher(ApolloResponseFetchers.NETWORK_ONLY);
        queryCall.enqueue(new ApolloCall.Callback<RoutesQuery.Data>() {
            @Override
            public void onResponse(@Nonnull Response<RoutesQuery.Data> response) {
                List<Route> result = new ArrayList<>();

                // A reply without data or plan is reported as an error.
                if (response.data() == null || response.data().plan() == null) {
                    // A null error list becomes the text "null"; the caller's tag is returned with
                    // the error.
                    listener.onSearchError(new Exception(String.valueOf(response.errors())), callTag);
                    return;
                }
                List<RoutesQuery.Itinerary> itineraries = response.data().plan().itineraries();

                // Each itinerary becomes one Route in server order. An empty itinerary list is
                // delivered as an empty result through onRoutesSearchReady, not as an error.
                for (RoutesQuery.Itinerary i : itineraries) {
                    Route r = new Route();

                    List<RoutesQuery.Leg> legs = i.legs();

                    // startTime and endTime are used directly as epoch milliseconds. Each field
                    // gets its own Calendar, so changing one never shifts another.
                    r.departure = Calendar.getInstance();
                    r.departure.setTimeInMillis(i.startTime());
                    r.arrival = Calendar.getInstance();
                    r.arrival.setTimeInMillis(i.endTime());
                    r.legs = new RouteLeg[legs.size()];
                    r.duration = (double) i.duration();
                    // The itinerary's walk distance already sums its walk legs.
                    r.walkLength = i.walkDistance();
                    for (int legCounter = 0; legCounter < legs.size(); legCounter++) {
                        RoutesQuery.Leg leg = legs.get(legCounter);

                        RouteLeg l = new RouteLeg();
                        // Walk legs have no route, so gtfsId is null for them and code and
                        // codeShort are left untouched below.
                        l.gtfsId = leg.route() != null ? leg.route().gtfsId() : null;
                        l.departure = Calendar.getInstance();
                        l.departure.setTimeInMillis(leg.startTime());
                        l.arrival = Calendar.getInstance();
                        l.arrival.setTimeInMillis(leg.endTime());
                        l.from = leg.from().name();
                        l.to = leg.to().name();
                        // A leg starting at a place named "origin" in any letter case, such as
                        // "Origin", gets a null from.
                        if (l.from.toLowerCase().equals("origin"))
                            l.from = null;

                        if (leg.route() != null) {
                            l.code = leg.route().shortName();
                            l.codeShort = leg.route().shortName();
                        }

                        l.duration = leg.duration();
                        l.length = leg.distance();
                        // The mode's text is lowercased, so WALK becomes "walk".
                        l.type = leg.mode().toString().toLowerCase();
                        l.shape = new Coord[0];
                        l.locs = new RouteLegLoc[0];

                        // With a single leg it is both the first and the last.
                        if (legCounter == 0)
                            r.firstLeg = l;
                        if (legCounter == legs.size() - 1)
                            r.lastLeg = l;

                        // The first non-walk leg becomes firstLineLeg, and each one overwrites
                        // lastLineLeg, so with one transit leg both are that leg.
                        if (r.firstLineLeg == null && leg.mode() != Mode.WALK)
                            r.firstLineLeg = l;
                        if (leg.mode() != Mode.WALK)
                            r.lastLineLeg = l;

                        // The empty locs set above is replaced by one RouteLegLoc for each
                        // intermediate stop, kept in server order.
                        l.locs = new RouteLegLoc[leg.intermediateStops().size()];
                        for (int locCounter = 0; locCounter < leg.intermediateStops().size(); locCounter++) {
                            RoutesQuery.IntermediateStop loc = leg.intermediateStops().get(locCounter);

                            RouteLegLoc location = new RouteLegLoc();
                            location.gtfsId = loc.gtfsId();
                            location.coord = new Coord(loc.lon(), loc.lat());
                            location.code = loc.code();
                            location.codeShort = loc.code();
                            location.name = loc.name();
                            location.departure = Calendar.getInstance();
                            location.arrival = Calendar.getInstance();

                            l.locs[locCounter] = location;
                        }

                        // firstLoc and lastLoc are set only when the leg has at least one
                        // intermediate stop; with exactly one, both refer to it.
                        if (l.locs.length > 0) {
                            l.firstLoc = l.locs[0];
                            l.lastLoc = l.locs[l.locs.length - 1];
                        }

                        // legGeometry holds an encoded polyline; PolyUtil.decode expands it to
                        // LatLng points. Each point is stored as Coord(longitude, latitude), which
                        // reverses LatLng's order.
                        List<LatLng> points = PolyUtil.decode(leg.legGeometry().points());
                        l.shape = new Coord[points.size()];
                        for (int pointCounter = 0; pointCounter < points.size(); pointCounter++) {
                            LatLng p = points.get(pointCounter);
                            l.shape[pointCounter] = new Coord(p.longitude, p.latitude);
                        }

                        // Legs are stored at their own index, so r.legs follows server order with
                        // no gaps.
                        r.legs[legCounter] = l;
                    }

                    result.add(r);
                }

                // The listener is called once, after every itinerary is converted, with the tag
                // unchanged.
                listener.onRoutesSearchReady(result, callTag);
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                // The cause is logged, and the listener gets only the outer message with callTag.
                Log.e(Application.TAG, Log.getStackTraceString(e.getCause()));
                listener.onSearchError(new Exception(e.getMessage()), callTag);
            }
        });

        return queryCall;
    }

    public interface OnRoutesSearchReadyListener extends Search.OnSearchReadyListener {
        void onRoutesSearchReady(List<Route> routes, String callTag);
    }
}
