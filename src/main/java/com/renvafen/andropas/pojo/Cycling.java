/*
 * A cycling route made of path segments with a total length, filled directly by the shared Gson
 * with no further processing.
 */
package com.renvafen.andropas.pojo;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Cycling extends Base
{

    public CyclingPath[] path;
    public Double length;

    /**
     * Uses the static Gson from Base; nothing is derived after parsing.
     */
    public static Cycling fromJsonObject( String json )
    {
        return gson.fromJson( json, Cycling.class );
    }

    public static List<Cycling> fromJson( String json )
    {
       // Same result as fromJsonArray; the input must be a JSON array.
       return fromJsonArray( json );
    }

    public static List<Cycling> fromJsonArray( String json )
    {
        Type type = new TypeToken<List<Cycling>>(){}.getType();
        return gson.fromJson(json, type);
    }
}
