/*
 * App version and changelog details, with text in English and Finnish. Gson parses them into the
 * public fields with no further processing.
 */
package com.renvafen.andropas.pojo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * An object for app version and changelog
 */
public class Update extends Base
{
    public String versionName;
    /**
     * A number that can be compared with the installed version code; an absent value stays 0.
     */
    public int versionCode;
    public String content_en;
    public String content_fi;
    public String date;

    public static Update fromJsonObject( String json )
    {
        Gson gson = new Gson();
        return gson.fromJson( json, Update.class );
    }

    public static List<Update> fromJson( String json )
    {
        return fromJsonArray( json );
    }

    public static List<Update> fromJsonArray( String json )
    {
        Gson gson = new Gson();
        // The TypeToken keeps the element type so Gson returns a list of Update objects.
        Type type = new TypeToken<List<Update>>(){}.getType();
        return gson.fromJson(json, type);
    }

}
