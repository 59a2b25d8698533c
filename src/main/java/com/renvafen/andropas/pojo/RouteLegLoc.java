/*
 * A location passed on a route leg. Gson fills the raw departure and arrival texts, and generate
 * parses them into Calendars and copies the raw short code into the public field.
 */
package com.renvafen.andropas.pojo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class RouteLegLoc extends Base
{

    public String stopAddress;

    /**
     * Raw times of twelve digits: year, month, day, hour and minute, as the format in generate
     * reads them.
     */
    private String depTime;
    private String arrTime;

    private String shortCode;

    public String codeShort;
    public String code;

    public Calendar departure;
    public Calendar arrival;
    
    public Coord coord;

    public void generate() throws ParseException
    {

        // Copies the raw JSON shortCode field into the public codeShort.
        this.codeShort = this.shortCode;

        // Has no zone in the pattern, so the times are read in the device's default zone; text
        // that does not fit throws ParseException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");

        this.departure = Calendar.getInstance();
        this.departure.setTime( sdf.parse( this.depTime ) );

        this.arrival = Calendar.getInstance();
        this.arrival.setTime( sdf.parse( this.arrTime ) );
        
    }

    public static RouteLegLoc fromJsonObject( String json )
    {
        Gson gson = new Gson();
        return gson.fromJson( json, RouteLegLoc.class );
    }

    public static List<RouteLegLoc> fromJson( String json )
    {
        return fromJsonArray( json );
    }

    public static List<RouteLegLoc> fromJsonArray( String json )
    {
        Gson gson = new Gson();
        Type type = new TypeToken<List<RouteLegLoc>>(){}.getType();
        return gson.fromJson( json, type );
    }
}
