/*
 * One stop with its lines and next departures. Gson fills the raw and Finnish-language fields, and
 * generate then builds StopLine objects from "code:destination" texts, gives every departure its
 * destination by line code, parses the coordinates and copies the Finnish name, address and city
 * into the public fields. generate must run before these derived fields are read.
 */
package com.renvafen.andropas.pojo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An object for an individual stop
 */
public class Stop extends Base
{   
    private String[] lines = new String[0]; //The line codes of the stop
    
    public StopDeparture[] departures = new StopDeparture[0]; //The next departures from the stop

    public String address;
    private String address_fi;
    
    public String city;
    private String city_fi;
    
    private String name_fi;
    private String code_short;
    
    public String coords; //String based x,y coordinates
    public Coord coord;
    
    public String code;
    public String codeShort;
    
    public StopLine[] stopLines = new StopLine[0];
    
    public void generate() throws ParseException
    {
        if( this.departures == null ) this.departures = new StopDeparture[0]; //Departures may be missing from the response
        this.stopLines = new StopLine[this.lines.length];
        for( int i = 0; i < this.lines.length; i++ )
        {
            // Each entry must contain a colon. "55:Centre" gives code "55" and destination
            // "Centre", while an entry without one throws ArrayIndexOutOfBoundsException.
            String data[] = this.lines[i].split(":");
            StopLine l = new StopLine();
            l.code = data[0];
            l.destination = data[1];
            this.stopLines[i] = l;
        }
        
        // Maps each line code to its destination. If a code appears twice, the later entry wins.
        Map<String,String> lines = new HashMap<String,String>();
        
        for( StopLine l : stopLines ) //Make sure departures have destination information
        {
            l.generate();
            lines.put( l.code, l.destination );
        }
        
        for( StopDeparture s : this.departures )
        {
            s.generate();
            // A departure whose code matches no listed line gets a null destination.
            s.destination = lines.get( s.code ); 
        }
        
        // coords must hold "x,y" text here; a null value makes this step fail.
        this.coord = stringToCoord( coords );
        
        this.codeShort = code_short;
        // Overwrites whatever Gson put into the public name, address and city with the
        // Finnish-language values.
        this.name = name_fi;
        this.address = address_fi;
        this.city = city_fi;
    }
    
    public static Stop fromJsonObject( String json )
    {
        Gson gson = new Gson();
        return gson.fromJson( json, Stop.class );
    }
    
    public static List<Stop> fromJson( String json )
    {
       return fromJsonArray( json );
    }

    public static List<Stop> fromJsonArray( String json )
    {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Stop>>(){}.getType();
        return gson.fromJson(json, type);
    }
    
}
