/*
 * A line serving a stop: its code and destination are set by Stop.generate, and generate derives
 * the short code from the code.
 */
package com.renvafen.andropas.pojo;

import com.renvafen.andropas.api.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class StopLine extends Base
{

    /**
     * Set by Stop.generate from the text after the colon, not filled from JSON there.
     */
    public String destination;
    public String code;
    public String codeShort;
    
    public void generate()
    {
        // code must be set before this runs; Stop.generate sets it just before calling this
        // method.
        this.codeShort = Util.codeToCodeShort( this.code );
    }
    
    public static StopLine fromJsonObject( String json )
    {
        Gson gson = new Gson();
        return gson.fromJson( json, StopLine.class );
    }
    
    public static List<StopLine> fromJson( String json )
    {
       return fromJsonArray( json );
    }

    public static List<StopLine> fromJsonArray( String json )
    {
        Gson gson = new Gson();
        Type type = new TypeToken<List<StopLine>>(){}.getType();
        return gson.fromJson(json, type);
    }
    
}
