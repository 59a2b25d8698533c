/*
 * Stand-in for the transport servers the app talks to, which can't be had here: the GraphQL
 * routing API, the search API, the disruption feed, the update list and the live vehicle feed.
 * It runs on this machine and answers from timetable.json (see Timetable): every answer is worked
 * out from the request and that data.
 *
 * Start it alone with: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.TransportServer
 * It prints the -D settings that point the app at it; start() sets them in this JVM.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.language.IntValue;
import graphql.language.StringValue;
import graphql.schema.Coercing;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLScalarType;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.Timetable.map;

/**
 * Answers the app's routing GraphQL, search, disruption, update and live vehicle requests on
 * loopback ports, working each answer out from the local timetable data rather than from the real
 * transport services.
 */
public final class TransportServer {
    private static final String SCHEMA = "scalar Long\n"
            + "type Query { stop(id: String!): Stop  stops(name: String): [Stop]  route(id: String!): Route  routes(name: String): [Route]\n"
            + "  plan(from: InputCoordinates, to: InputCoordinates, date: String, time: String, arriveBy: Boolean,\n"
            + "    modes: String, walkSpeed: Float, optimize: OptimizeType, walkReluctance: Float, transferPenalty: Int): Plan }\n"
            + "input InputCoordinates { lat: Float!  lon: Float! }\n"
            + "type Stop { gtfsId: String!  id: ID!  name: String!  code: String  lat: Float  lon: Float  routes: [Route!]\n"
            + "  stoptimesWithoutPatterns(startTime: Long, timeRange: Int, numberOfDepartures: Int): [Stoptime] }\n"
            + "type Stoptime { scheduledDeparture: Int  serviceDay: Long  trip: Trip }\n"
            + "type Trip { route: Route! }\n"
            + "type Route { gtfsId: String!  shortName: String  longName: String  type: Int  patterns: [Pattern]  stops: [Stop] }\n"
            + "type Pattern { geometry: [Coordinates] }\n"
            + "type Coordinates { lat: Float  lon: Float }\n"
            + "type Plan { itineraries: [Itinerary]! }\n"
            + "type Itinerary { startTime: Long  endTime: Long  duration: Long  walkDistance: Float  legs: [Leg]! }\n"
            + "type Leg { startTime: Long  endTime: Long  mode: Mode  duration: Float  distance: Float  route: Route  from: Place!  to: Place!\n"
            + "  intermediateStops: [Stop]  legGeometry: Geometry }\n"
            + "enum Mode { BUS FERRY RAIL SUBWAY TRAM WALK }\n"
            + "enum OptimizeType { QUICK }\n"
            + "type Place { name: String! }\n"
            + "type Geometry { points: String }\n";

    private static TransportServer running;

    private final Timetable timetable = new Timetable();
    private final Gson gson = new Gson();
    private final GraphQL graphQL;
    private final HttpServer http;
    private final ServerSocket live;

