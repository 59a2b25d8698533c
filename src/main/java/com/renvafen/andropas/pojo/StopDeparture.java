/*
 * A departure from a stop. Gson fills the raw date and time texts, generate combines them into a
 * Calendar and derives the short line code, and Stop.generate later sets the destination from its
 * own line list.
 */
package com.renvafen.andropas.pojo;

import com.renvafen.andropas.api.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * An object for previous and upcoming departures from a stop
 */
public class StopDeparture extends Base
{
    public String destination; //Set by Stop generate(), as it requires information fetched from lines stop object
    public String code;
    public String codeShort;
    
    private String date;
    /**
     * Raw time of day with hours and minutes as digits, possibly without a leading zero.
     */
    private String time;
    
    public Calendar timedate;
    
    public void generate() throws ParseException
    {
        // Adds one leading zero, so "930" becomes "0930" and the text after the date fits the HHmm
        // part of the pattern.
        if( time.length() < 4 ) time = "0" + time;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        this.timedate = Calendar.getInstance();
        // An 8-digit date plus "0930" gives twelve digits, which are read as year, month, day,
        // hour and minute in the default zone.
        this.timedate.setTime( sdf.parse( this.date + this.time ) );
        // Uses the one-argument form, which takes no transport type, unlike Line and RouteLeg.
        this.codeShort = Util.codeToCodeShort( this.code );
    }
    
    public static StopDeparture fromJsonObject( String json )
    {
        Gson gson = new Gson();
        return gson.fromJson( json, StopDeparture.class );
    }
    
    public static List<StopDeparture> fromJson( String json )
    {
       return fromJsonArray( json );
    }

    public static List<StopDeparture> fromJsonArray( String json )
    {
        Gson gson = new Gson();
        Type type = new TypeToken<List<StopDeparture>>(){}.getType();
        return gson.fromJson(json, type);
    }
    
}
