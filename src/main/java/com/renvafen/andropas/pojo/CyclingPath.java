/*
 * One segment of a cycling route: a type, the points it passes through as coordinates, and its
 * length. It is parsed directly by the shared Gson.
 */
package com.renvafen.andropas.pojo;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CyclingPath extends Base
{

    public String type;
    public Coord[] points;

    public Double length;

    public static CyclingPath fromJsonObject( String json )
    {
        // Gson fills points from a JSON array of objects with x and y. No "x,y" text is parsed
        // here, unlike the stop classes.
        return gson.fromJson( json, CyclingPath.class );
    }

    public static List<CyclingPath> fromJson( String json )
    {
       return fromJsonArray( json );
    }

    public static List<CyclingPath> fromJsonArray( String json )
    {
        // The TypeToken keeps the element type, so every list item is a CyclingPath.
        Type type = new TypeToken<List<CyclingPath>>(){}.getType();
        return gson.fromJson(json, type);
    }
}
