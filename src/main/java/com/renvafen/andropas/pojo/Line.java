/*
 * A transit line parsed from JSON in two steps. Gson fills the raw fields, then generate derives
 * the type, the short code, the stops and the route shape from them.
 */
package com.renvafen.andropas.pojo;

import com.renvafen.andropas.api.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Line extends Base
{
    public String code;
    /**
     * Raw JSON field; generate copies it into type.
     */
    private String transport_type_id;

    public String line_start;
    public String line_end;

    /**
     * Filled by Gson; generate prepares each entry and then exposes this same array as stops.
     */
    private LineStop line_stops[] = new LineStop[0]; 
    public LineStop stops[] = new LineStop[0];

    /**
     * Raw shape text of "x,y" pairs joined by "|", turned into shape by generateShape.
     */
    private String line_shape;
    public Coord[] shape;

    public String type;
    public String codeShort;

    public void generate()
    {
        // type must be set first because the short code below is derived from both the code and
        // the type.
        type = this.transport_type_id;
        codeShort = Util.codeToCodeShort( this.code, type );

        for( LineStop stop : line_stops )
        {
            stop.generate();
        }
        stops = line_stops;
        generateShape();
    }

    private void generateShape()
    {
        if( line_shape != null )
        {
            // The pipe is escaped because split takes a regex. "24.9,60.1|24.8,60.2" gives two
            // parts and so two Coords.
            String parts[] = line_shape.split( "\\|" );
            shape = new Coord[parts.length];
            for( int i = 0; i < parts.length; i++ )
            {
                shape[i] = stringToCoord( parts[i] );
            }
        } 

    }

    public static Line fromJsonObject( String json )
    {
        Gson gson = new Gson();
        return gson.fromJson( json, Line.class );
    }

    public static List<Line> fromJson( String json )
    {
        return fromJsonArray( json );
    }

    public static List<Line> fromJsonArray( String json )
    {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Line>>(){}.getType();
        return gson.fromJson(json, type);
    }
}
