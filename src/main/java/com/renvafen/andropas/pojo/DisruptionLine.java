/*
 * A line named in a disruption, carrying only its type beyond the Base fields, with Gson parsers
 * for one object or a list.
 */
package com.renvafen.andropas.pojo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class DisruptionLine extends Base
{
    public String type;

    public static DisruptionLine fromJsonObject( String json )
    {
        Gson gson = new Gson();
        // A fresh Gson is built for each call; the result equals what the shared Base instance
        // would give.
        return gson.fromJson( json, DisruptionLine.class );
    }

    public static List<DisruptionLine> fromJson( String json )
    {
        return fromJsonArray( json );
    }

    public static List<DisruptionLine> fromJsonArray( String json )
    {
        Gson gson = new Gson();
        // The TypeToken keeps the generic type so every element is a DisruptionLine.
        Type type = new TypeToken<List<DisruptionLine>>(){}.getType();
        return gson.fromJson(json, type);
    }
}