    private TransportServer(int httpPort, int livePort) throws IOException {
        graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(SCHEMA), wiring())).build();
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/graphql", this::graphql);
        http.createContext("/geocoding/v1/search", this::search);
        http.createContext("/xml/v2", this::disruptions);
        http.createContext("/update.json", exchange -> reply(exchange, 200, "application/json; charset=utf-8", timetable.updates.toString()));
        http.start();
        live = new ServerSocket(livePort, 0, local);
        Thread liveThread = new Thread(this::serveLive, "live feed");
        liveThread.setDaemon(true);
        liveThread.start();
    }

    /** Starts the stand-in once in this JVM, on free ports, and points the app's settings at it. */
    public static synchronized void start() throws IOException {
        if (running == null) {
            running = new TransportServer(0, 0);
            for (Map.Entry<String, String> setting : running.settings().entrySet()) {
                System.setProperty(setting.getKey(), setting.getValue());
            }
        }
    }

    public static void main(String[] args) throws IOException {
        TransportServer server = new TransportServer(args.length > 0 ? Integer.parseInt(args[0]) : 8642, args.length > 1 ? Integer.parseInt(args[1]) : 8643);
        System.out.println("Transport server stand-in running; point the app at it with:");
        for (Map.Entry<String, String> setting : server.settings().entrySet()) {
            System.out.println("  -D" + setting.getKey() + "=" + setting.getValue());
        }
    }

    private Map<String, String> settings() {
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        Map<String, String> settings = new java.util.LinkedHashMap<>();
        settings.put("andropas.graphql", base + "/graphql");
        settings.put("andropas.search", base + "/geocoding/v1/search?lang=fi");
        settings.put("andropas.disruptions", base + "/xml/v2");
        settings.put("andropas.updates", base + "/update.json");
        settings.put("andropas.live.host", "127.0.0.1");
        settings.put("andropas.live.port", String.valueOf(live.getLocalPort()));
        return settings;
    }

    // ---- GraphQL ----

    private RuntimeWiring wiring() {
        GraphQLScalarType longType = GraphQLScalarType.newScalar().name("Long").coercing(new Coercing<Object, Object>() {
            @Override
            public Object serialize(Object value) {
                return ((Number) value).longValue();
            }

            @Override
            public Object parseValue(Object input) {
                return input instanceof Number ? ((Number) input).longValue() : Long.parseLong(input.toString());
            }

            @Override
            public Object parseLiteral(Object input) {
                return input instanceof IntValue ? ((IntValue) input).getValue().longValue() : Long.parseLong(((StringValue) input).getValue());
            }
        }).build();
        return RuntimeWiring.newRuntimeWiring()
                .scalar(longType)
                .type("Query", type -> type
                        .dataFetcher("stop", env -> stopMap(timetable.stop(env.getArgument("id"))))
                        .dataFetcher("stops", env -> {
                            List<Object> result = new ArrayList<>();
                            for (Timetable.Stop stop : timetable.stops) {
                                if (matches(stop.name, env.getArgument("name")) || matches(stop.code, env.getArgument("name"))) {
                                    result.add(stopMap(stop));
                                }
                            }
                            return result;
                        })
                        .dataFetcher("route", env -> routeMap(timetable.line(env.getArgument("id"))))
                        .dataFetcher("routes", env -> {
                            String name = env.getArgument("name");
                            List<Object> result = new ArrayList<>();
                            for (Timetable.Line line : timetable.lines) {
                                if (name == null || line.shortName.toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT)) || matches(line.longName, name)) {
                                    result.add(routeMap(line));
                                }
                            }
                            return result;
                        })
                        .dataFetcher("plan", this::plan))
                .type("Stop", type -> type
                        .dataFetcher("routes", env -> {
                            List<Object> result = new ArrayList<>();
                            for (Timetable.Line line : timetable.linesAt(stop(env))) {
                                result.add(routeMap(line));
                            }
                            return result;
                        })
                        .dataFetcher("stoptimesWithoutPatterns", env -> {
                            Long start = env.getArgument("startTime");
                            Integer range = env.getArgument("timeRange");
                            Integer max = env.getArgument("numberOfDepartures");
                            List<Object> result = new ArrayList<>();
                            for (Timetable.Departure departure : timetable.departures(stop(env), start != null && start > 0 ? start : java.time.Instant.now().getEpochSecond(),
                                    range != null ? range : 86400, max != null ? max : 5)) {
                                result.add(map("scheduledDeparture", departure.scheduled, "serviceDay", departure.serviceDay, "trip", map("route", routeMap(departure.line))));
                            }
                            return result;
                        }))
                .type("Route", type -> type
                        .dataFetcher("stops", env -> {
                            List<Object> result = new ArrayList<>();
                            for (String id : line(env).stops) {
                                result.add(stopMap(timetable.stop(id)));
                            }
                            return result;
                        })
                        .dataFetcher("patterns", env -> {
                            List<Object> geometry = new ArrayList<>();
                            for (String id : line(env).stops) {
                                Timetable.Stop stop = timetable.stop(id);
                                geometry.add(map("lat", stop.lat, "lon", stop.lon));
                            }
                            return List.of(map("geometry", geometry));
                        }))
                .build();
    }

    private Timetable.Stop stop(DataFetchingEnvironment env) {
        return timetable.stop((String) ((Map<?, ?>) env.getSource()).get("gtfsId"));
    }

    private Timetable.Line line(DataFetchingEnvironment env) {
        return timetable.line((String) ((Map<?, ?>) env.getSource()).get("gtfsId"));
    }

    private static boolean matches(String value, String query) {
        return value != null && query != null && value.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    private static Map<String, Object> stopMap(Timetable.Stop stop) {
        return stop == null ? null : map("gtfsId", stop.gtfsId, "id", "Stop:" + stop.gtfsId, "name", stop.name, "code", stop.code, "lat", stop.lat, "lon", stop.lon);
    }

    private static Map<String, Object> routeMap(Timetable.Line line) {
        return line == null ? null : map("gtfsId", line.gtfsId, "shortName", line.shortName, "longName", line.longName, "type", line.type);
    }

    /**
     * A plan: a walk to a stop near the origin, a ride to a stop near the destination and a walk
     * on, for each line direction that can make the trip; just a walk when none can and the
     * destination is within walking distance. Only the modes asked for are used, walking goes at the
     * speed asked for, and the route type orders the itineraries: earliest arrival first for
     * QUICK, least walking first with a walk reluctance, fewest rides first with a transfer
     * penalty.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> plan(DataFetchingEnvironment env) {
        Map<String, Number> from = env.getArgument("from");
        Map<String, Number> to = env.getArgument("to");
        double fromLat = from.get("lat").doubleValue(), fromLon = from.get("lon").doubleValue();
        double toLat = to.get("lat").doubleValue(), toLon = to.get("lon").doubleValue();
        long day = LocalDate.parse((String) env.getArgument("date")).atStartOfDay(timetable.zone).toEpochSecond();
        int time = LocalTime.parse((String) env.getArgument("time")).toSecondOfDay();
        boolean arriveBy = Boolean.TRUE.equals(env.getArgument("arriveBy"));
        List<String> modes = List.of(env.getArgumentOrDefault("modes", "BUS,FERRY,RAIL,SUBWAY,TRAM,WALK").split(","));
        double walk = env.getArgumentOrDefault("walkSpeed", timetable.metresPerSecond("WALK"));

        List<Map<String, Object>> itineraries = new ArrayList<>();
        // Each itinerary built here has exactly one ride between two walks and never a transfer,
        // whereas a real journey planner can chain several rides.
        for (Timetable.Ride ride : timetable.rides(fromLat, fromLon, toLat, toLon, time, arriveBy, modes, walk)) {
            Timetable.Pattern pattern = ride.pattern;
            Timetable.Stop board = pattern.stops.get(ride.from);
            Timetable.Stop alight = pattern.stops.get(ride.to);
            long leave = day + pattern.time(ride.trip, ride.from);
            long arrive = day + pattern.time(ride.trip, ride.to);
            List<Object> stops = new ArrayList<>();
            List<double[]> points = new ArrayList<>();
            for (Timetable.Stop stop : pattern.stops.subList(ride.from, ride.to + 1)) {
                stops.add(stopMap(stop));
                points.add(new double[]{stop.lat, stop.lon});
            }
            List<Object> legs = new ArrayList<>();
            legs.add(walk(day + timetable.start(ride), leave, "Origin", fromLat, fromLon, board.name, board.lat, board.lon));
            legs.add(map("startTime", leave * 1000, "endTime", arrive * 1000, "mode", pattern.line.mode, "duration", (double) (arrive - leave),
                    "distance", distance(points), "route", routeMap(pattern.line), "from", map("name", board.name), "to", map("name", alight.name),
                    "intermediateStops", stops, "legGeometry", map("points", Timetable.encode(points))));
            legs.add(walk(arrive, day + timetable.end(ride), alight.name, alight.lat, alight.lon, "Destination", toLat, toLon));
            itineraries.add(itinerary(legs, ride.walkBefore + ride.walkAfter));
        }
        // Only whether walkReluctance or transferPenalty is present picks the sort key here; their
        // values are ignored, unlike the real planner, which weighs walking and transfers by them
        // during its search.
        if ("QUICK".equals(env.getArgument("optimize"))) {
            itineraries.sort(Comparator.comparingLong(i -> (Long) i.get("endTime")));
        } else if (env.getArgument("walkReluctance") != null) {
            itineraries.sort(Comparator.comparingDouble(i -> (Double) i.get("walkDistance")));
        } else if (env.getArgument("transferPenalty") != null) {
            itineraries.sort(Comparator.comparingLong(i -> ((List<Map<String, Object>>) i.get("legs")).stream().filter(leg -> !"WALK".equals(leg.get("mode"))).count()));
        }
        // At most five itineraries are kept, and the schema has no argument to ask for another
        // count, unlike the real planner, which takes the number of itineraries wanted.
        itineraries = itineraries.subList(0, Math.min(5, itineraries.size()));
        double walkDistance = Timetable.distance(fromLat, fromLon, toLat, toLon);
        if (itineraries.isEmpty() && modes.contains("WALK") && walkDistance <= Timetable.MAX_WALK) {
            int seconds = (int) Math.ceil(walkDistance / walk);
            long start = day + (arriveBy ? time - seconds : time);
            itineraries.add(itinerary(List.of(walk(start, start + seconds, "Origin", fromLat, fromLon, "Destination", toLat, toLon)), walkDistance));
        }
        return map("itineraries", itineraries);
    }

    private static Map<String, Object> walk(long start, long end, String fromName, double fromLat, double fromLon, String toName, double toLat, double toLon) {
        // A walk leg is a straight line between its two ends, so its distance and geometry ignore
        // streets, unlike the walking routes a real planner returns.
        List<double[]> points = List.of(new double[]{fromLat, fromLon}, new double[]{toLat, toLon});
        return map("startTime", start * 1000, "endTime", end * 1000, "mode", "WALK", "duration", (double) (end - start), "distance", distance(points),
                "route", null, "from", map("name", fromName), "to", map("name", toName), "intermediateStops", List.of(),
                "legGeometry", map("points", Timetable.encode(points)));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> itinerary(List<Object> legs, double walkDistance) {
        long start = (Long) ((Map<String, Object>) legs.get(0)).get("startTime");
        long end = (Long) ((Map<String, Object>) legs.get(legs.size() - 1)).get("endTime");
        return map("startTime", start, "endTime", end, "duration", (end - start) / 1000, "walkDistance", walkDistance, "legs", legs);
    }

    private static double distance(List<double[]> points) {
        double metres = 0;
        for (int i = 1; i < points.size(); i++) {
            metres += Timetable.distance(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        }
        return metres;
    }

    @SuppressWarnings("unchecked")
    private void graphql(HttpExchange exchange) throws IOException {
        JsonObject request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        Map<String, Object> variables = request.has("variables") && request.get("variables").isJsonObject()
                ? gson.fromJson(request.get("variables"), Map.class) : new HashMap<>();
        ExecutionResult result = graphQL.execute(ExecutionInput.newExecutionInput()
                .query(request.get("query").getAsString())
                .variables(variables)
                .build());
        reply(exchange, 200, "application/json; charset=utf-8", gson.toJson(result.toSpecification()));
    }

    // ---- Search API ----

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> options = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            options.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        String request = options.getOrDefault("request", "");
        JsonArray features = new JsonArray();
        String body;
        switch (request) {
            case "":
                if (!options.containsKey("text")) {
                    reply(exchange, 400, "text/plain; charset=utf-8", "text or request needed");
                    return;
                }
                for (Timetable.Place place : timetable.places) {
                    if (matches(place.name, options.get("text"))) {
                        features.add(feature(place.name, place.locality, place.lat, place.lon));
                    }
                }
                for (Timetable.Stop stop : timetable.stops) {
                    if (matches(stop.name, options.get("text"))) {
                        // Every matching stop gets the locality Helsinki wherever it lies, while
                        // the real search reports each result's own locality.
                        features.add(feature(stop.name, "Helsinki", stop.lat, stop.lon));
                    }
                }
                body = featureCollection(features);
                break;
            case "reverse_geocode": {
                double[] point = coordinate(options.get("coordinate"));
                Timetable.Place nearest = null;
                for (Timetable.Place place : timetable.places) {
                    if (nearest == null || Timetable.distance(point[1], point[0], place.lat, place.lon) < Timetable.distance(point[1], point[0], nearest.lat, nearest.lon)) {
                        nearest = place;
                    }
                }
                features.add(feature(nearest.name, nearest.locality, nearest.lat, nearest.lon));
                body = featureCollection(features);
                break;
            }
            case "stops_area": {
                double[] center = coordinate(options.get("center_coordinate"));
                double radius = Double.parseDouble(options.get("diameter")) / 2;
                List<Object> areas = new ArrayList<>();
                for (Timetable.Stop stop : timetable.stops) {
                    if (Timetable.distance(center[1], center[0], stop) <= radius) {
                        areas.add(map("name", stop.name, "code", stop.gtfsId, "codeShort", stop.code, "coords", stop.lon + "," + stop.lat, "address", "", "city", "Helsinki"));
                    }
                }
                body = gson.toJson(areas);
                break;
            }
            case "cycling":
                body = gson.toJson(cycling(coordinate(options.get("from")), coordinate(options.get("to"))));
                break;
            default:
                reply(exchange, 400, "text/plain; charset=utf-8", "unknown request " + request);
                return;
        }
        reply(exchange, 200, "application/json; charset=utf-8", body);
    }

    /** "lon,lat" as {lon, lat}. */
    private static double[] coordinate(String value) {
        String[] parts = value.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static JsonObject feature(String name, String locality, double lat, double lon) {
        JsonObject properties = new JsonObject();
        properties.addProperty("name", name);
        properties.addProperty("locality", locality);
        JsonArray coordinates = new JsonArray();
        coordinates.add(lon);
        coordinates.add(lat);
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", "Point");
        geometry.add("coordinates", coordinates);
        JsonObject feature = new JsonObject();
        feature.addProperty("type", "Feature");
        feature.add("properties", properties);
        feature.add("geometry", geometry);
        return feature;
    }

    private static String featureCollection(JsonArray features) {
        JsonObject collection = new JsonObject();
        collection.addProperty("type", "FeatureCollection");
        collection.add("features", features);
        return collection.toString();
    }

    /** A cycling route straight from one point to the other, in two path parts of five steps each. */
    private static Map<String, Object> cycling(double[] from, double[] to) {
        // Besides running straight, the first half is always labelled street and the second
        // cycleway, whereas a real cycling route follows the street and path network.
        List<Object> path = new ArrayList<>();
        double total = 0;
        for (int part = 0; part < 2; part++) {
            List<Object> points = new ArrayList<>();
            for (int step = part * 5; step <= part * 5 + 5; step++) {
                points.add(map("x", from[0] + (to[0] - from[0]) * step / 10, "y", from[1] + (to[1] - from[1]) * step / 10));
            }
            double length = Timetable.distance(from[1] + (to[1] - from[1]) * part / 2, from[0] + (to[0] - from[0]) * part / 2,
                    from[1] + (to[1] - from[1]) * (part + 1) / 2, from[0] + (to[0] - from[0]) * (part + 1) / 2);
            total += length;
            path.add(map("type", part == 0 ? "street" : "cycleway", "points", points, "length", length));
        }
        return map("path", path, "length", total);
    }

    // ---- Disruption feed ----

    /** The feed as indented XML, with each disruption's validity placed around today's date. */
    private void disruptions(HttpExchange exchange) throws IOException {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        LocalDate today = LocalDate.now(timetable.zone);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DISRUPTIONS>\n");
        int id = 1;
        for (Timetable.Disruption disruption : timetable.disruptions) {
            // Status is always 1 and each validity is shifted to days around today, unlike a real
            // feed, whose disruptions carry their own fixed dates.
            xml.append("  <DISRUPTION id=\"").append(id++).append("\">\n    <VALIDITY status=\"1\" from=\"")
                    .append(today.plusDays(disruption.fromDay).atTime(LocalTime.parse(disruption.fromTime)).format(format))
                    .append("\" to=\"").append(today.plusDays(disruption.toDay).atTime(LocalTime.parse(disruption.toTime)).format(format))
                    .append("\"/>\n    <INFO>\n      <TEXT lang=\"fi\">").append(escape(disruption.fi))
                    .append("</TEXT>\n      <TEXT lang=\"en\">").append(escape(disruption.en)).append("</TEXT>\n    </INFO>\n    <TARGETS>\n");
            for (Map<String, String> line : disruption.lines) {
                xml.append("      <LINE linetype=\"").append(line.get("mode")).append("\">").append(escape(line.get("name"))).append("</LINE>\n");
            }
            xml.append("    </TARGETS>\n  </DISRUPTION>\n");
        }
        reply(exchange, 200, "text/xml; charset=utf-8", xml.append("</DISRUPTIONS>\n").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- Live feed ----

    /**
     * Each client logs in with one line; from then on it gets, every two seconds, a line for each
     * vehicle running: id;;type;;lat;lon;;bearing;;;;;line code;direction
     */
    private void serveLive() {
        while (!live.isClosed()) {
            try {
                final Socket client = live.accept();
                Thread thread = new Thread(() -> {
                    try (Socket socket = client) {
                        new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                        PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                        while (!out.checkError()) {
                            for (Timetable.Vehicle vehicle : timetable.vehicles(java.time.Instant.now().getEpochSecond())) {
                                out.println(vehicle.id + ";0;" + liveType(vehicle.line.mode) + ";0;" + vehicle.lat + ";" + vehicle.lon + ";0;"
                                        + vehicle.bearing + ";0;0;0;0;" + vehicle.line.liveCode + ";" + vehicle.direction);
                            }
                            out.println("ping");
                            Thread.sleep(2000);
                        }
                    } catch (IOException | InterruptedException ignored) {
                    }
                }, "live client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The feed's own type numbers: 0 bus, 1 tram, 2 metro, 4 train, 5 ferry. */
    private static int liveType(String mode) {
        switch (mode) {
            case "TRAM":
                return 1;
            case "SUBWAY":
                return 2;
            case "RAIL":
                return 4;
            case "FERRY":
                return 5;
            default:
                return 0;
        }
    }

    public static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
