/*
 * Defines an Apollo GraphQL query for a trip plan: the query text and its id, the variables sent
 * with it, and a tree of immutable response classes read back from the reply. Callers fill a
 * Builder or call the constructor directly; either way the nine required values are checked and
 * the three optional ones are wrapped, then all twelve are packed into a Variables object. When a
 * reply arrives, Data.Mapper reads the plan and hands each nested object to its child mapper, down
 * through Plan, Itinerary and Leg to Route, From, To, IntermediateStop and LegGeometry. Each
 * class's static $responseFields array is shared by its mapper and its marshaller, so both address
 * fields by the same indexes.
 */
package com.renvafen.andropas;

import com.renvafen.andropas.type.CustomType;
import com.renvafen.andropas.type.Mode;
import com.renvafen.andropas.type.OptimizeType;
import com.apollographql.apollo.api.Input;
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
 * Typed query for a trip plan between two coordinates: its itineraries with their legs, each leg's
 * line, ends, intermediate stops and encoded geometry. RoutesSearch builds it and maps the result
 * to Route objects.
 */
public final class RoutesQuery implements Query<RoutesQuery.Data, RoutesQuery.Data, RoutesQuery.Variables> {
  /**
   * The variable names here must match the keys in Variables.valueMap and the "variableName"
   * entries in the plan field's arguments.
   */
  public static final String OPERATION_DEFINITION = "query Routes($fromLat: Float!, $fromLon: Float!, $toLat: Float!, $toLon: Float!, $date: String!, $time: String!, $arriveBy: Boolean!, $modes: String!, $walkSpeed: Float!, $optimize: OptimizeType, $walkReluctance: Float, $transferPenalty: Int) {\n"
      + "  plan(from: {lat: $fromLat, lon: $fromLon}, to: {lat: $toLat, lon: $toLon}, date: $date, time: $time, arriveBy: $arriveBy, modes: $modes, walkSpeed: $walkSpeed, optimize: $optimize, walkReluctance: $walkReluctance, transferPenalty: $transferPenalty) {\n"
      + "    __typename\n"
      + "    itineraries {\n"
      + "      __typename\n"
      + "      startTime\n"
      + "      endTime\n"
      + "      duration\n"
      + "      walkDistance\n"
      + "      legs {\n"
      + "        __typename\n"
      + "        startTime\n"
      + "        endTime\n"
      + "        mode\n"
      + "        duration\n"
      + "        distance\n"
      + "        route {\n"
      + "          __typename\n"
      + "          gtfsId\n"
      + "          shortName\n"
      + "        }\n"
      + "        from {\n"
      + "          __typename\n"
      + "          name\n"
      + "        }\n"
      + "        to {\n"
      + "          __typename\n"
      + "          name\n"
      + "        }\n"
      + "        intermediateStops {\n"
      + "          __typename\n"
      + "          gtfsId\n"
      + "          code\n"
      + "          name\n"
      + "          lat\n"
      + "          lon\n"
      + "        }\n"
      + "        legGeometry {\n"
      + "          __typename\n"
      + "          points\n"
      + "        }\n"
      + "      }\n"
      + "    }\n"
      + "  }\n"
      + "}";

  /**
   * Returned unchanged by operationId(). Nothing here derives it from OPERATION_DEFINITION, so
   * editing the query text leaves this value as it is.
   */
  public static final String OPERATION_ID = "de62c42d87eb2313928753fe8d1b427bf9c15fc6c3f62545a84ebdfda7221ff3";

  /**
   * The document sent is the definition alone; no fragment definitions are appended to it.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * The name returned, "Routes", is the same one that follows the query keyword in
   * OPERATION_DEFINITION.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "Routes";
    }
  };

  /**
   * Built once by the constructor, and every variables() call returns this same instance.
   */
  private final RoutesQuery.Variables variables;

