/*
 * Extra details about a location, parsed directly from JSON with Gson. Unlike the other data
 * classes it does not extend Base, so it has no name or id and no shared Gson.
 */
package com.renvafen.andropas.pojo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class LocationDetails
{
    public String poiType;
    public String address;
    public String houseNumber;
    public long chanceCost;
    public String shortCode;
    public String code;
    public int transport_type_id;
    /**
     * Starts empty so code reading it never sees null when the JSON has no lines field.
     */
    public String[] lines = new String[0];

    public static LocationDetails fromJsonObject( String json )
    {
        Gson gson = new Gson();
        return gson.fromJson( json, LocationDetails.class );
    }

    public static List<LocationDetails> fromJson( String json )
    {
        return fromJsonArray( json );
    }

    public static List<LocationDetails> fromJsonArray( String json )
    {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the element type, so the list holds
        // LocationDetails objects.
        Type type = new TypeToken<List<LocationDetails>>()
        {
        }.getType();
        return gson.fromJson( json, type );
    }
}
