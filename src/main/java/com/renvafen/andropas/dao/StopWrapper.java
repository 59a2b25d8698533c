/*
 * Keeps a Stop in the "stops" table as its toJson string, alongside the generated row id and a
 * position column. Each read parses that string again with Stop.fromJsonObject.
 */
package com.renvafen.andropas.dao;

import com.renvafen.andropas.pojo.Stop;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for stop POJO.
 */
@DatabaseTable(tableName = "stops")
public class StopWrapper extends BaseWrapper implements Serializable {
	private static final long serialVersionUID = 1696451146998584791L;
	@DatabaseField(dataType = DataType.STRING)
	public String json;
	@DatabaseField(dataType = DataType.INTEGER)
	public int    position;

	public StopWrapper() {
	}

	public StopWrapper(Stop stop) {
		this.id = stop.id;
		this.json = stop.toJson();
	}

	public String getJson() {
		return json;
	}

	public Stop getStop() {
		return Stop.fromJsonObject(json);
	}

	/**
	 * The row id overwrites the id parsed from the JSON, so every returned Stop carries its table
	 * id; an empty list gives an empty result.
	 */
	public static List<Stop> getStops(List<StopWrapper> stopWrappers) {
		List<Stop> stops = new ArrayList<>();
		Stop       stop;

		for(StopWrapper sw : stopWrappers) {
			stop = sw.getStop();
			stop.id = sw.id;
			stops.add(stop);
		}

		return stops;
	}
}
