/*
 * Shared base for the data objects parsed from JSON. It holds the common name and id fields, a
 * single static Gson instance and a parser that turns an "x,y" text into a Coord.
 */
package com.renvafen.andropas.pojo;

import com.google.gson.Gson;

import java.util.List;

/**
 * All pojo's should extend this class
 * Contains a static Gson for converting objects to JSON string and vice versa
 */
public abstract class Base
{
    /**
     * One static instance used by toJson and by the subclasses that parse through gson instead of
     * creating their own.
     */
    public static Gson gson = new Gson();
    
    public String name;
    public String favoriteName;
    public String gtfsId;

    public Integer id;

    public String toJson()
    {
        return gson.toJson(this);
    }
    
    public static String toJson( List<? extends Base> objects ){
        return gson.toJson(objects);
    }
    
    public String getTypeString()
    {   
        // These checks go by the classes in this package. Location here is the local data class,
        // not the Android one, and any other subclass gets null.
        if( this instanceof Stop ) return "stop";
        else if( this instanceof Location ) return "location";
        else if( this instanceof Line ) return "line";
        else return null;
    }
    
    public static Coord stringToCoord( String coord )
    {
        // Expects "x,y", so "24.94,60.17" becomes Coord(24.94, 60.17). Fewer than two parts throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        String array[] = coord.split( "," );
        return new Coord( Double.parseDouble(array[0]), Double.parseDouble(array[1]) );
    }
    
}
