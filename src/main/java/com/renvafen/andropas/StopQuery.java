/*
 * Defines one GraphQL query, its input variables, and the typed tree its response is read into.
 * The query fetches a stop by identifier and its departures from a start time. A caller builds a
 * StopQuery either through its constructor or through Builder, and the two values are held in
 * Variables. The client sends them through Variables.marshaller alongside the query text. On
 * response, Data.Mapper reads the stop, whose Mapper in turn calls the Route,
 * StoptimesWithoutPattern, Trip and Route1 mappers, each pulling fields in the order of its own
 * $responseFields table. Each marshaller writes the same fields back out through those same
 * tables.
 */
package com.renvafen.andropas;

import com.renvafen.andropas.type.CustomType;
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
 * The response type and the wrapped data type are both Data, so wrapData returns its argument
 * unchanged and there is no separate wrapper layer.
 */
public final class StopQuery implements Query<StopQuery.Data, StopQuery.Data, StopQuery.Variables> {
  /**
   * Only $id and $startTime vary between requests. The departure window arguments timeRange and
   * numberOfDepartures are fixed literals in the text and are repeated as literals in
   * Stop.$responseFields. Every selection set asks for __typename because each mapped class reads
   * that field as non-null.
   */
  public static final String OPERATION_DEFINITION = "query Stop($id: String!, $startTime: Long!) {\n"
      + "  stop(id: $id) {\n"
      + "    __typename\n"
      + "    gtfsId\n"
      + "    id\n"
      + "    name\n"
      + "    code\n"
      + "    lat\n"
      + "    lon\n"
      + "    routes {\n"
      + "      __typename\n"
      + "      gtfsId\n"
      + "      shortName\n"
      + "      longName\n"
      + "    }\n"
      + "    stoptimesWithoutPatterns(startTime: $startTime, timeRange: 900, numberOfDepartures: 100) {\n"
      + "      __typename\n"
      + "      scheduledDeparture\n"
      + "      serviceDay\n"
      + "      trip {\n"
      + "        __typename\n"
      + "        route {\n"
      + "          __typename\n"
      + "          gtfsId\n"
      + "          shortName\n"
      + "          longName\n"
      + "        }\n"
      + "      }\n"
      + "    }\n"
      + "  }\n"
      + "}";

  /**
   * Fixed identifier returned by operationId(); it is kept as given and not derived here from the
   * query text.
   */
  public static final String OPERATION_ID = "5b78e5d8e03d68c2fde0d4bf29042e1fc5413bbac977d38d09fd19edaa231d61";

  /**
   * The document sent to the server is exactly the definition above, with no fragments appended.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * A single shared anonymous instance, so name() returns the same object for every StopQuery.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "Stop";
    }
  };

  /**
   * Set once in the constructor, so a query's variables cannot change after creation.
   */
  private final StopQuery.Variables variables;

  /**
   * Both values are checked before Variables is built, so a null id or startTime fails here rather
   * than later when the request is serialized.
   */
  public StopQuery(@Nonnull String id, @Nonnull Long startTime) {
    Utils.checkNotNull(id, "id == null");
    Utils.checkNotNull(startTime, "startTime == null");
    variables = new StopQuery.Variables(id, startTime);
  }

  @Override
  public StopQuery.Variables variables() {
    return variables;
  }

  /**
   * A fresh mapper per call; its nested field mappers are created with it and hold no per-response
   * state.
   */
  @Override
  public ResponseFieldMapper<StopQuery.Data> responseFieldMapper() {
    return new StopQuery.Data.Mapper();
  }

  /**
   * The returned Builder starts with both fields unset, and build() rejects it until both setters
   * have been called with non-null values.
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
   * Identity, because Query is parameterized with Data for both the raw and the wrapped data type.
   */
  @Override
  public StopQuery.Data wrapData(StopQuery.Data data) {
    return data;
  }

  /**
   * Root of the response tree, holding only the top-level stop field, which the server may return
   * as null.
   */
  public static class Data implements Operation.Data {
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("stop", "stop", new UnmodifiableMapBuilder<String, Object>(1)
        .put("id", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "id")
          .build())
        .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Null when the response has no stop for the requested id.
     */
    @Nullable
    final StopQuery.Stop stop;

