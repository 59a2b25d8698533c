/*
 * Part of the transport server stand-in (see TransportServer): the small timetable it answers
 * from, read from timetable.json, and what it computes from it. Each line runs both ways from its
 * first to its last departure every `headway` minutes; the minutes between stops follow from the
 * distance and the mode's speed. Stop departures, trip plans and vehicle positions are all worked
 * out from that.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Timetable {
    static final double MAX_WALK = 1500;

    static final class Stop {
        String gtfsId, code, name;
        double lat, lon;
    }

    static final class Line {
        String gtfsId, shortName, longName, mode, liveCode, first, last;
        int type, headway;
        List<String> stops;
    }

    static final class Place {
        String name, locality;
        double lat, lon;
    }

    static final class Disruption {
        int fromDay, toDay;
        String fromTime, toTime, fi, en;
        List<Map<String, String>> lines;
    }

    /** One direction of a line: its stops in order and the seconds from the trip's start to each. */
    static final class Pattern {
        final Line line;
        final int direction;
        final List<Stop> stops = new ArrayList<>();
        int[] offsets;

        Pattern(Line line, int direction) {
            this.line = line;
            this.direction = direction;
        }

        int firstStart() {
            return LocalTime.parse(line.first).toSecondOfDay();
        }

        int tripCount() {
            return (LocalTime.parse(line.last).toSecondOfDay() - firstStart()) / (line.headway * 60) + 1;
        }

        /** Seconds of the service day at which trip k is at stop index i. */
        int time(int trip, int i) {
            return firstStart() + trip * line.headway * 60 + offsets[i];
        }
    }

    /** A ride found for a plan: a trip of a pattern from stop index `from` to stop index `to`. */
    static final class Ride {
        Pattern pattern;
        int trip, from, to;
        double walkBefore, walkAfter, walk;
    }

    /** A vehicle on its way between two stops. */
    static final class Vehicle {
        String id;
        Line line;
        double lat, lon;
        int bearing, direction;
    }

    final List<Stop> stops;
    final List<Line> lines;
    final List<Place> places;
    final List<Disruption> disruptions;
    final JsonArray updates;
    final Map<String, Double> speeds;
    final List<Pattern> patterns = new ArrayList<>();
    final ZoneId zone = ZoneId.systemDefault();

    @SuppressWarnings("unchecked")
    Timetable() {
        Gson gson = new Gson();
        JsonObject data = gson.fromJson(new InputStreamReader(Timetable.class.getResourceAsStream("/timetable.json"), StandardCharsets.UTF_8), JsonObject.class);
        stops = List.of(gson.fromJson(data.get("stops"), Stop[].class));
        lines = List.of(gson.fromJson(data.get("lines"), Line[].class));
        places = List.of(gson.fromJson(data.get("places"), Place[].class));
        disruptions = List.of(gson.fromJson(data.get("disruptions"), Disruption[].class));
        updates = data.getAsJsonArray("updates");
        speeds = gson.fromJson(data.get("speeds"), Map.class);
        for (Line line : lines) {
            for (int direction = 0; direction < 2; direction++) {
                Pattern pattern = new Pattern(line, direction);
                for (String id : line.stops) {
                    pattern.stops.add(stop(id));
                }
                if (direction == 1) {
                    Collections.reverse(pattern.stops);
                }
                pattern.offsets = new int[pattern.stops.size()];
                for (int i = 1; i < pattern.offsets.length; i++) {
                    double seconds = distance(pattern.stops.get(i - 1), pattern.stops.get(i)) / metresPerSecond(line.mode);
                    pattern.offsets[i] = pattern.offsets[i - 1] + (int) Math.ceil(seconds / 60) * 60;
                }
                patterns.add(pattern);
            }
        }
    }

    Stop stop(String gtfsId) {
        for (Stop stop : stops) {
            if (stop.gtfsId.equals(gtfsId)) {
                return stop;
            }
        }
        return null;
    }

    Line line(String gtfsId) {
        for (Line line : lines) {
            if (line.gtfsId.equals(gtfsId)) {
                return line;
            }
        }
        return null;
    }

    List<Line> linesAt(Stop stop) {
        List<Line> result = new ArrayList<>();
        for (Line line : lines) {
            if (line.stops.contains(stop.gtfsId)) {
                result.add(line);
            }
        }
        return result;
    }

    double metresPerSecond(String mode) {
        return speeds.get(mode) / 3.6;
    }

    /** Epoch second of the midnight that starts the day of the given epoch second. */
    long serviceDay(long epochSecond) {
        LocalDate date = java.time.Instant.ofEpochSecond(epochSecond).atZone(zone).toLocalDate();
        return date.atStartOfDay(zone).toEpochSecond();
    }

    /** A trip leaving a stop: the line, the service day's midnight and the seconds after it. */
    static final class Departure {
        final Line line;
        final long serviceDay;
        final int scheduled;

        Departure(Line line, long serviceDay, int scheduled) {
            this.line = line;
            this.serviceDay = serviceDay;
            this.scheduled = scheduled;
        }
    }

    /**
     * Departures from a stop between start and start + range (epoch seconds), soonest first; a
     * line's last stop has no departures.
     */
    List<Departure> departures(Stop stop, long start, int range, int max) {
        List<Departure> result = new ArrayList<>();
        // A window that passes midnight takes in the next day's first trips too.
        for (long day = serviceDay(start); day < start + range; day = serviceDay(day + 36 * 3600)) {
            for (Pattern pattern : patterns) {
                int i = pattern.stops.indexOf(stop);
                if (i < 0 || i == pattern.stops.size() - 1) {
                    continue;
                }
                for (int trip = 0; trip < pattern.tripCount(); trip++) {
                    long time = day + pattern.time(trip, i);
                    if (time >= start && time < start + range) {
                        result.add(new Departure(pattern.line, day, pattern.time(trip, i)));
                    }
                }
            }
        }
        result.sort(Comparator.comparingLong(d -> d.serviceDay + d.scheduled));
        return result.subList(0, Math.min(max, result.size()));
    }

    /**
     * Rides from near the origin to near the destination: for each line direction that serves a
     * stop within walking distance of both ends, in that order, the first trips that leave after
     * `time` (or, arriving by `time`, the last ones that arrive before it). Times are seconds of
     * the service day. Only lines of the given modes ride; walking goes at `walk` metres a second.
     */
    List<Ride> rides(double fromLat, double fromLon, double toLat, double toLon, int time, boolean arriveBy, List<String> modes, double walk) {
        List<Ride> result = new ArrayList<>();
        for (Pattern pattern : patterns) {
            if (!modes.contains(pattern.line.mode)) {
                continue;
            }
            Ride best = null;
            for (int from = 0; from < pattern.stops.size(); from++) {
                double before = distance(fromLat, fromLon, pattern.stops.get(from));
                for (int to = from + 1; to < pattern.stops.size() && before <= MAX_WALK; to++) {
                    double after = distance(toLat, toLon, pattern.stops.get(to));
                    if (after > MAX_WALK) {
                        continue;
                    }
                    Ride ride = new Ride();
                    ride.pattern = pattern;
                    ride.from = from;
                    ride.to = to;
                    ride.walkBefore = before;
                    ride.walkAfter = after;
                    ride.walk = walk;
                    int interval = pattern.line.headway * 60;
                    if (arriveBy) {
                        int latestArrival = time - (int) Math.ceil(after / walk);
                        ride.trip = Math.min(pattern.tripCount() - 1, Math.floorDiv(latestArrival - pattern.time(0, to), interval));
                    } else {
                        int earliestDeparture = time + (int) Math.ceil(before / walk);
                        ride.trip = Math.max(0, Math.floorDiv(earliestDeparture - pattern.time(0, from) + interval - 1, interval));
                    }
                    if (ride.trip < 0 || ride.trip >= pattern.tripCount()) {
                        continue;
                    }
                    if (best == null || (arriveBy ? start(ride) > start(best) : end(ride) < end(best))) {
                        best = ride;
                    }
                }
            }
            if (best != null) {
                result.add(best);
            }
        }
        result.sort(Comparator.comparingInt(this::end));
        return result;
    }

    int start(Ride ride) {
        return ride.pattern.time(ride.trip, ride.from) - (int) Math.ceil(ride.walkBefore / ride.walk);
    }

    int end(Ride ride) {
        return ride.pattern.time(ride.trip, ride.to) + (int) Math.ceil(ride.walkAfter / ride.walk);
    }

    /** The vehicles on their way at the given epoch second, placed between their last and next stop. */
    List<Vehicle> vehicles(long now) {
        int second = (int) (now - serviceDay(now));
        List<Vehicle> result = new ArrayList<>();
        for (Pattern pattern : patterns) {
            for (int trip = 0; trip < pattern.tripCount(); trip++) {
                for (int i = 0; i + 1 < pattern.stops.size(); i++) {
                    int leave = pattern.time(trip, i);
                    int arrive = pattern.time(trip, i + 1);
                    if (second >= leave && second < arrive) {
                        Stop a = pattern.stops.get(i);
                        Stop b = pattern.stops.get(i + 1);
                        double part = (second - leave) / (double) (arrive - leave);
                        Vehicle vehicle = new Vehicle();
                        vehicle.id = pattern.line.gtfsId + "/" + pattern.direction + "/" + trip;
                        vehicle.line = pattern.line;
                        vehicle.direction = pattern.direction + 1;
                        vehicle.lat = a.lat + (b.lat - a.lat) * part;
                        vehicle.lon = a.lon + (b.lon - a.lon) * part;
                        vehicle.bearing = (int) Math.round((Math.toDegrees(Math.atan2((b.lon - a.lon) * Math.cos(Math.toRadians(a.lat)), b.lat - a.lat)) + 360) % 360);
                        result.add(vehicle);
                    }
                }
            }
        }
        return result;
    }

    static double distance(Stop a, Stop b) {
        return distance(a.lat, a.lon, b.lat, b.lon);
    }

    static double distance(double lat, double lon, Stop stop) {
        return distance(lat, lon, stop.lat, stop.lon);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The encoded polyline format (five decimals, latitude first) that the app decodes with PolyUtil. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lon = Math.round(point[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lon - lastLon, out);
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
