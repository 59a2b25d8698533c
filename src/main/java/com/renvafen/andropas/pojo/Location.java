/*
 * A searched place, stored as a database table through ORMLite. It is built from a Stop, from a
 * single JSON object, or from a GeoJSON feature collection whose features each give a name, a
 * locality and a coordinate pair. Every path fills both the raw coords text and the parsed coord
 * when coordinates exist.
 */
package com.renvafen.andropas.pojo;

import android.util.Log;

import com.renvafen.andropas.Application;
import com.google.gson.Gson;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An object for searched locations
 */
@DatabaseTable
public class Location extends Base
{
    public int type;

    public String city;
    private String locality;

    public int locTypeId;
    public String locType = "";

    public String coords;
    public Coord coord;

    private int distance;
    public String distanceString = "";
    
    public boolean myLocation;

    public Location(){

    }

    public Location( Stop stop )
    {
        this.favoriteName = stop.favoriteName;
        this.name = stop.name;
        this.city = stop.city;

        this.coords = stop.coords;
        // A Stop without coords leaves coord null instead of making stringToCoord fail.
        if( this.coords != null )
        this.coord = Location.stringToCoord( coords );
    }
    
    public void generate()
    {
        
    }

    public static Location fromJsonObject( String json )
    {
        Gson gson = new Gson();
        // Gson fills the coords text but not coord, so coord is parsed here when coords is
        // present.
        Location l = gson.fromJson( json, Location.class );
        if( l.coords != null )
        l.coord = Location.stringToCoord( l.coords );
        return l;
    }

    public static List<Location> fromJson( String json )
    {
        return fromJsonArray( json );
    }

    public static List<Location> fromJsonArray( String json )
    {
        try
        {
            // Expects an object with a "features" array; any other shape throws and leads to the
            // empty list below.
            JSONArray array = ( new JSONObject( json ) ).getJSONArray( "features" );
            List<Location> locations = new ArrayList<Location>();
            for( int i = 0; i < array.length(); i++ )
            {
                Location location = new Location();

                JSONObject properties = array.getJSONObject( i ).getJSONObject( "properties" );
                JSONArray geometry = array.getJSONObject( i ).getJSONObject( "geometry" ).getJSONArray( "coordinates" );

                location.name = properties.getString( "name" );
                // Uses locality if present, otherwise localadmin, otherwise an empty string.
                location.city = properties.has( "locality" ) ? properties.getString( "locality" ) : properties.has( "localadmin" ) ? properties.getString( "localadmin" ) : "";

                // GeoJSON puts longitude first, so the first number becomes x and the second y,
                // which Coord.toLatLng then swaps.
                location.coord = new Coord( geometry.getDouble( 0 ), geometry.getDouble( 1 ) );
                location.coords = geometry.getDouble( 0 ) + "," + geometry.getDouble( 1 );

                locations.add( location );
            }
            return locations;
        }
        catch( Exception e )
        {
            // Any failure, including one in a single feature, is logged and gives an empty list,
            // never a partial one.
            Log.e( Application.TAG, Log.getStackTraceString( e ) );
            return new ArrayList<Location>();
        }
    }
}
