/*
 * A pair of numbers, x and y, used as longitude and latitude for map positions, with Gson parsers
 * for a single object or a list.
 */
package com.renvafen.andropas.pojo;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A simple object for xy, and latitude longitude pairs
 */
public class Coord extends Base
{
    public Double x;
    public Double y;

    public Coord()
    {

    }

    public Coord( double x, double y )
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Swaps the order, because LatLng takes latitude first and y holds latitude: Coord(24.94,
     * 60.17) becomes LatLng(60.17, 24.94).
     */
    public LatLng toLatLng()
    {
        return new LatLng( y, x );
    }

    public static Coord fromJsonObject( String json )
    {
        Gson gson = new Gson();
        return gson.fromJson( json, Coord.class );
    }
    
    public static List<Coord> fromJson( String json )
    {
       return fromJsonArray( json );
    }

    public static List<Coord> fromJsonArray( String json )
    {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<Coord> type, so Gson builds
        // Coord elements and not maps.
        Type type = new TypeToken<List<Coord>>(){}.getType();
        return gson.fromJson(json, type);
    }
}
