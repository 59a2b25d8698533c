/*
 * Describes one GraphQL query that looks up routes by a name argument and turns the JSON reply
 * into value objects with final fields. A caller creates an instance through the constructor or
 * the builder, which stores the name in a Variables object. The Apollo runtime sends the query
 * text with those variables and parses the reply with the mapper from responseFieldMapper. Parsing
 * goes down from Data.Mapper to Route.Mapper, which reads the Pattern list (each with its Geometry
 * points) and the Stop list, each level through its own $responseFields table kept in the order of
 * the selection set. Each value class can be written back through its marshaller, and caches its
 * toString and hash code.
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
 * Lines
 */
public final class LinesQuery implements Query<LinesQuery.Data, LinesQuery.Data, LinesQuery.Variables> {
  /**
   * Opaque identifier handed back unchanged by operationId().
   */
  public static final String OPERATION_ID = "3a3e010d85ab316d1378dbf78973f5911555ce09a0b29193e4a344beb9daff75";

  /**
   * Text sent to the server; each field selected here, including every __typename, needs a
   * matching entry in the $responseFields table of the class below that reads it, or the mappers
   * look up fields the reply lacks.
   */
  public static final String QUERY_DOCUMENT = "query Lines($name: String!) {\n"
      + "  routes(name: $name) {\n"
      + "    __typename\n"
      + "    gtfsId\n"
      + "    shortName\n"
      + "    longName\n"
      + "    type\n"
      + "    patterns {\n"
      + "      __typename\n"
      + "      geometry {\n"
      + "        __typename\n"
      + "        lat\n"
      + "        lon\n"
      + "      }\n"
      + "    }\n"
      + "    stops {\n"
      + "      __typename\n"
      + "      gtfsId\n"
      + "      code\n"
      + "      name\n"
      + "      lat\n"
      + "      lon\n"
      + "    }\n"
      + "  }\n"
      + "}";

  /**
   * Holds the same text as QUERY_DOCUMENT, so a change to the selection set belongs in both
   * strings.
   */
  public static final String OPERATION_DEFINITION = "query Lines($name: String!) {\n"
      + "  routes(name: $name) {\n"
      + "    __typename\n"
      + "    gtfsId\n"
      + "    shortName\n"
      + "    longName\n"
      + "    type\n"
      + "    patterns {\n"
      + "      __typename\n"
      + "      geometry {\n"
      + "        __typename\n"
      + "        lat\n"
      + "        lon\n"
      + "      }\n"
      + "    }\n"
      + "    stops {\n"
      + "      __typename\n"
      + "      gtfsId\n"
      + "      code\n"
      + "      name\n"
      + "      lat\n"
      + "      lon\n"
      + "    }\n"
      + "  }\n"
      + "}";

  /**
   * Anonymous OperationName whose name() returns "Lines", the operation name declared in the query
   * text.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "Lines";
    }
  };

  /**
   * Set once in the constructor and returned by variables(); it carries the only input, the route
   * name.
   */
  private final LinesQuery.Variables variables;

  /**
   * The null check runs before Variables is built, so variables() never holds a null name.
   */
  public LinesQuery(@Nonnull String name) {
    Utils.checkNotNull(name, "name == null");
    variables = new LinesQuery.Variables(name);
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public LinesQuery.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<LinesQuery.Data> responseFieldMapper() {
    // Gives a new mapper on each call; that mapper creates the Route, Pattern, Geometry and Stop
    // mappers as fields, so one call yields one reusable tree of mappers.
    return new LinesQuery.Data.Mapper();
  }

  @Override
  public LinesQuery.Data wrapData(LinesQuery.Data data) {
    // Data is both the parsed type and the type returned to callers, so the parsed object passes
    // through as is.
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Alternative to the constructor for callers that set the name as a separate step.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Mutable holder for the name; calling name(...) again replaces the earlier value, and build()
   * fails with the message name == null if it was never set.
   */
  public static final class Builder {
    private @Nonnull String name;

    Builder() {
    }

    public Builder name(@Nonnull String name) {
      this.name = name;
      return this;
    }

    public LinesQuery build() {
      Utils.checkNotNull(name, "name == null");
      return new LinesQuery(name);
    }
  }

  /**
   * Keeps the name twice: in a field that name() and marshaller() use, and in valueMap for the map
   * view, so the two always hold the same string.
   */
  public  static final class Variables extends Operation.Variables {
    /**
     * LinkedHashMap keeps insertion order; transient leaves the map out of Java serialization.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    private final @Nonnull String name;

    /**
     * Package-private, so code outside this package obtains Variables only through a LinesQuery.
     */
    Variables(@Nonnull String name) {
      this.name = name;
      this.valueMap.put("name", name);
    }

    public @Nonnull String name() {
      return name;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Read-only view: callers cannot add or remove variables through it.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // Writes the single variable under the key name, matching $name in the query text.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("name", name);
        }
      };
    }
  }

