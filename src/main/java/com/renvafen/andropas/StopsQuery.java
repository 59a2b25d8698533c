/*
 * Defines a GraphQL query that searches stops by a name argument and turns the response into
 * immutable Java objects through the Apollo runtime. A caller builds a StopsQuery with a non-null
 * name, either directly or via the Builder. The name is kept in Variables, which the runtime sends
 * as the $name variable together with the query text in OPERATION_DEFINITION. For a response,
 * responseFieldMapper supplies a Data.Mapper, which reads the stops list and descends through the
 * Stop, Route, StoptimesWithoutPattern, Trip and Route1 mappers, each reading fields in the order
 * of its class's $responseFields table. Every response class pairs that table with a marshaller
 * that writes the same fields back in the same order, and with equals, hashCode and toString over
 * all fields, caching hashCode and toString after first use.
 */
package com.renvafen.andropas;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Uses Data as both the raw and the wrapped result type, so wrapData passes data through
 * unchanged. The only per-instance state is the final Variables, so a constructed query does not
 * change.
 */
@SuppressWarnings("all")
public final class StopsQuery implements Query<StopsQuery.Data, StopsQuery.Data, StopsQuery.Variables> {
  /**
   * The selection set here must match the $responseFields tables below field for field, because
   * the mappers read only what those tables name. Each object level requests __typename because
   * every response class requires it to be non-null.
   */
  public static final String OPERATION_DEFINITION = "query Stops($name: String!) {\n"
      + "  stops(name: $name) {\n"
      + "    __typename\n"
      + "    gtfsId\n"
      + "    code\n"
      + "    name\n"
      + "    routes {\n"
      + "      __typename\n"
      + "      shortName\n"
      + "      longName\n"
      + "    }\n"
      + "    lat\n"
      + "    lon\n"
      + "    stoptimesWithoutPatterns {\n"
      + "      __typename\n"
      + "      trip {\n"
      + "        __typename\n"
      + "        route {\n"
      + "          __typename\n"
      + "          shortName\n"
      + "        }\n"
      + "      }\n"
      + "      scheduledDeparture\n"
      + "    }\n"
      + "  }\n"
      + "}";

  /**
   * queryDocument() returns just the operation text, because the query references no fragments.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * Constant identifier for this operation, returned by operationId().
   */
  public static final String OPERATION_ID = "2acf0df82388ba9da814a4e0a4231e854c80e2c8ff9c33193b69322a1a77fa6b";

  /**
   * One shared OperationName instance whose name() always returns "Stops", the operation name used
   * in the query text.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "Stops";
    }
  };

  /**
   * Set once in the constructor and never replaced.
   */
  private final StopsQuery.Variables variables;

  /**
   * Rejects a null name with a NullPointerException carrying the message shown, before any
   * Variables exist, so every constructed query has a non-null name variable.
   */
  public StopsQuery(@Nonnull String name) {
    Utils.checkNotNull(name, "name == null");
    this.variables = new StopsQuery.Variables(name);
  }

  @Override
  public StopsQuery.Variables variables() {
    return variables;
  }

  /**
   * Returns a fresh Data.Mapper on each call. That mapper creates its nested Stop, Route,
   * StoptimesWithoutPattern, Trip and Route1 mappers once and reuses them for every list item in
   * the response.
   */
  @Override
  public ResponseFieldMapper<StopsQuery.Data> responseFieldMapper() {
    return new StopsQuery.Data.Mapper();
  }

  @Override
  public StopsQuery.Data wrapData(StopsQuery.Data data) {
    return data;
  }

  /**
   * The only way to get a Builder from outside the package, because the Builder constructor is
   * package-private.
   */
  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  /**
   * Keeps the name both as a typed field and in an insertion-ordered map: valueMap() exposes the
   * map and marshaller() writes the field. Both hold the same value, set once in the constructor.
   */
  public static final class Variables extends Operation.Variables {
    /**
     * transient keeps the map out of Java serialization. Its single entry is keyed "name",
     * matching the $name variable in the query text.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    @Nonnull
    private final String name;

    /**
     * Package-private and does no null check of its own; callers outside the package reach it only
     * through StopsQuery, which checks first.
     */
    Variables(@Nonnull String name) {
      this.name = name;
      this.valueMap.put("name", name);
    }

