/*
 * Describes a GraphQL query named Line that fetches one route by its string id and turns the
 * response into a tree of objects: Data holds a Route, a Route holds lists of Pattern and Stop,
 * and a Pattern holds a list of Geometry points. A caller makes the query through the constructor
 * or the Builder, and either way the id ends up in a Variables instance. The Apollo runtime sends
 * QUERY_DOCUMENT with the id written by Variables.marshaller(), then uses the Data.Mapper from
 * responseFieldMapper() to read the reply. Each Mapper reads its fields through its class's static
 * $responseFields array and hands nested objects and list items to the child class's Mapper. Each
 * marshaller() walks the same array in the same index order to write the tree back out, and the
 * value classes cache toString and hashCode after the first call.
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

@SuppressWarnings("all")
public final class LineQuery implements Query<LineQuery.Data, LineQuery.Data, LineQuery.Variables> {
  /**
   * Query text asking for the route selected by the $id variable, with its names, type, each
   * pattern's geometry points and its stops; the text is identical to QUERY_DOCUMENT.
   */
  public static final String OPERATION_DEFINITION = "query Line($id: String!) {\n"
      + "  route(id: $id) {\n"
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
   * Returned by queryDocument() and sent as the request body text; every field selected here has a
   * matching entry in the $responseFields array of Route, Pattern, Geometry or Stop, so adding a
   * field means editing both places.
   */
  public static final String QUERY_DOCUMENT = "query Line($id: String!) {\n"
      + "  route(id: $id) {\n"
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
   * Fixed identifier returned by operationId(); it is kept apart from the query text, so editing
   * QUERY_DOCUMENT leaves this value untouched.
   */
  public static final String OPERATION_ID = "708846416512410b023db87ff7a9f58c67417d5b754605210b4deecffc306f6b";

  /**
   * Returns "Line", the same name the query text declares after the query keyword.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "Line";
    }
  };

  /**
   * Set once in the constructor and never replaced, so variables() always returns the same
   * instance for this query.
   */
  private final LineQuery.Variables variables;

  /**
   * Rejects a null id before building Variables, so every LineQuery carries a non-null id whether
   * it was built here directly or through Builder.build().
   */
  public LineQuery(@Nonnull String id) {
    Utils.checkNotNull(id, "id == null");
    variables = new LineQuery.Variables(id);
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
  public LineQuery.Variables variables() {
    return variables;
  }

  /**
   * A new Data.Mapper is made on each call; it in turn holds one Route.Mapper, which the runtime
   * reuses for every route it reads with that Data.Mapper.
   */
  @Override
  public ResponseFieldMapper<LineQuery.Data> responseFieldMapper() {
    return new LineQuery.Data.Mapper();
  }

  @Override
  public LineQuery.Data wrapData(LineQuery.Data data) {
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Gives an empty Builder; id() must be called before build(), or build() rejects the null id.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Holds the single $id variable in two forms: as a map for valueMap() and as a writer callback
   * for marshaller().
   */
  public static final class Variables extends Operation.Variables {
    /**
     * Insertion-ordered map that the constructor fills with one entry; it is marked transient, so
     * Java serialization of Variables skips it.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    @Nonnull
    private final String id;

    /**
     * Package-private, so outside code gets a Variables only through the LineQuery constructor,
     * which has already checked that id is not null.
     */
    Variables(@Nonnull String id) {
      this.id = id;
          this.valueMap.put("id", id);
    }

    @Nonnull
    public String id() {
      return id;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Hands out a read-only view, so callers can look at the "id" entry but cannot add or remove
      // entries in the backing map.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // Writes the id under the name "id", which matches the $id variable in the query text and
      // the variableName "id" in Data's route argument.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("id", id);
        }
      };
    }
  }

  /**
   * Collects the id in steps; it shares no state with any query, and each build() makes a new
   * LineQuery from the current id.
   */
  public static final class Builder {
    /**
     * Annotated non-null but starts as null until id(...) is called, which is why build() checks
     * it.
     */
    @Nonnull
    private String id;

    Builder() {
    }

    public Builder id(@Nonnull String id) {
      this.id = id;
      return this;
    }

    /**
     * Fails with "id == null" if id(...) was never called or was given null; otherwise the
     * LineQuery constructor repeats the same check.
     */
    public LineQuery build() {
      Utils.checkNotNull(id, "id == null");
      return new LineQuery(id);
    }
  }

  /**
   * Root of the parsed reply: one nullable route, so a reply whose route is absent or null maps to
   * Data with route == null.
   */
  public static class Data implements Operation.Data {
    /**
     * One entry for the top-level route field, marked nullable (true) and given a single argument
     * "id" whose value is a variable reference to "id", which is how the request ties the route
     * argument to the $id variable.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("route", "route", new UnmodifiableMapBuilder<String, Object>(1)
        .put("id", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "id")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Null when the reply holds no route for the given id; readers must check before calling
     * route() methods.
     */
    @Nullable
    final Route route;

    /**
     * Cached text built on the first toString() call; the field is final-backed, so later calls
     * return the same string.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    /**
     * Separate flag because 0 can be a real hash result, so $hashCode == 0 alone can't tell "not
     * computed yet" from "computed as 0".
     */
    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable Route route) {
      this.route = route;
    }

    @Nullable
    public Route route() {
      return this.route;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null route is written as a null object rather than calling marshaller() on it, which
          // would throw.
          writer.writeObject($responseFields[0], route != null ? route.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // Two threads may both see null and both build the string; since route is final they build
      // equal text, so the race only costs repeated work.
      if ($toString == null) {
        $toString = "Data{"
          + "route=" + route
          + "}";
      }
      return $toString;
    }

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        // Routes are compared by Route.equals, and two Data objects with null routes are equal.
        return ((this.route == null) ? (that.route == null) : this.route.equals(that.route));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Computes once and stores; example with route == null: h = 1, then 1 * 1000003 = 1000003,
      // then 1000003 ^ 0 = 1000003, so such a Data always hashes to 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (route == null) ? 0 : route.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Turns the top-level reply into Data by reading route as a nested object through a
     * Route.Mapper.
     */
    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per Data.Mapper and reused for each route this mapper reads.
       */
      final Route.Mapper routeFieldMapper = new Route.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The ObjectReader callback only runs when the reply holds a route object; its result, or
        // null when there is none, goes straight into the Data constructor.
        final Route route = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<Route>() {
          @Override
          public Route read(ResponseReader reader) {
            return routeFieldMapper.map(reader);
          }
        });
        return new Data(route);
      }
    }
  }

  /**
   * One transit route from the reply; __typename and gtfsId are required, every other field may be
   * null.
   */
  public static class Route {
    /**
     * Field specs in the order the marshaller and Mapper index them: 0 __typename, 1 gtfsId, 2
     * shortName, 3 longName, 4 type, 5 patterns, 6 stops; the boolean marks whether the field may
     * be null, and reordering entries would make the indices below read the wrong field.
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

    @Nonnull
    final String __typename;

    @Nonnull
    final String gtfsId;

    @Nullable
    final String shortName;

    @Nullable
    final String longName;

    @Nullable
    final Long type;

    @Nullable
    final List<Pattern> patterns;

    @Nullable
    final List<Stop> stops;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Route(@Nonnull String __typename, @Nonnull String gtfsId, @Nullable String shortName,
        @Nullable String longName, @Nullable Long type, @Nullable List<Pattern> patterns,
        @Nullable List<Stop> stops) {
      // The two required fields are checked here, so a reply missing __typename or gtfsId makes
      // Route.Mapper fail with the given message instead of producing a Route with a null required
      // field.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.gtfsId = Utils.checkNotNull(gtfsId, "gtfsId == null");
      this.shortName = shortName;
      this.longName = longName;
      // type is read as a Long, so any whole number the reply gives for it is kept as-is, or null
      // when absent.
      this.type = type;
      this.patterns = patterns;
      this.stops = stops;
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
    public String shortName() {
      return this.shortName;
    }

    @Nullable
    public String longName() {
      return this.longName;
    }

    @Nullable
    public Long type() {
      return this.type;
    }

    @Nullable
    public List<Pattern> patterns() {
      return this.patterns;
    }

    @Nullable
    public List<Stop> stops() {
      return this.stops;
    }

    /**
     * Each call returns a new writer that writes this route's seven fields in $responseFields
     * order, nesting each pattern and stop through its own marshaller().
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
          // The list callback receives each element as Object, so it casts back to Pattern; an
          // element of another type in this list would fail with ClassCastException.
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
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Route) {
        Route that = (Route) o;
        // Compares all seven fields; required fields are compared directly since the constructor
        // guarantees them non-null, and nullable ones treat two nulls as equal. The lists compare
        // element by element, which in turn uses Pattern.equals and Stop.equals.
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
      // Folds the fields in declaration order by multiplying by 1000003 and xoring in each field's
      // hash, with null counting as 0; int overflow simply wraps, and the result is cached on the
      // first call.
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
     * Reads one route object, delegating each pattern item to a Pattern.Mapper and each stop item
     * to a Stop.Mapper, which are held as fields and reused for every item.
     */
    public static final class Mapper implements ResponseFieldMapper<Route> {
      final Pattern.Mapper patternFieldMapper = new Pattern.Mapper();

      final Stop.Mapper stopFieldMapper = new Stop.Mapper();

      @Override
      public Route map(ResponseReader reader) {
        // Fields are read in index order from $responseFields; a null read for __typename or
        // gtfsId is passed on and rejected by the Route constructor.
        final String __typename = reader.readString($responseFields[0]);
        final String gtfsId = reader.readString($responseFields[1]);
        final String shortName = reader.readString($responseFields[2]);
        final String longName = reader.readString($responseFields[3]);
        final Long type = reader.readLong($responseFields[4]);
        // For each list element, the ListItemReader opens it as an object and patternFieldMapper
        // builds the Pattern from it; the result list keeps the reply's element order.
        final List<Pattern> patterns = reader.readList($responseFields[5], new ResponseReader.ListReader<Pattern>() {
          @Override
          public Pattern read(ResponseReader.ListItemReader reader) {
            return reader.readObject(new ResponseReader.ObjectReader<Pattern>() {
              @Override
              public Pattern read(ResponseReader reader) {
                return patternFieldMapper.map(reader);
              }
            });
          }
        });
        // Same two-level reading as patterns, producing one Stop per element in the reply's order.
        final List<Stop> stops = reader.readList($responseFields[6], new ResponseReader.ListReader<Stop>() {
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
        // Field values go to the constructor in its parameter order, which differs from nothing
        // here but must be kept in step if fields are added.
        return new Route(__typename, gtfsId, shortName, longName, type, patterns, stops);
      }
    }
  }

  /**
   * One pattern of the route, holding only its ordered list of geometry points.
   */
  public static class Pattern {
    /**
     * Index 0 is the required __typename and index 1 the nullable geometry list; marshaller() and
     * Mapper both use these positions.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("geometry", "geometry", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final List<Geometry> geometry;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Only __typename is checked; geometry is kept as given, including null.
     */
    public Pattern(@Nonnull String __typename, @Nullable List<Geometry> geometry) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.geometry = geometry;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public List<Geometry> geometry() {
      return this.geometry;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Each point is cast back to Geometry and written through its own marshaller(), so the
          // point order in the list is the order written.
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
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Pattern) {
        Pattern that = (Pattern) o;
        // Two patterns are equal when their type names match and their geometry lists hold equal
        // points in the same order.
        return this.__typename.equals(that.__typename)
         && ((this.geometry == null) ? (that.geometry == null) : this.geometry.equals(that.geometry));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Same fold as Route.hashCode over __typename and geometry; with geometry null the second
      // xor adds 0, so the hash depends only on __typename.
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

    /**
     * Holds one Geometry.Mapper, reused for every point of every pattern this mapper reads.
     */
    public static final class Mapper implements ResponseFieldMapper<Pattern> {
      final Geometry.Mapper geometryFieldMapper = new Geometry.Mapper();

      @Override
      public Pattern map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Reads the geometry list item by item, each point passed through geometryFieldMapper; a
        // null list stays null and reaches the constructor as such.
        final List<Geometry> geometry = reader.readList($responseFields[1], new ResponseReader.ListReader<Geometry>() {
          @Override
          public Geometry read(ResponseReader.ListItemReader reader) {
            return reader.readObject(new ResponseReader.ObjectReader<Geometry>() {
              @Override
              public Geometry read(ResponseReader reader) {
                return geometryFieldMapper.map(reader);
              }
            });
          }
        });
        return new Pattern(__typename, geometry);
      }
    }
  }

  /**
   * One coordinate point of a pattern's geometry; both lat and lon may be null.
   */
  public static class Geometry {
    /**
     * Index 0 __typename (required), 1 lat, 2 lon (both nullable doubles); the Mapper and
     * marshaller() depend on this order.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("lat", "lat", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("lon", "lon", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final Double lat;

    @Nullable
    final Double lon;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * lat and lon are stored as boxed Doubles so that a missing value stays null instead of
     * becoming 0.0.
     */
    public Geometry(@Nonnull String __typename, @Nullable Double lat, @Nullable Double lon) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.lat = lat;
      this.lon = lon;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public Double lat() {
      return this.lat;
    }

    @Nullable
    public Double lon() {
      return this.lon;
    }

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
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      // Uses Double.equals, under which NaN equals NaN but 0.0 does not equal -0.0, so points
      // differing only in the sign of a zero are not equal.
      if (o instanceof Geometry) {
        Geometry that = (Geometry) o;
        return this.__typename.equals(that.__typename)
         && ((this.lat == null) ? (that.lat == null) : this.lat.equals(that.lat))
         && ((this.lon == null) ? (that.lon == null) : this.lon.equals(that.lon));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Folds __typename, lat and lon as in the other classes; Double.hashCode is consistent with
      // the Double.equals used above, so equal points hash alike.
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
     * Reads the three fields in index order and passes them straight to the constructor, which
     * rejects a null __typename.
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

  /**
   * One stop served by the route; __typename, gtfsId and name are required, while code, lat and
   * lon may be null.
   */
  public static class Stop {
    /**
     * Index order 0 __typename, 1 gtfsId, 2 code, 3 name, 4 lat, 5 lon; name is marked
     * non-nullable (false) while code is nullable, and marshaller() and Mapper rely on these
     * positions.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("gtfsId", "gtfsId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("code", "code", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("lat", "lat", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("lon", "lon", null, true, Collections.<ResponseField.Condition>emptyList())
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
    final Double lat;

    @Nullable
    final Double lon;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Stop(@Nonnull String __typename, @Nonnull String gtfsId, @Nullable String code,
        @Nonnull String name, @Nullable Double lat, @Nullable Double lon) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.gtfsId = Utils.checkNotNull(gtfsId, "gtfsId == null");
      this.code = code;
      // name is the third required field here, so a reply with a null stop name fails with "name
      // == null" while a null code is accepted.
      this.name = Utils.checkNotNull(name, "name == null");
      this.lat = lat;
      this.lon = lon;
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
    public Double lat() {
      return this.lat;
    }

    @Nullable
    public Double lon() {
      return this.lon;
    }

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
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Stop) {
        Stop that = (Stop) o;
        // Required fields are compared directly and nullable ones treat two nulls as equal; the
        // comparison stops at the first field that differs.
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
      // Six-field fold in declaration order; code, lat and lon add 0 when null, and the result is
      // cached after the first call.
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

    /**
     * Reads a stop's six fields in index order; it keeps no state, so one instance can read any
     * number of stops.
     */
    public static final class Mapper implements ResponseFieldMapper<Stop> {
      @Override
      public Stop map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String gtfsId = reader.readString($responseFields[1]);
        final String code = reader.readString($responseFields[2]);
        final String name = reader.readString($responseFields[3]);
        final Double lat = reader.readDouble($responseFields[4]);
        final Double lon = reader.readDouble($responseFields[5]);
        // A null __typename, gtfsId or name read from the reply is rejected here by the
        // constructor's checks.
        return new Stop(__typename, gtfsId, code, name, lat, lon);
      }
    }
  }
}