  /**
   * The nine plain parameters are required values. The last three are Input wrappers, which must
   * themselves be non-null but may hold no value. Builder.build() passes Input.absent() for any
   * optional value that was never set.
   */
  public RoutesQuery(@Nonnull Double fromLat, @Nonnull Double fromLon, @Nonnull Double toLat,
                     @Nonnull Double toLon, @Nonnull String date, @Nonnull String time,
                     @Nonnull Boolean arriveBy, @Nonnull String modes, @Nonnull Double walkSpeed,
                     @Nonnull Input<OptimizeType> optimize, @Nonnull Input<Double> walkReluctance,
                     @Nonnull Input<Integer> transferPenalty) {
    // All checks run before Variables is built. A missing value, such as a Builder whose fromLat
    // was never set, therefore fails here with the matching message rather than later, when the
    // request is written.
    Utils.checkNotNull(fromLat, "fromLat == null");
    Utils.checkNotNull(fromLon, "fromLon == null");
    Utils.checkNotNull(toLat, "toLat == null");
    Utils.checkNotNull(toLon, "toLon == null");
    Utils.checkNotNull(date, "date == null");
    Utils.checkNotNull(time, "time == null");
    Utils.checkNotNull(arriveBy, "arriveBy == null");
    Utils.checkNotNull(modes, "modes == null");
    Utils.checkNotNull(walkSpeed, "walkSpeed == null");
    // An absent optional value is still a non-null Input object. Variables reads its defined flag
    // directly, which would fail on a null wrapper.
    Utils.checkNotNull(optimize, "optimize == null");
    Utils.checkNotNull(walkReluctance, "walkReluctance == null");
    Utils.checkNotNull(transferPenalty, "transferPenalty == null");
    variables = new RoutesQuery.Variables(fromLat, fromLon, toLat, toLon, date, time, arriveBy, modes, walkSpeed, optimize, walkReluctance, transferPenalty);
  }

  @Override
  public RoutesQuery.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<RoutesQuery.Data> responseFieldMapper() {
    // Each call gives a fresh mapper. That mapper creates its chain of child mappers once and
    // reuses them for every object it reads.
    return new RoutesQuery.Data.Mapper();
  }

  /**
   * Returns a Builder with every required field unset and the three optional inputs absent.
   * build() fails unless all nine required setters were called with non-null values.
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
   * Data serves as both the raw and the wrapped data type in this Query's type parameters, so no
   * conversion is needed and the same object comes back.
   */
  @Override
  public RoutesQuery.Data wrapData(RoutesQuery.Data data) {
    return data;
  }

  /**
   * Makes a two-entry map marking an argument as a reference to the named query variable. The
   * field's arguments therefore follow the values in Variables rather than fixed literals. The
   * capacity of 2 matches the two entries put.
   */
  private static Map<String, Object> variable(String name) {
    return new UnmodifiableMapBuilder<String, Object>(2)
      .put("kind", "Variable")
      .put("variableName", name)
      .build();
  }

  /**
   * Root of the response; plan is nullable, so a server that finds no plan gives a null plan
   * rather than an error.
   */
  public static class Data implements Operation.Data {
    /**
     * Holds a single field, plan, whose arguments are shaped like the query text. from and to are
     * nested maps of lat and lon, and the other eight arguments sit at the top level, giving the
     * ten entries the builder is sized for. The true flag marks plan as nullable.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("plan", "plan", new UnmodifiableMapBuilder<String, Object>(10)
        .put("from", new UnmodifiableMapBuilder<String, Object>(2)
          .put("lat", variable("fromLat"))
          .put("lon", variable("fromLon"))
          .build())
        .put("to", new UnmodifiableMapBuilder<String, Object>(2)
          .put("lat", variable("toLat"))
          .put("lon", variable("toLon"))
          .build())
        .put("date", variable("date"))
        .put("time", variable("time"))
        .put("arriveBy", variable("arriveBy"))
        .put("modes", variable("modes"))
        .put("walkSpeed", variable("walkSpeed"))
        .put("optimize", variable("optimize"))
        .put("walkReluctance", variable("walkReluctance"))
        .put("transferPenalty", variable("transferPenalty"))
        .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Null when the reply carries no plan, so callers must check it before calling itineraries().
     */
    @Nullable
    final RoutesQuery.Plan plan;

    public Data(@Nullable RoutesQuery.Plan plan) {
      this.plan = plan;
    }

