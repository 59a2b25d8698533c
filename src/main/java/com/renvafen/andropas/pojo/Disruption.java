/*
 * A service disruption with the affected lines and texts in two languages. Its start and end come
 * in as strings and are turned into Calendars only when generate is called.
 */
package com.renvafen.andropas.pojo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class Disruption extends Base
{
    public String type;

    public DisruptionLine[] lines = new DisruptionLine[0];

    /**
     * Filled by Gson from the raw JSON. from and to stay null until generate runs.
     */
    public Calendar from;
    public String fromString;

    public Calendar to;
    public String toString;

    public String fi;
    public String en;

    public void generate() throws ParseException
    {
        // The pattern expects a full date and time with a literal T between them and no zone, so
        // the parsed time is in the device's default zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        from = Calendar.getInstance();
        // A fromString that does not match the pattern makes parse throw ParseException and leaves
        // to unset.
        from.setTime( sdf.parse( fromString ) );

        to = Calendar.getInstance();
        to.setTime( sdf.parse( toString ) );
    }

    public static Disruption fromJsonObject( String json )
    {
        Gson gson = new Gson();
        return gson.fromJson( json, Disruption.class );
    }


    public static List<Disruption> fromJson( String json )
    {
        return fromJsonArray( json );
    }

    public static List<Disruption> fromJsonArray( String json )
    {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Disruption>>() {}.getType();
        return gson.fromJson( json, type );
    }
}
