/*
 * One leg of a route, walking or transit, with a list of passed locations. After Gson parsing,
 * generate prepares each location and takes the leg's departure from the first and its arrival
 * from the last.
 */
package com.renvafen.andropas.pojo;

import com.renvafen.andropas.api.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

public class RouteLeg extends Base
{

    public RouteLegLoc firstLoc;
    public RouteLegLoc lastLoc;

    public Calendar departure;
    public Calendar arrival;

    public Double length = 0d;
    public Double duration = 0d;
    public String type;

    /**
     * Must hold at least one location before generate; an empty array throws
     * ArrayIndexOutOfBoundsException there.
     */
    public RouteLegLoc[] locs;
    
    public String from;
    public String to;

    public String code;
    public String codeShort;
        
    public Coord[] shape;

    public void generate() throws ParseException
    {
        
        // Each location must be generated first, because it parses its own times into departure
        // and arrival, which are read just below.
        for( RouteLegLoc l : this.locs ) l.generate();

        this.firstLoc = this.locs[0];
        this.lastLoc = this.locs[ this.locs.length-1 ];

        this.departure = this.firstLoc.departure;
        this.arrival = this.lastLoc.arrival;
        
        // The short code comes from both code and type, so walking and transit legs may produce
        // different forms.
        this.codeShort = Util.codeToCodeShort( this.code, this.type );
        
    }

    public static RouteLeg fromJsonObject( String json )
    {
        return gson.fromJson(json, RouteLeg.class);
    }

    public static List<RouteLeg> fromJson( String json )
    {
        return fromJsonArray( json );
    }

    public static List<RouteLeg> fromJsonArray( String json )
    {
        Gson gson = new Gson();
        Type type = new TypeToken<List<RouteLeg>>(){}.getType();
        return gson.fromJson(json, type);
    }
}