    public @Nullable RoutesQuery.Plan plan() {
      return this.plan;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null plan is written as a null object instead of calling marshaller() on it.
          writer.writeObject($responseFields[0], plan != null ? plan.marshaller() : null);
        }
      };
    }

    public static final class Mapper implements ResponseFieldMapper<RoutesQuery.Data> {
      /**
       * Created once per Data.Mapper and reused by every map call on it.
       */
      final RoutesQuery.Plan.Mapper planFieldMapper = new RoutesQuery.Plan.Mapper();

      @Override
      public RoutesQuery.Data map(ResponseReader reader) {
        // readObject hands the plan object to this ObjectReader, which delegates to the shared
        // Plan mapper. Because the field is nullable, a null plan yields a Data that holds null.
        final RoutesQuery.Plan plan = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<RoutesQuery.Plan>() {
          @Override
          public RoutesQuery.Plan read(ResponseReader reader) {
            return planFieldMapper.map(reader);
          }
        });
        return new RoutesQuery.Data(plan);
      }
    }
  }

  /**
   * Holds the itineraries found for the request. The list is declared non-nullable and checked in
   * the constructor, so it is never null, though it can be empty.
   */
  public static class Plan {
    /**
     * Field order here is the contract between the Mapper and the marshaller below: index 0 is
     * __typename and index 1 is itineraries. The false flag marks both as non-nullable.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("itineraries", "itineraries", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nonnull
    final List<Itinerary> itineraries;

    public Plan(@Nonnull String __typename, @Nonnull List<Itinerary> itineraries) {
      // checkNotNull returns its argument, so each field is checked and assigned in one step.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.itineraries = Utils.checkNotNull(itineraries, "itineraries == null");
    }

    public @Nonnull List<Itinerary> itineraries() {
      return this.itineraries;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Each list element is cast to Itinerary, so the list must hold only Itinerary objects.
          // Each one is written as a nested object through its own marshaller.
          writer.writeList($responseFields[1], itineraries, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeObject(((RoutesQuery.Itinerary) value).marshaller());
            }
          });
        }
      };
    }

    public static final class Mapper implements ResponseFieldMapper<RoutesQuery.Plan> {
      /**
       * Reused for every element of the itineraries list.
       */
      final RoutesQuery.Itinerary.Mapper itineraryFieldMapper = new RoutesQuery.Itinerary.Mapper();

      @Override
      public RoutesQuery.Plan map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // readList calls this ListReader once per element. Each element is read as an object and
        // mapped by the shared itinerary mapper, so for three itineraries that mapper runs three
        // times.
        final List<RoutesQuery.Itinerary> itineraries = reader.readList($responseFields[1], new ResponseReader.ListReader<RoutesQuery.Itinerary>() {
          @Override
          public RoutesQuery.Itinerary read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<RoutesQuery.Itinerary>() {
              @Override
              public RoutesQuery.Itinerary read(ResponseReader reader) {
                return itineraryFieldMapper.map(reader);
              }
            });
          }
        });
        // The Plan constructor checks both values, so a missing __typename or itineraries list
        // fails here.
        return new RoutesQuery.Plan(__typename, itineraries);
      }
    }
  }

  /**
   * One way to make the trip. Times are epoch milliseconds, duration is in seconds and the walk
   * distance in metres.
   */
  public static class Itinerary {
    /**
     * startTime, endTime and duration are read as the LONG custom scalar, while walkDistance is a
     * plain double. All four are nullable (true flag), whereas __typename and legs are required.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("startTime", "startTime", null, true, CustomType.LONG, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("endTime", "endTime", null, true, CustomType.LONG, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("duration", "duration", null, true, CustomType.LONG, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("walkDistance", "walkDistance", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("legs", "legs", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final Long startTime;

    @Nullable
    final Long endTime;

    @Nullable
    final Long duration;

    @Nullable
    final Double walkDistance;

    @Nonnull
    final List<Leg> legs;

    /**
     * Only __typename and legs are checked. The four numeric values may be null and are stored as
     * given.
     */
    public Itinerary(@Nonnull String __typename, @Nullable Long startTime, @Nullable Long endTime,
                     @Nullable Long duration, @Nullable Double walkDistance, @Nonnull List<Leg> legs) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.startTime = startTime;
      this.endTime = endTime;
      this.duration = duration;
      this.walkDistance = walkDistance;
      this.legs = Utils.checkNotNull(legs, "legs == null");
    }

    public @Nullable Long startTime() {
      return this.startTime;
    }

    public @Nullable Long endTime() {
      return this.endTime;
    }

    public @Nullable Long duration() {
      return this.duration;
    }

    public @Nullable Double walkDistance() {
      return this.walkDistance;
    }

    public @Nonnull List<Leg> legs() {
      return this.legs;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Indexes 1 to 3 are cast to CustomTypeField, which holds because those entries were
          // built with forCustomType. Reordering $responseFields without updating these indexes
          // would break the casts.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], startTime);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[2], endTime);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[3], duration);
          writer.writeDouble($responseFields[4], walkDistance);
          writer.writeList($responseFields[5], legs, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeObject(((RoutesQuery.Leg) value).marshaller());
            }
          });
        }
      };
    }

    public static final class Mapper implements ResponseFieldMapper<RoutesQuery.Itinerary> {
      final RoutesQuery.Leg.Mapper legFieldMapper = new RoutesQuery.Leg.Mapper();

      @Override
      public RoutesQuery.Itinerary map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // readCustomType returns Object. The cast to Long succeeds only if it yields a Long; a
        // null result passes through the cast as null.
        final Long startTime = (Long) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final Long endTime = (Long) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[2]);
        final Long duration = (Long) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[3]);
        final Double walkDistance = reader.readDouble($responseFields[4]);
        // Each element of legs goes through the one Leg mapper owned by this Itinerary.Mapper, so
        // every leg is read with the same set of child mappers.
        final List<RoutesQuery.Leg> legs = reader.readList($responseFields[5], new ResponseReader.ListReader<RoutesQuery.Leg>() {
          @Override
          public RoutesQuery.Leg read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<RoutesQuery.Leg>() {
              @Override
              public RoutesQuery.Leg read(ResponseReader reader) {
                return legFieldMapper.map(reader);
              }
            });
          }
        });
        // The constructor rejects a null __typename or legs; the numeric values may stay null.
        return new RoutesQuery.Itinerary(__typename, startTime, endTime, duration, walkDistance, legs);
      }
    }
  }

  /**
   * One leg of an itinerary. route is null on walking legs; duration is in seconds and distance in
   * metres.
   */
  public static class Leg {
    /**
     * Holds eleven fields at indexes 0 to 10, which the marshaller and Mapper below address by
     * index. Only __typename, from and to are non-nullable. mode is declared as a string here and
     * turned into the Mode enum in the Mapper.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("startTime", "startTime", null, true, CustomType.LONG, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("endTime", "endTime", null, true, CustomType.LONG, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("mode", "mode", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("duration", "duration", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("distance", "distance", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("route", "route", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("from", "from", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("to", "to", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("intermediateStops", "intermediateStops", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("legGeometry", "legGeometry", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final Long startTime;

    @Nullable
    final Long endTime;

    /**
     * Kept as the Mode enum, although it is read and written as a string.
     */
    @Nullable
    final Mode mode;

    /**
     * A Double read with readDouble, unlike Itinerary's duration, which is a LONG custom scalar.
     */
    @Nullable
    final Double duration;

    @Nullable
    final Double distance;

    @Nullable
    final RoutesQuery.Route route;

    /**
     * Required and checked in the constructor, so the marshaller can call from.marshaller()
     * without a null check. The same holds for to.
     */
    @Nonnull
    final RoutesQuery.From from;

    @Nonnull
    final RoutesQuery.To to;

    @Nullable
    final List<IntermediateStop> intermediateStops;

    @Nullable
    final RoutesQuery.LegGeometry legGeometry;

    /**
     * Of the eleven values, only __typename, from and to are checked. The rest are stored as
     * given, null included.
     */
    public Leg(@Nonnull String __typename, @Nullable Long startTime, @Nullable Long endTime,
               @Nullable Mode mode, @Nullable Double duration, @Nullable Double distance,
               @Nullable RoutesQuery.Route route, @Nonnull RoutesQuery.From from,
               @Nonnull RoutesQuery.To to, @Nullable List<IntermediateStop> intermediateStops,
               @Nullable RoutesQuery.LegGeometry legGeometry) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.startTime = startTime;
      this.endTime = endTime;
      this.mode = mode;
      this.duration = duration;
      this.distance = distance;
      this.route = route;
      this.from = Utils.checkNotNull(from, "from == null");
      this.to = Utils.checkNotNull(to, "to == null");
      this.intermediateStops = intermediateStops;
      this.legGeometry = legGeometry;
    }

    public @Nullable Long startTime() {
      return this.startTime;
    }

    public @Nullable Long endTime() {
      return this.endTime;
    }

    public @Nullable Mode mode() {
      return this.mode;
    }

    public @Nullable Double duration() {
      return this.duration;
    }

    public @Nullable Double distance() {
      return this.distance;
    }

    public @Nullable RoutesQuery.Route route() {
      return this.route;
    }

    public @Nonnull RoutesQuery.From from() {
      return this.from;
    }

    public @Nonnull RoutesQuery.To to() {
      return this.to;
    }

    public @Nullable List<IntermediateStop> intermediateStops() {
      return this.intermediateStops;
    }

    public @Nullable RoutesQuery.LegGeometry legGeometry() {
      return this.legGeometry;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], startTime);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[2], endTime);
          // The enum goes out by its name, as the schema spells it.
          writer.writeString($responseFields[3], mode != null ? mode.name() : null);
          writer.writeDouble($responseFields[4], duration);
          writer.writeDouble($responseFields[5], distance);
          // A null route is written as a null object rather than dereferenced.
          writer.writeObject($responseFields[6], route != null ? route.marshaller() : null);
          // from and to need no guard, since the constructor refused null for both.
          writer.writeObject($responseFields[7], from.marshaller());
          writer.writeObject($responseFields[8], to.marshaller());
          // Each element is cast to IntermediateStop and written through its own marshaller. The
          // list itself is marked nullable in $responseFields.
          writer.writeList($responseFields[9], intermediateStops, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeObject(((RoutesQuery.IntermediateStop) value).marshaller());
            }
          });
          // legGeometry is nullable, so it gets the same null guard as route.
          writer.writeObject($responseFields[10], legGeometry != null ? legGeometry.marshaller() : null);
        }
      };
    }

    public static final class Mapper implements ResponseFieldMapper<RoutesQuery.Leg> {
      /**
       * These five child mappers are created once per Leg.Mapper and shared by every leg it maps.
       */
      final RoutesQuery.Route.Mapper routeFieldMapper = new RoutesQuery.Route.Mapper();

      final RoutesQuery.From.Mapper fromFieldMapper = new RoutesQuery.From.Mapper();

      final RoutesQuery.To.Mapper toFieldMapper = new RoutesQuery.To.Mapper();

      final RoutesQuery.IntermediateStop.Mapper intermediateStopFieldMapper = new RoutesQuery.IntermediateStop.Mapper();

      final RoutesQuery.LegGeometry.Mapper legGeometryFieldMapper = new RoutesQuery.LegGeometry.Mapper();

      @Override
      public RoutesQuery.Leg map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final Long startTime = (Long) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final Long endTime = (Long) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[2]);
        // mode is read as a raw string first, since the field was declared with forString.
        final String modeStr = reader.readString($responseFields[3]);
        // valueOf needs an exact, case-sensitive match with a Mode constant name. A string that
        // names no constant throws IllegalArgumentException out of map, while a null mode stays
        // null.
        final Mode mode = modeStr != null ? Mode.valueOf(modeStr) : null;
        final Double duration = reader.readDouble($responseFields[4]);
        final Double distance = reader.readDouble($responseFields[5]);
        // route is nullable, so this can yield null.
        final RoutesQuery.Route route = reader.readObject($responseFields[6], new ResponseReader.ObjectReader<RoutesQuery.Route>() {
          @Override
          public RoutesQuery.Route read(ResponseReader reader) {
            return routeFieldMapper.map(reader);
          }
        });
        // from and to are non-nullable objects; a null here is rejected by the Leg constructor's
        // checks.
        final RoutesQuery.From from = reader.readObject($responseFields[7], new ResponseReader.ObjectReader<RoutesQuery.From>() {
          @Override
          public RoutesQuery.From read(ResponseReader reader) {
            return fromFieldMapper.map(reader);
          }
        });
        final RoutesQuery.To to = reader.readObject($responseFields[8], new ResponseReader.ObjectReader<RoutesQuery.To>() {
          @Override
          public RoutesQuery.To read(ResponseReader reader) {
            return toFieldMapper.map(reader);
          }
        });
        // Follows the same per-element pattern as itineraries and legs, but here the list as a
        // whole may be null.
        final List<RoutesQuery.IntermediateStop> intermediateStops = reader.readList($responseFields[9], new ResponseReader.ListReader<RoutesQuery.IntermediateStop>() {
          @Override
          public RoutesQuery.IntermediateStop read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<RoutesQuery.IntermediateStop>() {
              @Override
              public RoutesQuery.IntermediateStop read(ResponseReader reader) {
                return intermediateStopFieldMapper.map(reader);
              }
            });
          }
        });
        // The geometry object may be null, and when present its points string may also be null.
        final RoutesQuery.LegGeometry legGeometry = reader.readObject($responseFields[10], new ResponseReader.ObjectReader<RoutesQuery.LegGeometry>() {
          @Override
          public RoutesQuery.LegGeometry read(ResponseReader reader) {
            return legGeometryFieldMapper.map(reader);
          }
        });
        // from and to are checked again by the constructor; the other values pass through
        // unchanged, nulls included.
        return new RoutesQuery.Leg(__typename, startTime, endTime, mode, duration, distance, route, from, to, intermediateStops, legGeometry);
      }
    }
  }

  /**
   * The line a transit leg rides.
   */
  public static class Route {
    /**
     * gtfsId is required and shortName is optional. The marshaller and Mapper share this index
     * order.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("gtfsId", "gtfsId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("shortName", "shortName", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nonnull
    final String gtfsId;

    @Nullable
    final String shortName;

    public Route(@Nonnull String __typename, @Nonnull String gtfsId, @Nullable String shortName) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      // A null gtfsId fails construction, so every Route object carries its id.
      this.gtfsId = Utils.checkNotNull(gtfsId, "gtfsId == null");
      this.shortName = shortName;
    }

    public @Nonnull String gtfsId() {
      return this.gtfsId;
    }

    public @Nullable String shortName() {
      return this.shortName;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], gtfsId);
          writer.writeString($responseFields[2], shortName);
        }
      };
    }

    public static final class Mapper implements ResponseFieldMapper<RoutesQuery.Route> {
      @Override
      public RoutesQuery.Route map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String gtfsId = reader.readString($responseFields[1]);
        final String shortName = reader.readString($responseFields[2]);
        // shortName may be null and is stored exactly as read.
        return new RoutesQuery.Route(__typename, gtfsId, shortName);
      }
    }
  }

  /**
   * Where a leg starts: a stop's name, or "Origin" at the trip's start.
   */
  public static class From {
    /**
     * Holds two required string fields, both checked non-null in the constructor.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nonnull
    final String name;

    public From(@Nonnull String __typename, @Nonnull String name) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      // Rejects a null name, so name() never returns null.
      this.name = Utils.checkNotNull(name, "name == null");
    }

    public @Nonnull String name() {
      return this.name;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], name);
        }
      };
    }

    public static final class Mapper implements ResponseFieldMapper<RoutesQuery.From> {
      @Override
      public RoutesQuery.From map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String name = reader.readString($responseFields[1]);
        // A null name from the reader makes this constructor throw.
        return new RoutesQuery.From(__typename, name);
      }
    }
  }

  /**
   * Where a leg ends: a stop's name, or "Destination" at the trip's end. Same shape as From, kept
   * as its own type because it sits at another place in the query.
   */
  public static class To {
    /**
     * Has the same field list as From.$responseFields, but as a separate array, so each class
     * indexes its own.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nonnull
    final String name;

    public To(@Nonnull String __typename, @Nonnull String name) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      // A null name fails here just as it does in From.
      this.name = Utils.checkNotNull(name, "name == null");
    }

    public @Nonnull String name() {
      return this.name;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], name);
        }
      };
    }

    public static final class Mapper implements ResponseFieldMapper<RoutesQuery.To> {
      @Override
      public RoutesQuery.To map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String name = reader.readString($responseFields[1]);
        // A null name from the reader makes this constructor throw.
        return new RoutesQuery.To(__typename, name);
      }
    }
  }

  /**
   * A stop a transit leg passes, its ends included.
   */
  public static class IntermediateStop {
    /**
     * Holds six fields: __typename, gtfsId and name are required, while code, lat and lon may be
     * null.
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

    /**
     * Only the three required strings are checked. A stop without coordinates keeps null lat and
     * lon, so callers must not unbox them blindly.
     */
    public IntermediateStop(@Nonnull String __typename, @Nonnull String gtfsId, @Nullable String code,
                            @Nonnull String name, @Nullable Double lat, @Nullable Double lon) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.gtfsId = Utils.checkNotNull(gtfsId, "gtfsId == null");
      this.code = code;
      this.name = Utils.checkNotNull(name, "name == null");
      this.lat = lat;
      this.lon = lon;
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

    public static final class Mapper implements ResponseFieldMapper<RoutesQuery.IntermediateStop> {
      @Override
      public RoutesQuery.IntermediateStop map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String gtfsId = reader.readString($responseFields[1]);
        final String code = reader.readString($responseFields[2]);
        final String name = reader.readString($responseFields[3]);
        final Double lat = reader.readDouble($responseFields[4]);
        final Double lon = reader.readDouble($responseFields[5]);
        // A null gtfsId or name from the reader makes this constructor fail; a null code, lat or
        // lon is kept.
        return new RoutesQuery.IntermediateStop(__typename, gtfsId, code, name, lat, lon);
      }
    }
  }

  /**
   * The leg's path as an encoded polyline, which PolyUtil decodes.
   */
  public static class LegGeometry {
    /**
     * points is nullable, so a geometry object can exist without an encoded path.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("points", "points", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final String points;

    public LegGeometry(@Nonnull String __typename, @Nullable String points) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      // points is stored as given, so points() may return null even when legGeometry() does not.
      this.points = points;
    }

    public @Nullable String points() {
      return this.points;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], points);
        }
      };
    }

    public static final class Mapper implements ResponseFieldMapper<RoutesQuery.LegGeometry> {
      @Override
      public RoutesQuery.LegGeometry map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String points = reader.readString($responseFields[1]);
        // Only a null __typename can fail here.
        return new RoutesQuery.LegGeometry(__typename, points);
      }
    }
  }

  /**
   * Collects query inputs through chained setters, each returning this. Values can be set in any
   * order and set again, with the last call winning, and nothing is checked until build().
   */
  public static final class Builder {
    /**
     * Required fields start as null, and build() fails if any of the nine is still null.
     */
    private Double fromLat;

    private Double fromLon;

    private Double toLat;

    private Double toLon;

    private String date;

    private String time;

    private Boolean arriveBy;

    private String modes;

    private Double walkSpeed;

    /**
     * Optional inputs start absent, so an unset value is left out of both the variables map and
     * the written request.
     */
    private Input<OptimizeType> optimize = Input.absent();

    private Input<Double> walkReluctance = Input.absent();

    private Input<Integer> transferPenalty = Input.absent();

    /**
     * Package-private, so code outside the package gets an instance through RoutesQuery.builder().
     */
    Builder() {
    }

    public Builder fromLat(@Nonnull Double fromLat) {
      this.fromLat = fromLat;
      return this;
    }

    public Builder fromLon(@Nonnull Double fromLon) {
      this.fromLon = fromLon;
      return this;
    }

    public Builder toLat(@Nonnull Double toLat) {
      this.toLat = toLat;
      return this;
    }

    public Builder toLon(@Nonnull Double toLon) {
      this.toLon = toLon;
      return this;
    }

    public Builder date(@Nonnull String date) {
      this.date = date;
      return this;
    }

    public Builder time(@Nonnull String time) {
      this.time = time;
      return this;
    }

    public Builder arriveBy(@Nonnull Boolean arriveBy) {
      this.arriveBy = arriveBy;
      return this;
    }

    public Builder modes(@Nonnull String modes) {
      this.modes = modes;
      return this;
    }

    public Builder walkSpeed(@Nonnull Double walkSpeed) {
      this.walkSpeed = walkSpeed;
      return this;
    }

    /**
     * Replaces the absent default with Input.fromNullable of the argument. Variables then includes
     * the wrapped value only when its defined flag is set. The same holds for walkReluctance and
     * transferPenalty.
     */
    public Builder optimize(@Nullable OptimizeType optimize) {
      this.optimize = Input.fromNullable(optimize);
      return this;
    }

    public Builder walkReluctance(@Nullable Double walkReluctance) {
      this.walkReluctance = Input.fromNullable(walkReluctance);
      return this;
    }

    public Builder transferPenalty(@Nullable Integer transferPenalty) {
      this.transferPenalty = Input.fromNullable(transferPenalty);
      return this;
    }

    /**
     * Leaves all checking to the RoutesQuery constructor. The builder can be reused, and each call
     * builds a new query from its current fields.
     */
    public RoutesQuery build() {
      return new RoutesQuery(fromLat, fromLon, toLat, toLon, date, time, arriveBy, modes, walkSpeed, optimize, walkReluctance, transferPenalty);
    }
  }

  /**
   * Variables sent with the query; the keys match the $names in OPERATION_DEFINITION.
   */
  public static final class Variables extends Operation.Variables {
    /**
     * Required values are stored as given; the RoutesQuery constructor has already checked them
     * for null.
     */
    @Nonnull
    private final Double fromLat;

    @Nonnull
    private final Double fromLon;

    @Nonnull
    private final Double toLat;

    @Nonnull
    private final Double toLon;

    @Nonnull
    private final String date;

    @Nonnull
    private final String time;

    @Nonnull
    private final Boolean arriveBy;

    @Nonnull
    private final String modes;

    @Nonnull
    private final Double walkSpeed;

    /**
     * The optional values stay wrapped, so an absent input can be told apart from one that was
     * set.
     */
    private final Input<OptimizeType> optimize;

    private final Input<Double> walkReluctance;

    private final Input<Integer> transferPenalty;

    /**
     * Insertion-ordered, so valueMap() lists the nine required keys first, then whichever optional
     * keys are defined. It is marked transient, so Java serialization, if used, skips it.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    /**
     * Package-private and unchecked. It reads optimize.defined and the others directly, relying on
     * RoutesQuery's constructor having already rejected null Input wrappers.
     */
    Variables(@Nonnull Double fromLat, @Nonnull Double fromLon, @Nonnull Double toLat,
              @Nonnull Double toLon, @Nonnull String date, @Nonnull String time,
              @Nonnull Boolean arriveBy, @Nonnull String modes, @Nonnull Double walkSpeed,
              Input<OptimizeType> optimize, Input<Double> walkReluctance,
              Input<Integer> transferPenalty) {
      this.fromLat = fromLat;
      this.fromLon = fromLon;
      this.toLat = toLat;
      this.toLon = toLon;
      this.date = date;
      this.time = time;
      this.arriveBy = arriveBy;
      this.modes = modes;
      this.walkSpeed = walkSpeed;
      this.optimize = optimize;
      this.walkReluctance = walkReluctance;
      this.transferPenalty = transferPenalty;
      // Required keys go in unconditionally. For example, if walkReluctance is the only optional
      // input set, to 2.0, the map ends with ten entries, walkReluctance last.
      this.valueMap.put("fromLat", fromLat);
      this.valueMap.put("fromLon", fromLon);
      this.valueMap.put("toLat", toLat);
      this.valueMap.put("toLon", toLon);
      this.valueMap.put("date", date);
      this.valueMap.put("time", time);
      this.valueMap.put("arriveBy", arriveBy);
      this.valueMap.put("modes", modes);
      this.valueMap.put("walkSpeed", walkSpeed);
      // An absent input adds no key at all, which leaves that variable out. A defined input adds
      // its value, which may be null.
      if (optimize.defined) {
        this.valueMap.put("optimize", optimize.value);
      }
      if (walkReluctance.defined) {
        this.valueMap.put("walkReluctance", walkReluctance.value);
      }
      if (transferPenalty.defined) {
        this.valueMap.put("transferPenalty", transferPenalty.value);
      }
    }

    @Override
    public Map<String, Object> valueMap() {
      // Returns a read-only view, so callers cannot alter the stored map. The map is never changed
      // after construction, so the view stays fixed.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // Writes the variables in the same order as valueMap, using a typed writer call for each.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // Required values are written unconditionally; none can be null after the RoutesQuery
          // constructor's checks.
          writer.writeDouble("fromLat", fromLat);
          writer.writeDouble("fromLon", fromLon);
          writer.writeDouble("toLat", toLat);
          writer.writeDouble("toLon", toLon);
          writer.writeString("date", date);
          writer.writeString("time", time);
          writer.writeBoolean("arriveBy", arriveBy);
          writer.writeString("modes", modes);
          writer.writeDouble("walkSpeed", walkSpeed);
          // The OptimizeType enum goes out as its constant name, and a defined null value is
          // written as null.
          if (optimize.defined) {
            writer.writeString("optimize", optimize.value != null ? optimize.value.name() : null);
          }
          if (walkReluctance.defined) {
            // Only a defined input is written. The writer receives the boxed Double, which is null
            // if the input was defined with a null value.
            writer.writeDouble("walkReluctance", walkReluctance.value);
          }
          if (transferPenalty.defined) {
            // transferPenalty goes out through writeInt, matching the Int type of $transferPenalty
            // in the query text.
            writer.writeInt("transferPenalty", transferPenalty.value);
          }
        }
      };
    }
  }
}
