/*
 * A journey made of legs. After Gson parsing, generate prepares every leg and then derives the
 * departure, the arrival, the total walking length and the first and last legs that are not
 * walking.
 */
package com.renvafen.andropas.pojo;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

public class Route extends Base
{
    public Double length = 0d;
    public Double duration = 0d;

    /**
     * Must hold at least one leg before generate, which reads the first and last entries directly.
     */
    public RouteLeg[] legs = new RouteLeg[0];
    public RouteLeg firstLeg;
    public RouteLeg lastLeg;
    /**
     * These two stay null when every leg is a walk.
     */
    public RouteLeg firstLineLeg;
    public RouteLeg lastLineLeg;

    public Calendar departure;
    public Calendar arrival;

    public Double walkLength = .0d;
    
    public Route()
    {

    }

    public void generate() throws ParseException
    {
        // Legs are generated first because their departure and arrival are only set by their own
        // generate.
        for( RouteLeg l : this.legs ) l.generate();
        this.firstLeg = this.legs[0];
        this.lastLeg = this.legs[ this.legs.length-1 ];

        this.departure = this.firstLeg.departure;
        this.arrival = this.lastLeg.arrival;

        for( RouteLeg l : this.legs )
        {
            // Adds onto the current value, which starts at 0. Walks of 120 and 300 give 420. A leg
            // with a null type throws NullPointerException here.
            if( l.type.equals( "walk" ) ) this.walkLength += l.length;
        }

        for( RouteLeg l : this.legs )
        {
            if( !l.type.equals( "walk" ) )
            {
                this.firstLineLeg = l;
                break;
            }
        }

        // Scans backward so the last leg that is not a walk is found; with a single transit leg,
        // this and firstLineLeg are the same object.
        for( int i = this.legs.length-1; i >= 0; i-- )
        {
            if( !this.legs[i].type.equals( "walk" ) )
            {
                this.lastLineLeg = this.legs[i];
                break;
            }
        }

    }

    public static Route fromJsonObject( String json )
    {
        return gson.fromJson( json, Route.class );
    }
    
    public static List<Route> fromJson( String json )
    {
       return fromJsonArray( json );
    }

    public static List<Route> fromJsonArray( String json )
    {
        Type type = new TypeToken<List<Route>>(){}.getType();
        return gson.fromJson(json, type);
    }
}