    @Nonnull
    public String name() {
      return name;
    }

    /**
     * Returns a read-only view, so a caller's put or remove on the result throws
     * UnsupportedOperationException rather than changing the variables.
     */
    @Override
    public Map<String, Object> valueMap() {
      return Collections.unmodifiableMap(valueMap);
    }

    /**
     * Writes the variable as a string under the key "name", which is the value the runtime
     * supplies for $name.
     */
    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("name", name);
        }
      };
    }
  }

  /**
   * Route reached through a stop time's trip. The query asks only for shortName here, whereas
   * Route, used for a stop's own routes, also carries longName.
   */
  public static class Route1 {
    /**
     * Field table shared by mapper and marshaller, both of which access it by index. Index 0 is
     * the required __typename (optional flag false) and index 1 is the optional shortName (flag
     * true), so reordering entries changes what each index means.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forString("shortName", "shortName", null, true, Collections.emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final String shortName;

    /**
     * These three fields cache results lazily. volatile makes a value written by one thread
     * visible to others, and two threads racing on first use just compute the same result twice.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * A null __typename throws NullPointerException; shortName may be null because the field is
     * optional.
     */
    public Route1(@Nonnull String __typename, @Nullable String shortName) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.shortName = shortName;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String shortName() {
      return this.shortName;
    }

    /**
     * Writes fields in table order and passes a null shortName straight through, so the writer
     * records it as null.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], shortName);
        }
      };
    }

    /**
     * Built on the first call and reused afterwards; because the fields are final, the cached text
     * keeps matching them.
     */
    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Route1{"
          + "__typename=" + __typename + ", "
          + "shortName=" + shortName
          + "}";
      }
      return $toString;
    }

    /**
     * Compares __typename without a null check because the constructor guarantees it is non-null;
     * two null shortNames count as equal.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Route1) {
        Route1 that = (Route1) o;
        return this.__typename.equals(that.__typename)
         && ((this.shortName == null) ? (that.shortName == null) : this.shortName.equals(that.shortName));
      }
      return false;
    }

    /**
     * Multiplies by 1000003 and xors in each field in declaration order, with null counting as 0
     * and int overflow wrapping. For a __typename hash t and a null shortName, the result is
     * (1000003 ^ t) * 1000003, since xor with 0 changes nothing. $hashCode is stored before the
     * flag is set, so a thread that sees the flag also sees the value.
     */
    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (shortName == null) ? 0 : shortName.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Reads __typename and then shortName. If the reader yields null for __typename, the
     * constructor throws instead of building a Route1.
     */
    public static final class Mapper implements ResponseFieldMapper<Route1> {
      @Override
      public Route1 map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String shortName = reader.readString($responseFields[1]);
        return new Route1(__typename, shortName);
      }
    }
  }

  /**
   * Trip of a stop time, holding only its route, which is required here, unlike most fields in
   * this query.
   */
  public static class Trip {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forObject("route", "route", null, false, Collections.emptyList())
    };

    @Nonnull
    final String __typename;

    @Nonnull
    final Route1 route;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Checks both fields, so a reader that yields a null route makes construction throw rather
     * than produce a Trip without a route.
     */
    public Trip(@Nonnull String __typename, @Nonnull Route1 route) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.route = Utils.checkNotNull(route, "route == null");
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nonnull
    public Route1 route() {
      return this.route;
    }

    /**
     * Nests the route as a sub-object by handing its own marshaller to writeObject.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeObject($responseFields[1], route.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Trip{"
          + "__typename=" + __typename + ", "
          + "route=" + route
          + "}";
      }
      return $toString;
    }

    /**
     * Uses no null checks, because the constructor has already rejected null for both fields.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Trip) {
        Trip that = (Trip) o;
        return this.__typename.equals(that.__typename)
         && this.route.equals(that.route);
      }
      return false;
    }

    /**
     * Uses the same scheme as Route1; route.hashCode() is cached inside Route1, so hashing a Trip
     * again does little work.
     */
    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= route.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * One Route1.Mapper is created per Trip.Mapper and reused for every trip read through it.
     */
    public static final class Mapper implements ResponseFieldMapper<Trip> {
      final Route1.Mapper route1FieldMapper = new Route1.Mapper();

      @Override
      public Trip map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // readObject gives the callback a reader scoped to the nested route object, which the
        // shared Route1 mapper then maps.
        final Route1 route = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<Route1>() {
          @Override
          public Route1 read(ResponseReader reader) {
            return route1FieldMapper.map(reader);
          }
        });
        return new Trip(__typename, route);
      }
    }
  }

  /**
   * One scheduled stop time at a stop, with an optional trip and an optional departure value.
   */
  public static class StoptimesWithoutPattern {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forObject("trip", "trip", null, true, Collections.emptyList()),
      ResponseField.forLong("scheduledDeparture", "scheduledDeparture", null, true, Collections.emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final Trip trip;

    /**
     * Boxed Long, so an absent departure stays null instead of reading as 0.
     */
    @Nullable
    final Long scheduledDeparture;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Only __typename is checked; trip and scheduledDeparture may be null.
     */
    public StoptimesWithoutPattern(@Nonnull String __typename, @Nullable Trip trip,
        @Nullable Long scheduledDeparture) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.trip = trip;
      this.scheduledDeparture = scheduledDeparture;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public Trip trip() {
      return this.trip;
    }

    @Nullable
    public Long scheduledDeparture() {
      return this.scheduledDeparture;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // A null trip is written as a null object; calling marshaller() on it would throw a
          // NullPointerException.
          writer.writeObject($responseFields[1], trip != null ? trip.marshaller() : null);
          writer.writeLong($responseFields[2], scheduledDeparture);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "StoptimesWithoutPattern{"
          + "__typename=" + __typename + ", "
          + "trip=" + trip + ", "
          + "scheduledDeparture=" + scheduledDeparture
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof StoptimesWithoutPattern) {
        StoptimesWithoutPattern that = (StoptimesWithoutPattern) o;
        // Null-safe for trip and scheduledDeparture. Long.equals compares values, so two
        // separately boxed equal departures match.
        return this.__typename.equals(that.__typename)
         && ((this.trip == null) ? (that.trip == null) : this.trip.equals(that.trip))
         && ((this.scheduledDeparture == null) ? (that.scheduledDeparture == null) : this.scheduledDeparture.equals(that.scheduledDeparture));
      }
      return false;
    }

    /**
     * With a null trip and a null scheduledDeparture, both xors add 0, so the result is (1000003 ^
     * t) * 1000003 * 1000003, wrapped to int, where t is the __typename hash.
     */
    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (trip == null) ? 0 : trip.hashCode();
        h *= 1000003;
        h ^= (scheduledDeparture == null) ? 0 : scheduledDeparture.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Reads __typename, trip and scheduledDeparture in table order, reusing one Trip.Mapper for
     * every stop time this instance reads.
     */
    public static final class Mapper implements ResponseFieldMapper<StoptimesWithoutPattern> {
      final Trip.Mapper tripFieldMapper = new Trip.Mapper();

      @Override
      public StoptimesWithoutPattern map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final Trip trip = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<Trip>() {
          @Override
          public Trip read(ResponseReader reader) {
            return tripFieldMapper.map(reader);
          }
        });
        final Long scheduledDeparture = reader.readLong($responseFields[2]);
        return new StoptimesWithoutPattern(__typename, trip, scheduledDeparture);
      }
    }
  }

  /**
   * Route serving a stop, where both the short name and the long name may be absent.
   */
  public static class Route {
    /**
     * Indices 0 to 2 are shared by the mapper and the marshaller; only __typename is marked
     * required.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forString("shortName", "shortName", null, true, Collections.emptyList()),
      ResponseField.forString("longName", "longName", null, true, Collections.emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final String shortName;

    @Nullable
    final String longName;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Checks only __typename; either name may be null.
     */
    public Route(@Nonnull String __typename, @Nullable String shortName, @Nullable String longName) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.shortName = shortName;
      this.longName = longName;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String shortName() {
      return this.shortName;
    }

    @Nullable
    public String longName() {
      return this.longName;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], shortName);
          writer.writeString($responseFields[2], longName);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Route{"
          + "__typename=" + __typename + ", "
          + "shortName=" + shortName + ", "
          + "longName=" + longName
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Route) {
        Route that = (Route) o;
        return this.__typename.equals(that.__typename)
         && ((this.shortName == null) ? (that.shortName == null) : this.shortName.equals(that.shortName))
         && ((this.longName == null) ? (that.longName == null) : this.longName.equals(that.longName));
      }
      return false;
    }

    /**
     * With both names null, this reduces to (1000003 ^ t) * 1000003 * 1000003, wrapped, for a
     * __typename hash t.
     */
    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (shortName == null) ? 0 : shortName.hashCode();
        h *= 1000003;
        h ^= (longName == null) ? 0 : longName.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Reads the three fields in table order. It creates no nested mappers because Route holds no
     * objects.
     */
    public static final class Mapper implements ResponseFieldMapper<Route> {
      @Override
      public Route map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String shortName = reader.readString($responseFields[1]);
        final String longName = reader.readString($responseFields[2]);
        return new Route(__typename, shortName, longName);
      }
    }
  }

  /**
   * A stop matching the searched name, with a required id and name, an optional code and
   * coordinates, and optional lists of routes and stop times.
   */
  public static class Stop {
    /**
     * Eight entries, indexed 0 to 7 by both the mapper and the marshaller. routes and
     * stoptimesWithoutPatterns are list fields, and __typename, gtfsId and name are the required
     * ones.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forString("gtfsId", "gtfsId", null, false, Collections.emptyList()),
      ResponseField.forString("code", "code", null, true, Collections.emptyList()),
      ResponseField.forString("name", "name", null, false, Collections.emptyList()),
      ResponseField.forList("routes", "routes", null, true, Collections.emptyList()),
      ResponseField.forDouble("lat", "lat", null, true, Collections.emptyList()),
      ResponseField.forDouble("lon", "lon", null, true, Collections.emptyList()),
      ResponseField.forList("stoptimesWithoutPatterns", "stoptimesWithoutPatterns", null, true, Collections.emptyList())
    };

    @Nonnull
    final String __typename;

    @Nonnull
    final String gtfsId;

    @Nullable
    final String code;

    @Nonnull
    final String name;

    @Nullable
    final List<Route> routes;

    /**
     * Coordinates are boxed Doubles, so an absent value stays null instead of reading as 0.0.
     */
    @Nullable
    final Double lat;

    @Nullable
    final Double lon;

    @Nullable
    final List<StoptimesWithoutPattern> stoptimesWithoutPatterns;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Checks __typename, gtfsId and name in that order and throws on the first null. The lists are
     * stored as the references passed in.
     */
    public Stop(@Nonnull String __typename, @Nonnull String gtfsId, @Nullable String code,
        @Nonnull String name, @Nullable List<Route> routes, @Nullable Double lat,
        @Nullable Double lon, @Nullable List<StoptimesWithoutPattern> stoptimesWithoutPatterns) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.gtfsId = Utils.checkNotNull(gtfsId, "gtfsId == null");
      this.code = code;
      this.name = Utils.checkNotNull(name, "name == null");
      this.routes = routes;
      this.lat = lat;
      this.lon = lon;
      this.stoptimesWithoutPatterns = stoptimesWithoutPatterns;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nonnull
    public String gtfsId() {
      return this.gtfsId;
    }

    @Nullable
    public String code() {
      return this.code;
    }

    @Nonnull
    public String name() {
      return this.name;
    }

    @Nullable
    public List<Route> routes() {
      return this.routes;
    }

    @Nullable
    public Double lat() {
      return this.lat;
    }

    @Nullable
    public Double lon() {
      return this.lon;
    }

    @Nullable
    public List<StoptimesWithoutPattern> stoptimesWithoutPatterns() {
      return this.stoptimesWithoutPatterns;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], gtfsId);
          writer.writeString($responseFields[2], code);
          writer.writeString($responseFields[3], name);
          // Casts each list item to Route before marshalling it, so an item of another type throws
          // ClassCastException. The routes reference goes to writeList unchanged, null included.
          writer.writeList($responseFields[4], routes, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeObject(((Route) value).marshaller());
            }
          });
          writer.writeDouble($responseFields[5], lat);
          writer.writeDouble($responseFields[6], lon);
          // Same pattern for stop times: each item must be a StoptimesWithoutPattern, and each is
          // written through its own marshaller.
          writer.writeList($responseFields[7], stoptimesWithoutPatterns, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeObject(((StoptimesWithoutPattern) value).marshaller());
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Stop{"
          + "__typename=" + __typename + ", "
          + "gtfsId=" + gtfsId + ", "
          + "code=" + code + ", "
          + "name=" + name + ", "
          + "routes=" + routes + ", "
          + "lat=" + lat + ", "
          + "lon=" + lon + ", "
          + "stoptimesWithoutPatterns=" + stoptimesWithoutPatterns
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Stop) {
        Stop that = (Stop) o;
        // List fields use List.equals, which compares element by element with each element's
        // equals, so nested routes, stop times, trips and routes of trips all take part in
        // equality.
        return this.__typename.equals(that.__typename)
         && this.gtfsId.equals(that.gtfsId)
         && ((this.code == null) ? (that.code == null) : this.code.equals(that.code))
         && this.name.equals(that.name)
         && ((this.routes == null) ? (that.routes == null) : this.routes.equals(that.routes))
         && ((this.lat == null) ? (that.lat == null) : this.lat.equals(that.lat))
         && ((this.lon == null) ? (that.lon == null) : this.lon.equals(that.lon))
         && ((this.stoptimesWithoutPatterns == null) ? (that.stoptimesWithoutPatterns == null) : this.stoptimesWithoutPatterns.equals(that.stoptimesWithoutPatterns));
      }
      return false;
    }

    /**
     * Folds all eight fields in declaration order. The list hashes come from List.hashCode, which
     * visits every element and so reaches every nested object's cached hash.
     */
    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= gtfsId.hashCode();
        h *= 1000003;
        h ^= (code == null) ? 0 : code.hashCode();
        h *= 1000003;
        h ^= name.hashCode();
        h *= 1000003;
        h ^= (routes == null) ? 0 : routes.hashCode();
        h *= 1000003;
        h ^= (lat == null) ? 0 : lat.hashCode();
        h *= 1000003;
        h ^= (lon == null) ? 0 : lon.hashCode();
        h *= 1000003;
        h ^= (stoptimesWithoutPatterns == null) ? 0 : stoptimesWithoutPatterns.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Both nested mappers are created once per Stop.Mapper and shared across all stops it reads.
     */
    public static final class Mapper implements ResponseFieldMapper<Stop> {
      final Route.Mapper routeFieldMapper = new Route.Mapper();

      final StoptimesWithoutPattern.Mapper stoptimesWithoutPatternFieldMapper = new StoptimesWithoutPattern.Mapper();

      @Override
      public Stop map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String gtfsId = reader.readString($responseFields[1]);
        final String code = reader.readString($responseFields[2]);
        final String name = reader.readString($responseFields[3]);
        // readList calls this reader once per element, and each element is read as an object with
        // the shared Route mapper.
        final List<Route> routes = reader.readList($responseFields[4], new ResponseReader.ListReader<Route>() {
          @Override
          public Route read(ResponseReader.ListItemReader reader) {
            return reader.readObject(new ResponseReader.ObjectReader<Route>() {
              @Override
              public Route read(ResponseReader reader) {
                return routeFieldMapper.map(reader);
              }
            });
          }
        });
        final Double lat = reader.readDouble($responseFields[5]);
        final Double lon = reader.readDouble($responseFields[6]);
        // Works like the routes list; each element is mapped by the shared StoptimesWithoutPattern
        // mapper, which in turn maps its trip and route.
        final List<StoptimesWithoutPattern> stoptimesWithoutPatterns = reader.readList($responseFields[7], new ResponseReader.ListReader<StoptimesWithoutPattern>() {
          @Override
          public StoptimesWithoutPattern read(ResponseReader.ListItemReader reader) {
            return reader.readObject(new ResponseReader.ObjectReader<StoptimesWithoutPattern>() {
              @Override
              public StoptimesWithoutPattern read(ResponseReader reader) {
                return stoptimesWithoutPatternFieldMapper.map(reader);
              }
            });
          }
        });
        return new Stop(__typename, gtfsId, code, name, routes, lat, lon, stoptimesWithoutPatterns);
      }
    }
  }

  /**
   * Root of the response: the optional list of stops returned for the given name.
   */
  public static class Data implements Operation.Data {
    /**
     * The stops field has one argument, name, given as a map with kind Variable and variableName
     * name. This tells the runtime to fill it from the query's $name variable rather than a
     * literal.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("stops", "stops", new UnmodifiableMapBuilder<String, Object>(1)
        .put("name", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "name")
        .build())
      .build(), true, Collections.emptyList())
    };

    @Nullable
    final List<Stop> stops;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * No check here, because stops is optional and may be null.
     */
    public Data(@Nullable List<Stop> stops) {
      this.stops = stops;
    }

    @Nullable
    public List<Stop> stops() {
      return this.stops;
    }

    /**
     * Writes the stops list, handing each Stop to its own marshaller, which recurses down through
     * the nested objects.
     */
    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeList($responseFields[0], stops, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeObject(((Stop) value).marshaller());
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "stops=" + stops
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        return ((this.stops == null) ? (that.stops == null) : this.stops.equals(that.stops));
      }
      return false;
    }

    /**
     * With stops null: h starts at 1 and becomes 1000003 after the multiply; xor with 0 leaves it
     * at 1000003.
     */
    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (stops == null) ? 0 : stops.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Entry point for parsing a response. It reads the stops list and maps every element with one
     * shared Stop.Mapper.
     */
    public static final class Mapper implements ResponseFieldMapper<Data> {
      final Stop.Mapper stopFieldMapper = new Stop.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        final List<Stop> stops = reader.readList($responseFields[0], new ResponseReader.ListReader<Stop>() {
          @Override
          public Stop read(ResponseReader.ListItemReader reader) {
            return reader.readObject(new ResponseReader.ObjectReader<Stop>() {
              @Override
              public Stop read(ResponseReader reader) {
                return stopFieldMapper.map(reader);
              }
            });
          }
        });
        return new Data(stops);
      }
    }
  }

  public static final class Builder {
    @Nonnull
    private String name;

    Builder() {
    }

    /**
     * Returns this for chaining; a later call replaces the earlier name.
     */
    public StopsQuery.Builder name(@Nonnull String name) {
      this.name = name;
      return this;
    }

    /**
     * Throws NullPointerException if name was never set or was set to null. Otherwise each call
     * creates a new StopsQuery with its own Variables.
     */
    public StopsQuery build() {
      Utils.checkNotNull(name, "name == null");
      return new StopsQuery(name);
    }
  }
}