    /**
     * Built lazily on the first toString() call and reused afterwards; the text reflects field
     * contents at that first call.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    /**
     * Separate flag because a computed hash of 0 would otherwise be indistinguishable from "not
     * yet computed".
     */
    private volatile boolean $hashCodeMemoized;

    /**
     * No null check here, unlike the nested types, because the query allows the stop to be absent.
     */
    public Data(@Nullable StopQuery.Stop stop) {
      this.stop = stop;
    }

    public @Nullable StopQuery.Stop stop() {
      return this.stop;
    }

    /**
     * Writes stop through its own marshaller so nested fields are emitted by the classes that own
     * them.
     */
    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null stop is written as a null object instead of calling marshaller() on it.
          writer.writeObject($responseFields[0], stop != null ? stop.marshaller() : null);
        }
      };
    }

    /**
     * Concurrent first calls may each build the string; the last write wins and both values are
     * equal given unchanged fields.
     */
    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "stop=" + stop
          + "}";
      }
      return $toString;
    }

    /**
     * Only another Data can be equal; two Data with null stop compare equal.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof StopQuery.Data) {
        StopQuery.Data that = (StopQuery.Data) o;
        // Null-aware comparison, so a null stop equals only another null stop.
        return (this.stop == null) ? (that.stop == null) : this.stop.equals(that.stop);
      }
      return false;
    }

    /**
     * Example: with stop null, h starts at 1, becomes 1000003 after the multiply, and XOR with 0
     * leaves 1000003, which is cached.
     */
    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        // The multiply-then-XOR step is shared by every hashCode in this class tree, with int
        // overflow simply wrapping around.
        h *= 1000003;
        h ^= (stop == null) ? 0 : stop.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Turns a response reader into Data by delegating the stop object to Stop.Mapper.
     */
    public static final class Mapper implements ResponseFieldMapper<StopQuery.Data> {
      /**
       * Created once per Data.Mapper and reused for each read, which works because Stop.Mapper
       * keeps only child mappers.
       */
      final StopQuery.Stop.Mapper stopFieldMapper = new StopQuery.Stop.Mapper();

      @Override
      public StopQuery.Data map(ResponseReader reader) {
        // The object reader is only invoked when the response carries a non-null stop; otherwise
        // stop stays null.
        final StopQuery.Stop stop = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<StopQuery.Stop>() {
          @Override
          public StopQuery.Stop read(ResponseReader reader) {
            return stopFieldMapper.map(reader);
          }
        });
        return new StopQuery.Data(stop);
      }
    }
  }

  /**
   * A stop's scalar fields plus its served routes and its upcoming departures; the first four
   * fields are required and the rest may be null.
   */
  public static class Stop {
    /**
     * Indexes in this table are referenced by number in marshaller() and Mapper.map(), so
     * reordering entries breaks both unless every index is updated. Entry 2 must stay a
     * custom-type field because both sides cast it to CustomTypeField. The last entry carries
     * startTime as a variable reference and the two fixed literals from the query text.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("gtfsId", "gtfsId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("code", "code", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("lat", "lat", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("lon", "lon", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("routes", "routes", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("stoptimesWithoutPatterns", "stoptimesWithoutPatterns", new UnmodifiableMapBuilder<String, Object>(3)
        .put("startTime", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "startTime")
          .build())
        .put("timeRange", 900)
        .put("numberOfDepartures", 100)
        .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Required fields are enforced by checkNotNull in the constructor, so a response missing any
     * of them fails when the Stop is built.
     */
    @Nonnull
    final String __typename;

    @Nonnull
    final String gtfsId;

    @Nonnull
    final String id;

    @Nonnull
    final String name;

    /**
     * Optional scalars are stored as given, with null meaning the server returned no value.
     */
    @Nullable
    final String code;

    @Nullable
    final Double lat;

    @Nullable
    final Double lon;

    /**
     * Stored by reference, not copied, so changes made through the caller's list show in equals
     * and hashCode, but not in a toString already cached.
     */
    @Nullable
    final List<Route> routes;

    @Nullable
    final List<StoptimesWithoutPattern> stoptimesWithoutPatterns;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Argument order matches the $responseFields order and is the order Mapper.map passes values
     * in.
     */
    public Stop(@Nonnull String __typename, @Nonnull String gtfsId, @Nonnull String id,
                @Nonnull String name, @Nullable String code, @Nullable Double lat,
                @Nullable Double lon, @Nullable List<Route> routes,
                @Nullable List<StoptimesWithoutPattern> stoptimesWithoutPatterns) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.gtfsId = Utils.checkNotNull(gtfsId, "gtfsId == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.name = Utils.checkNotNull(name, "name == null");
      // From here on, fields are assigned without checks because the schema marks them optional.
      this.code = code;
      this.lat = lat;
      this.lon = lon;
      this.routes = routes;
      this.stoptimesWithoutPatterns = stoptimesWithoutPatterns;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull String gtfsId() {
      return this.gtfsId;
    }

    public @Nonnull String id() {
      return this.id;
    }

    public @Nonnull String name() {
      return this.name;
    }

    public @Nullable String code() {
      return this.code;
    }

    public @Nullable Double lat() {
      return this.lat;
    }

    public @Nullable Double lon() {
      return this.lon;
    }

    public @Nullable List<Route> routes() {
      return this.routes;
    }

    public @Nullable List<StoptimesWithoutPattern> stoptimesWithoutPatterns() {
      return this.stoptimesWithoutPatterns;
    }

    /**
     * Emits fields in table order; nested lists delegate each element to that element's own
     * marshaller.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], gtfsId);
          // The identifier goes through the ID custom type so any registered adapter handles its
          // encoding.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[2], id);
          writer.writeString($responseFields[3], name);
          writer.writeString($responseFields[4], code);
          writer.writeDouble($responseFields[5], lat);
          writer.writeDouble($responseFields[6], lon);
          // Each list item is cast to Route, so the list must contain only Route instances or
          // marshalling fails with a class cast error.
          writer.writeList($responseFields[7], routes, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeObject(((StopQuery.Route) value).marshaller());
            }
          });
          // Same pattern as routes, with each departure writing its own nested trip.
          writer.writeList($responseFields[8], stoptimesWithoutPatterns, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeObject(((StopQuery.StoptimesWithoutPattern) value).marshaller());
            }
          });
        }
      };
    }

    /**
     * Nested lists and objects are rendered through their own toString, so this string can be long
     * for stops with many departures.
     */
    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Stop{"
          + "__typename=" + __typename + ", "
          + "gtfsId=" + gtfsId + ", "
          + "id=" + id + ", "
          + "name=" + name + ", "
          + "code=" + code + ", "
          + "lat=" + lat + ", "
          + "lon=" + lon + ", "
          + "routes=" + routes + ", "
          + "stoptimesWithoutPatterns=" + stoptimesWithoutPatterns
          + "}";
      }
      return $toString;
    }

    /**
     * Field-by-field comparison, with required fields compared directly and optional ones
     * null-aware.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof StopQuery.Stop) {
        StopQuery.Stop that = (StopQuery.Stop) o;
        // Required fields can be dereferenced without a null check because the constructor
        // rejected nulls.
        return this.__typename.equals(that.__typename)
         && this.gtfsId.equals(that.gtfsId)
         && this.id.equals(that.id)
         && this.name.equals(that.name)
         && ((this.code == null) ? (that.code == null) : this.code.equals(that.code))
         && ((this.lat == null) ? (that.lat == null) : this.lat.equals(that.lat))
         && ((this.lon == null) ? (that.lon == null) : this.lon.equals(that.lon))
         && ((this.routes == null) ? (that.routes == null) : this.routes.equals(that.routes))
         && ((this.stoptimesWithoutPatterns == null) ? (that.stoptimesWithoutPatterns == null) : this.stoptimesWithoutPatterns.equals(that.stoptimesWithoutPatterns));
      }
      return false;
    }

    /**
     * Nine multiply-XOR rounds, one per field in declaration order; a null optional field
     * contributes 0 to its round.
     */
    @Override
    public int hashCode() {
      // Cached after the first call; list contents changing later would not update the cached
      // value.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= gtfsId.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= name.hashCode();
        h *= 1000003;
        h ^= (code == null) ? 0 : code.hashCode();
        h *= 1000003;
        h ^= (lat == null) ? 0 : lat.hashCode();
        h *= 1000003;
        h ^= (lon == null) ? 0 : lon.hashCode();
        h *= 1000003;
        h ^= (routes == null) ? 0 : routes.hashCode();
        h *= 1000003;
        h ^= (stoptimesWithoutPatterns == null) ? 0 : stoptimesWithoutPatterns.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Reads a Stop field by field, delegating nested list items to the Route and
     * StoptimesWithoutPattern mappers.
     */
    public static final class Mapper implements ResponseFieldMapper<StopQuery.Stop> {
      /**
       * Child mappers are held as fields so one instance serves every list element.
       */
      final StopQuery.Route.Mapper routeFieldMapper = new StopQuery.Route.Mapper();

      final StopQuery.StoptimesWithoutPattern.Mapper stoptimesWithoutPatternFieldMapper = new StopQuery.StoptimesWithoutPattern.Mapper();

      /**
       * Reads happen in $responseFields order; the resulting values go straight into the
       * constructor, which enforces the required fields.
       */
      @Override
      public StopQuery.Stop map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String gtfsId = reader.readString($responseFields[1]);
        // The ID custom type is read here and assigned as a String, so the adapter for that type
        // must produce a String.
        final String id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[2]);
        final String name = reader.readString($responseFields[3]);
        final String code = reader.readString($responseFields[4]);
        final Double lat = reader.readDouble($responseFields[5]);
        final Double lon = reader.readDouble($responseFields[6]);
        // Each list element is read as an object by routeFieldMapper; a null list in the response
        // yields a null routes value.
        final List<StopQuery.Route> routes = reader.readList($responseFields[7], new ResponseReader.ListReader<StopQuery.Route>() {
          @Override
          public StopQuery.Route read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<StopQuery.Route>() {
              @Override
              public StopQuery.Route read(ResponseReader reader) {
                return routeFieldMapper.map(reader);
              }
            });
          }
        });
        // Each departure is mapped by the StoptimesWithoutPattern mapper, which in turn reads its
        // trip.
        final List<StopQuery.StoptimesWithoutPattern> stoptimesWithoutPatterns = reader.readList($responseFields[8], new ResponseReader.ListReader<StopQuery.StoptimesWithoutPattern>() {
          @Override
          public StopQuery.StoptimesWithoutPattern read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<StopQuery.StoptimesWithoutPattern>() {
              @Override
              public StopQuery.StoptimesWithoutPattern read(ResponseReader reader) {
                return stoptimesWithoutPatternFieldMapper.map(reader);
              }
            });
          }
        });
        // Throws if __typename, gtfsId, id or name came back null.
        return new StopQuery.Stop(__typename, gtfsId, id, name, code, lat, lon, routes, stoptimesWithoutPatterns);
      }
    }
  }

  /**
   * A route serving the stop, selected directly under stop.routes in the query.
   */
  public static class Route {
    /**
     * Indexes 0 to 3 are referenced by number in marshaller() and Mapper.map(); the last two
     * entries are optional, matching the nullable names.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("gtfsId", "gtfsId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("shortName", "shortName", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("longName", "longName", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Route and Route1 carry the same fields but are distinct types, and equals uses instanceof,
     * so a Route never equals a Route1 with the same values.
     */
    @Nonnull
    final String __typename;

    @Nonnull
    final String gtfsId;

    @Nullable
    final String shortName;

    @Nullable
    final String longName;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * __typename and gtfsId are rejected when null; the two names may be null.
     */
    public Route(@Nonnull String __typename, @Nonnull String gtfsId, @Nullable String shortName,
                 @Nullable String longName) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.gtfsId = Utils.checkNotNull(gtfsId, "gtfsId == null");
      this.shortName = shortName;
      this.longName = longName;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull String gtfsId() {
      return this.gtfsId;
    }

    public @Nullable String shortName() {
      return this.shortName;
    }

    public @Nullable String longName() {
      return this.longName;
    }

    /**
     * Writes the four strings in table order; null names are written as null values.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], gtfsId);
          writer.writeString($responseFields[2], shortName);
          writer.writeString($responseFields[3], longName);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Route{"
          + "__typename=" + __typename + ", "
          + "gtfsId=" + gtfsId + ", "
          + "shortName=" + shortName + ", "
          + "longName=" + longName
          + "}";
      }
      return $toString;
    }

    /**
     * Only another Route compares equal; both names are compared null-aware.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof StopQuery.Route) {
        StopQuery.Route that = (StopQuery.Route) o;
        return this.__typename.equals(that.__typename)
         && this.gtfsId.equals(that.gtfsId)
         && ((this.shortName == null) ? (that.shortName == null) : this.shortName.equals(that.shortName))
         && ((this.longName == null) ? (that.longName == null) : this.longName.equals(that.longName));
      }
      return false;
    }

    /**
     * Four rounds; for example, with both names null the last two rounds only multiply, since XOR
     * with 0 leaves h unchanged.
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
        h ^= (shortName == null) ? 0 : shortName.hashCode();
        h *= 1000003;
        h ^= (longName == null) ? 0 : longName.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Stateless mapper reading the four strings in table order.
     */
    public static final class Mapper implements ResponseFieldMapper<StopQuery.Route> {
      @Override
      public StopQuery.Route map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String gtfsId = reader.readString($responseFields[1]);
        final String shortName = reader.readString($responseFields[2]);
        final String longName = reader.readString($responseFields[3]);
        return new StopQuery.Route(__typename, gtfsId, shortName, longName);
      }
    }
  }

  /**
   * One departure from the stop within the requested window, holding raw time values and an
   * optional trip.
   */
  public static class StoptimesWithoutPattern {
    /**
     * Entry 2 is a custom LONG field and entry 3 an optional object; marshaller() and Mapper.map()
     * depend on these positions.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forLong("scheduledDeparture", "scheduledDeparture", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("serviceDay", "serviceDay", null, true, CustomType.LONG, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("trip", "trip", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    /**
     * Read as a plain long field, unlike serviceDay, which goes through the LONG custom type.
     */
    @Nullable
    final Long scheduledDeparture;

    /**
     * Stored as whatever the LONG custom-type adapter yields, cast to Long by the mapper.
     */
    @Nullable
    final Long serviceDay;

    @Nullable
    final StopQuery.Trip trip;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Only __typename is required; times and trip may all be null.
     */
    public StoptimesWithoutPattern(@Nonnull String __typename, @Nullable Long scheduledDeparture,
                                   @Nullable Long serviceDay, @Nullable StopQuery.Trip trip) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.scheduledDeparture = scheduledDeparture;
      this.serviceDay = serviceDay;
      this.trip = trip;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nullable Long scheduledDeparture() {
      return this.scheduledDeparture;
    }

    public @Nullable Long serviceDay() {
      return this.serviceDay;
    }

    public @Nullable StopQuery.Trip trip() {
      return this.trip;
    }

    /**
     * Writes trip through its own marshaller, or a null object when trip is absent.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeLong($responseFields[1], scheduledDeparture);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[2], serviceDay);
          // Guarded so a missing trip is written as null rather than dereferenced.
          writer.writeObject($responseFields[3], trip != null ? trip.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "StoptimesWithoutPattern{"
          + "__typename=" + __typename + ", "
          + "scheduledDeparture=" + scheduledDeparture + ", "
          + "serviceDay=" + serviceDay + ", "
          + "trip=" + trip
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof StopQuery.StoptimesWithoutPattern) {
        StopQuery.StoptimesWithoutPattern that = (StopQuery.StoptimesWithoutPattern) o;
        return this.__typename.equals(that.__typename)
         && ((this.scheduledDeparture == null) ? (that.scheduledDeparture == null) : this.scheduledDeparture.equals(that.scheduledDeparture))
         && ((this.serviceDay == null) ? (that.serviceDay == null) : this.serviceDay.equals(that.serviceDay))
         && ((this.trip == null) ? (that.trip == null) : this.trip.equals(that.trip));
      }
      return false;
    }

    /**
     * Four rounds in field order; a null trip or a null time adds nothing beyond the multiply.
     */
    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (scheduledDeparture == null) ? 0 : scheduledDeparture.hashCode();
        h *= 1000003;
        h ^= (serviceDay == null) ? 0 : serviceDay.hashCode();
        h *= 1000003;
        h ^= (trip == null) ? 0 : trip.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Reads one departure and delegates the trip object to Trip.Mapper.
     */
    public static final class Mapper implements ResponseFieldMapper<StopQuery.StoptimesWithoutPattern> {
      final StopQuery.Trip.Mapper tripFieldMapper = new StopQuery.Trip.Mapper();

      @Override
      public StopQuery.StoptimesWithoutPattern map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final Long scheduledDeparture = reader.readLong($responseFields[1]);
        // The cast requires the adapter for the LONG custom type to return a Long; any other type
        // fails here with a class cast error.
        final Long serviceDay = (Long) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[2]);
        // The nested reader runs only when trip is present in the response, otherwise trip is
        // null.
        final StopQuery.Trip trip = reader.readObject($responseFields[3], new ResponseReader.ObjectReader<StopQuery.Trip>() {
          @Override
          public StopQuery.Trip read(ResponseReader reader) {
            return tripFieldMapper.map(reader);
          }
        });
        // Fails only if __typename is missing; every other value may be null.
        return new StopQuery.StoptimesWithoutPattern(__typename, scheduledDeparture, serviceDay, trip);
      }
    }
  }

  /**
   * The trip a departure belongs to, reduced to the route it runs on.
   */
  public static class Trip {
    /**
     * Unlike most nested objects here, route is marked non-optional, so a trip without a route
     * cannot be built.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("route", "route", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    /**
     * Route1 rather than Route because this selection sits under trip, not directly under stop.
     */
    @Nonnull
    final StopQuery.Route1 route;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Rejects a null route, so Trip.Mapper fails if the response has a trip whose route is null.
     */
    public Trip(@Nonnull String __typename, @Nonnull StopQuery.Route1 route) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.route = Utils.checkNotNull(route, "route == null");
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull StopQuery.Route1 route() {
      return this.route;
    }

    /**
     * Calls route.marshaller() without a null guard, relying on the constructor having rejected a
     * null route.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Delegates the nested route to its own marshaller.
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

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof StopQuery.Trip) {
        StopQuery.Trip that = (StopQuery.Trip) o;
        // Both fields are required, so no null-aware branches are needed.
        return this.__typename.equals(that.__typename)
         && this.route.equals(that.route);
      }
      return false;
    }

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
     * Holds one Route1 mapper reused for every trip this mapper reads.
     */
    public static final class Mapper implements ResponseFieldMapper<StopQuery.Trip> {
      final StopQuery.Route1.Mapper route1FieldMapper = new StopQuery.Route1.Mapper();

      @Override
      public StopQuery.Trip map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // If the response carries a null route, this yields null and the constructor below throws.
        final StopQuery.Route1 route = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<StopQuery.Route1>() {
          @Override
          public StopQuery.Route1 read(ResponseReader reader) {
            return route1FieldMapper.map(reader);
          }
        });
        // Building the Trip enforces the required route.
        return new StopQuery.Trip(__typename, route);
      }
    }
  }

  /**
   * A route as selected under a departure's trip, with the same four fields as Route.
   */
  public static class Route1 {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("gtfsId", "gtfsId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("shortName", "shortName", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("longName", "longName", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nonnull
    final String gtfsId;

    @Nullable
    final String shortName;

    @Nullable
    final String longName;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Same checks as Route: type name and gtfsId required, names optional.
     */
    public Route1(@Nonnull String __typename, @Nonnull String gtfsId, @Nullable String shortName,
                  @Nullable String longName) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.gtfsId = Utils.checkNotNull(gtfsId, "gtfsId == null");
      this.shortName = shortName;
      this.longName = longName;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull String gtfsId() {
      return this.gtfsId;
    }

    public @Nullable String shortName() {
      return this.shortName;
    }

    public @Nullable String longName() {
      return this.longName;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], gtfsId);
          writer.writeString($responseFields[2], shortName);
          writer.writeString($responseFields[3], longName);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Route1{"
          + "__typename=" + __typename + ", "
          + "gtfsId=" + gtfsId + ", "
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
      // Only another Route1 compares equal, even when a Route carries identical values.
      if (o instanceof StopQuery.Route1) {
        StopQuery.Route1 that = (StopQuery.Route1) o;
        return this.__typename.equals(that.__typename)
         && this.gtfsId.equals(that.gtfsId)
         && ((this.shortName == null) ? (that.shortName == null) : this.shortName.equals(that.shortName))
         && ((this.longName == null) ? (that.longName == null) : this.longName.equals(that.longName));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= gtfsId.hashCode();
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
     * Stateless mapper reading the four strings in table order, as Route.Mapper does.
     */
    public static final class Mapper implements ResponseFieldMapper<StopQuery.Route1> {
      @Override
      public StopQuery.Route1 map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String gtfsId = reader.readString($responseFields[1]);
        final String shortName = reader.readString($responseFields[2]);
        final String longName = reader.readString($responseFields[3]);
        return new StopQuery.Route1(__typename, gtfsId, shortName, longName);
      }
    }
  }

  /**
   * Collects id and startTime one setter at a time; nothing is validated until build().
   */
  public static final class Builder {
    /**
     * The annotations are not enforced on these fields: both start null and stay null until their
     * setters run.
     */
    @Nonnull
    private String id;

    @Nonnull
    private Long startTime;

    /**
     * Package-private so callers outside the package go through StopQuery.builder().
     */
    Builder() {
    }

    /**
     * Accepts null without complaint; a null id is only rejected by build().
     */
    public Builder id(@Nonnull String id) {
      this.id = id;
      return this;
    }

    public Builder startTime(@Nonnull Long startTime) {
      this.startTime = startTime;
      return this;
    }

    /**
     * Checks both values and then calls the constructor, which checks them again and builds the
     * Variables.
     */
    public StopQuery build() {
      Utils.checkNotNull(id, "id == null");
      Utils.checkNotNull(startTime, "startTime == null");
      return new StopQuery(id, startTime);
    }
  }

  /**
   * Holds the two operation variables both as typed fields and as a name-to-value map for the
   * client.
   */
  public static final class Variables extends Operation.Variables {
    @Nonnull
    private final String id;

    @Nonnull
    private final Long startTime;

    /**
     * LinkedHashMap keeps insertion order, so valueMap iterates id before startTime. The field is
     * transient, so Java serialization does not carry it.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    /**
     * Package-private, so Variables is only created through the StopQuery constructor, which has
     * already null-checked both values.
     */
    Variables(@Nonnull String id, @Nonnull Long startTime) {
      this.id = id;
      this.startTime = startTime;
      this.valueMap.put("id", id);
      this.valueMap.put("startTime", startTime);
    }

    public @Nonnull String id() {
      return this.id;
    }

    public @Nonnull Long startTime() {
      return this.startTime;
    }

    /**
     * Returns a read-only view over the live map, so callers cannot add or change variables
     * through it.
     */
    @Override
    public Map<String, Object> valueMap() {
      // A new view is wrapped on each call, but every view reflects the same two entries.
      return Collections.unmodifiableMap(valueMap);
    }

    /**
     * Writes the variables by name for the request body, with id as a string and startTime through
     * its custom type.
     */
    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("id", id);
          // startTime goes through the LONG custom type, the same one used to read serviceDay, so
          // one adapter handles the value in both directions.
          writer.writeCustom("startTime", CustomType.LONG, startTime);
        }
      };
    }
  }
}