  /**
   * A structure representing the expected GraphQL response data from the query.
   */
  public static class Data implements Operation.Data {
    /**
     * The nested map tells the runtime to fill the routes name argument from the query variable
     * called name instead of a literal; the true flag marks the routes list as optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("routes", "routes", new UnmodifiableMapBuilder<String, Object>(1)
        .put("name", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "name")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Null when the reply has no routes list; otherwise filled by Data.Mapper from the reply.
     */
    final @Nullable List<Route> routes;

    /**
     * $toString, $hashCode and $hashCodeMemoized cache results; volatile makes a value stored by
     * one thread visible to the others.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable List<Route> routes) {
      this.routes = routes;
    }

    public @Nullable List<Route> routes() {
      return this.routes;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Each element is written by that Route's own marshaller, which emits fields in the
          // order Route.Mapper reads them.
          writer.writeList($responseFields[0], routes, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeObject(((Route) value).marshaller());
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      // Built on the first call and reused afterwards, so the string shows routes as it was at
      // that first call.
      if ($toString == null) {
        $toString = "Data{"
          + "routes=" + routes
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
        // Two null lists count as equal; otherwise List.equals compares element by element through
        // Route.equals.
        return ((this.routes == null) ? (that.routes == null) : this.routes.equals(that.routes));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Example: with routes null, h = 1 * 1000003 ^ 0 = 1000003. The flag is written after
      // $hashCode, so a thread that sees the flag true also sees the stored hash.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (routes == null) ? 0 : routes.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per Data.Mapper and reused for every route in the list.
       */
      final Route.Mapper routeFieldMapper = new Route.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        final List<Route> routes = reader.readList($responseFields[0], new ResponseReader.ListReader<Route>() {
          @Override
          public Route read(ResponseReader.ListItemReader listItemReader) {
            // For each element, readObject hands a reader positioned on that element to
            // routeFieldMapper, which builds one Route.
            Route item = listItemReader.readObject(new ResponseReader.ObjectReader<Route>() {
              @Override
              public Route read(ResponseReader reader) {
                return routeFieldMapper.map(reader);
              }
            });
            return item;
          }
        });
        return new Data(routes);
      }
    }
  }

  public static class Route {
    /**
     * The marshaller and Mapper refer to entries by index 0 to 6, so inserting a field shifts
     * every later index in both. __typename and gtfsId carry false (required); the other five are
     * optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("gtfsId", "gtfsId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("shortName", "shortName", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("longName", "longName", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forLong("type", "type", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("patterns", "patterns", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("stops", "stops", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nonnull String __typename;

    final @Nonnull String gtfsId;

    final @Nullable String shortName;

    final @Nullable String longName;

    final @Nullable Long type;

    final @Nullable List<Pattern> patterns;

    final @Nullable List<Stop> stops;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Route(@Nonnull String __typename, @Nonnull String gtfsId, @Nullable String shortName,
        @Nullable String longName, @Nullable Long type, @Nullable List<Pattern> patterns,
        @Nullable List<Stop> stops) {
      // __typename and gtfsId are rejected when null; the other five values are stored as given,
      // null included.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.gtfsId = Utils.checkNotNull(gtfsId, "gtfsId == null");
      this.shortName = shortName;
      this.longName = longName;
      this.type = type;
      this.patterns = patterns;
      this.stops = stops;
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

    public @Nullable Long type() {
      return this.type;
    }

    public @Nullable List<Pattern> patterns() {
      return this.patterns;
    }

    /**
     * The stops that the route passes through.
     */
    public @Nullable List<Stop> stops() {
      return this.stops;
    }

    /**
     * Writes fields in the same index order the Mapper reads them; the nested lists delegate to
     * each Pattern's and Stop's own marshaller.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], gtfsId);
          writer.writeString($responseFields[2], shortName);
          writer.writeString($responseFields[3], longName);
          writer.writeLong($responseFields[4], type);
          writer.writeList($responseFields[5], patterns, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeObject(((Pattern) value).marshaller());
            }
          });
          writer.writeList($responseFields[6], stops, new ResponseWriter.ListWriter() {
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
        // Cached like Data's string; a null field prints as null.
        $toString = "Route{"
          + "__typename=" + __typename + ", "
          + "gtfsId=" + gtfsId + ", "
          + "shortName=" + shortName + ", "
          + "longName=" + longName + ", "
          + "type=" + type + ", "
          + "patterns=" + patterns + ", "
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
      if (o instanceof Route) {
        Route that = (Route) o;
        // Required strings are compared directly because the constructor guarantees they are
        // non-null; each optional field equals another only if both are null or equals() holds.
        return this.__typename.equals(that.__typename)
         && this.gtfsId.equals(that.gtfsId)
         && ((this.shortName == null) ? (that.shortName == null) : this.shortName.equals(that.shortName))
         && ((this.longName == null) ? (that.longName == null) : this.longName.equals(that.longName))
         && ((this.type == null) ? (that.type == null) : this.type.equals(that.type))
         && ((this.patterns == null) ? (that.patterns == null) : this.patterns.equals(that.patterns))
         && ((this.stops == null) ? (that.stops == null) : this.stops.equals(that.stops));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Each step multiplies by 1000003 and then XORs in the next field, so field order changes
      // the result; a null optional field contributes 0, and int overflow wraps around.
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
        h *= 1000003;
        h ^= (type == null) ? 0 : type.hashCode();
        h *= 1000003;
        h ^= (patterns == null) ? 0 : patterns.hashCode();
        h *= 1000003;
        h ^= (stops == null) ? 0 : stops.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * One Pattern mapper and one Stop mapper, shared by every route this mapper reads.
     */
    public static final class Mapper implements ResponseFieldMapper<Route> {
      final Pattern.Mapper patternFieldMapper = new Pattern.Mapper();

      final Stop.Mapper stopFieldMapper = new Stop.Mapper();

      @Override
      public Route map(ResponseReader reader) {
        // Values are read in $responseFields order; a null __typename or gtfsId in the reply makes
        // the Route constructor throw, while null optional fields pass through.
        final String __typename = reader.readString($responseFields[0]);
        final String gtfsId = reader.readString($responseFields[1]);
        final String shortName = reader.readString($responseFields[2]);
        final String longName = reader.readString($responseFields[3]);
        final Long type = reader.readLong($responseFields[4]);
        // Each pattern element goes to patternFieldMapper, which in turn reads that pattern's
        // geometry list.
        final List<Pattern> patterns = reader.readList($responseFields[5], new ResponseReader.ListReader<Pattern>() {
          @Override
          public Pattern read(ResponseReader.ListItemReader listItemReader) {
            Pattern item = listItemReader.readObject(new ResponseReader.ObjectReader<Pattern>() {
              @Override
              public Pattern read(ResponseReader reader) {
                return patternFieldMapper.map(reader);
              }
            });
            return item;
          }
        });
        // Same per-element scheme for stops, using stopFieldMapper.
        final List<Stop> stops = reader.readList($responseFields[6], new ResponseReader.ListReader<Stop>() {
          @Override
          public Stop read(ResponseReader.ListItemReader listItemReader) {
            Stop item = listItemReader.readObject(new ResponseReader.ObjectReader<Stop>() {
              @Override
              public Stop read(ResponseReader reader) {
                return stopFieldMapper.map(reader);
              }
            });
            return item;
          }
        });
        return new Route(__typename, gtfsId, shortName, longName, type, patterns, stops);
      }
    }
  }

  public static class Pattern {
    /**
     * Index 0 is the required __typename and index 1 the optional geometry list; the marshaller
     * and Mapper use these indexes.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("geometry", "geometry", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nonnull String __typename;

    final @Nullable List<Geometry> geometry;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Only __typename is checked; geometry may be null.
     */
    public Pattern(@Nonnull String __typename, @Nullable List<Geometry> geometry) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.geometry = geometry;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nullable List<Geometry> geometry() {
      return this.geometry;
    }

    /**
     * Writes __typename, then each Geometry point through its own marshaller in list order.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeList($responseFields[1], geometry, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeObject(((Geometry) value).marshaller());
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Pattern{"
          + "__typename=" + __typename + ", "
          + "geometry=" + geometry
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Pattern) {
        Pattern that = (Pattern) o;
        return this.__typename.equals(that.__typename)
         && ((this.geometry == null) ? (that.geometry == null) : this.geometry.equals(that.geometry));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Same chain as Route over two fields: with geometry null the result is (1000003 ^
      // __typename.hashCode()) * 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (geometry == null) ? 0 : geometry.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Pattern> {
      /**
       * Created once and reused for every point of every pattern this mapper reads.
       */
      final Geometry.Mapper geometryFieldMapper = new Geometry.Mapper();

      @Override
      public Pattern map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Each geometry element yields one Geometry built by geometryFieldMapper.
        final List<Geometry> geometry = reader.readList($responseFields[1], new ResponseReader.ListReader<Geometry>() {
          @Override
          public Geometry read(ResponseReader.ListItemReader listItemReader) {
            Geometry item = listItemReader.readObject(new ResponseReader.ObjectReader<Geometry>() {
              @Override
              public Geometry read(ResponseReader reader) {
                return geometryFieldMapper.map(reader);
              }
            });
            return item;
          }
        });
        return new Pattern(__typename, geometry);
      }
    }
  }

  public static class Geometry {
    /**
     * lat and lon are optional doubles, so a point missing either coordinate is kept with null
     * there.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("lat", "lat", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("lon", "lon", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nonnull String __typename;

    final @Nullable Double lat;

    final @Nullable Double lon;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * __typename is required; both coordinates are stored as given, null allowed.
     */
    public Geometry(@Nonnull String __typename, @Nullable Double lat, @Nullable Double lon) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.lat = lat;
      this.lon = lon;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nullable Double lat() {
      return this.lat;
    }

    public @Nullable Double lon() {
      return this.lon;
    }

    /**
     * Writes __typename, lat and lon at indexes 0, 1 and 2.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeDouble($responseFields[1], lat);
          writer.writeDouble($responseFields[2], lon);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Geometry{"
          + "__typename=" + __typename + ", "
          + "lat=" + lat + ", "
          + "lon=" + lon
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Geometry) {
        Geometry that = (Geometry) o;
        // Double.equals is used, so 0.0 and -0.0 differ and NaN equals NaN, unlike the ==
        // operator.
        return this.__typename.equals(that.__typename)
         && ((this.lat == null) ? (that.lat == null) : this.lat.equals(that.lat))
         && ((this.lon == null) ? (that.lon == null) : this.lon.equals(that.lon));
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
        h ^= (lat == null) ? 0 : lat.hashCode();
        h *= 1000003;
        h ^= (lon == null) ? 0 : lon.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Reads the three fields in table order; a null __typename makes the Geometry constructor
     * throw.
     */
    public static final class Mapper implements ResponseFieldMapper<Geometry> {
      @Override
      public Geometry map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final Double lat = reader.readDouble($responseFields[1]);
        final Double lon = reader.readDouble($responseFields[2]);
        return new Geometry(__typename, lat, lon);
      }
    }
  }

  public static class Stop {
    /**
     * Three fields carry false (required): __typename, gtfsId and name; code, lat and lon are
     * optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("gtfsId", "gtfsId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("code", "code", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("lat", "lat", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("lon", "lon", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nonnull String __typename;

    final @Nonnull String gtfsId;

    final @Nullable String code;

    final @Nonnull String name;

    final @Nullable Double lat;

    final @Nullable Double lon;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * The constructor enforces the same three required fields, so a reply with a null stop name
     * fails while a null code does not.
     */
    public Stop(@Nonnull String __typename, @Nonnull String gtfsId, @Nullable String code,
        @Nonnull String name, @Nullable Double lat, @Nullable Double lon) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.gtfsId = Utils.checkNotNull(gtfsId, "gtfsId == null");
      this.code = code;
      this.name = Utils.checkNotNull(name, "name == null");
      this.lat = lat;
      this.lon = lon;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull String gtfsId() {
      return this.gtfsId;
    }

    public @Nullable String code() {
      return this.code;
    }

    public @Nonnull String name() {
      return this.name;
    }

    public @Nullable Double lat() {
      return this.lat;
    }

    public @Nullable Double lon() {
      return this.lon;
    }

    /**
     * Writes all six fields in index order 0 to 5, matching the Mapper.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], gtfsId);
          writer.writeString($responseFields[2], code);
          writer.writeString($responseFields[3], name);
          writer.writeDouble($responseFields[4], lat);
          writer.writeDouble($responseFields[5], lon);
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
          + "lat=" + lat + ", "
          + "lon=" + lon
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
        // Required fields are compared directly; code, lat and lon match when both are null or
        // equals() holds.
        return this.__typename.equals(that.__typename)
         && this.gtfsId.equals(that.gtfsId)
         && ((this.code == null) ? (that.code == null) : this.code.equals(that.code))
         && this.name.equals(that.name)
         && ((this.lat == null) ? (that.lat == null) : this.lat.equals(that.lat))
         && ((this.lon == null) ? (that.lon == null) : this.lon.equals(that.lon));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Same multiply-then-XOR chain over six fields in declaration order; changing that order
      // changes every hash.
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
        h ^= (lat == null) ? 0 : lat.hashCode();
        h *= 1000003;
        h ^= (lon == null) ? 0 : lon.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Stop> {
      @Override
      public Stop map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String gtfsId = reader.readString($responseFields[1]);
        final String code = reader.readString($responseFields[2]);
        final String name = reader.readString($responseFields[3]);
        final Double lat = reader.readDouble($responseFields[4]);
        final Double lon = reader.readDouble($responseFields[5]);
        // All six values are read first, so a missing required field surfaces here as a
        // constructor failure.
        return new Stop(__typename, gtfsId, code, name, lat, lon);
      }
    }
  }
}
