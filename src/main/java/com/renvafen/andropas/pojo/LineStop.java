/*
 * A stop along a line. Gson fills the raw coordinate text and city name, and generate turns them
 * into the public coord and city fields.
 */
package com.renvafen.andropas.pojo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class LineStop extends Base
{
    
    /**
     * Raw "x,y" text; generate parses it into coord. It must not be null when generate runs.
     */
    private String coords;
    public Coord coord;
    
    public String address;
    
    private String city_name;
    public String city;
    
    public String code;
    public String codeShort;
    
    /**
     * Filled straight from JSON with no processing; an absent value stays 0.
     */
    public int time;
    
    public void generate()
    {
      // Copies the raw city_name field into the public one; a missing value leaves city null.
      city = city_name;
      coord = stringToCoord( coords );
    }
    
    public static LineStop fromJsonObject( String json )
    {
        Gson gson = new Gson();
        return gson.fromJson( json, LineStop.class );
    }
    
    public static List<LineStop> fromJson( String json )
    {
       return fromJsonArray( json );
    }

    public static List<LineStop> fromJsonArray( String json )
    {
        Gson gson = new Gson();
        Type type = new TypeToken<List<LineStop>>(){}.getType();
        return gson.fromJson(json, type);
    }
}
