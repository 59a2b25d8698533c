/*
 * A stop area parsed from JSON. Its raw "x,y" coordinate text becomes the public coord in
 * generate, which the stops overlay reads through toLatLng to place markers.
 */
package com.renvafen.andropas.pojo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * An object for a stop area (one or more stops (different directions) sharing one name)
 */
public class StopArea extends Base
{
    /**
     * Raw "x,y" text, read only by generate.
     */
    private String coords;
    public Coord coord;
    
    public String address;
    public String city;
    
    /**
     * The full stop code, which the overlay uses to skip duplicates and passes on as the stop id.
     */
    public String code;
    public String codeShort;
    
    public void generate()
    {
      // coord stays null until this runs, unless the JSON itself has a coord field, so it must run
      // before the position is read.
      this.coord = stringToCoord( this.coords );
    }
    
    public static StopArea fromJsonObject( String json )
    {
        Gson gson = new Gson();
        return gson.fromJson( json, StopArea.class );
    }
    
    public static List<StopArea> fromJson( String json )
    {
       return fromJsonArray( json );
    }

    public static List<StopArea> fromJsonArray( String json )
    {
        Gson gson = new Gson();
        Type type = new TypeToken<List<StopArea>>(){}.getType();
        return gson.fromJson(json, type);
    }
}
