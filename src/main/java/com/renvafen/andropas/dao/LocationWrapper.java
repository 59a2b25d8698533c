/*
 * Persists a Location in the "locations" table as a JSON string, with separate columns for type,
 * position and a long time value. The constructor copies id and type from the Location. Both read
 * paths parse the JSON and then overwrite id and type with the column values, so the columns take
 * precedence over the JSON.
 */
package com.renvafen.andropas.dao;

import com.renvafen.andropas.pojo.Location;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for location POJO.
 */
@DatabaseTable(tableName = "locations")
public class LocationWrapper extends BaseWrapper implements Serializable {
	/**
	 * Values for the type column; a Location's own type field is copied into it unchanged by the
	 * constructor.
	 */
	public static final int TYPE_NONE         = 0;
	public static final int TYPE_FAVORITE     = 1;
	public static final int TYPE_HISTORY      = 2;
	public static final int TYPE_DEFAULT_FROM = 3;
	public static final int TYPE_DEFAULT_TO   = 4;
	private static final long serialVersionUID = -3528621611005300036L;
	@DatabaseField(dataType = DataType.STRING)
	public String json;
	@DatabaseField(dataType = DataType.INTEGER)
	public int type;
	@DatabaseField(dataType = DataType.INTEGER)
	public int position;
	@DatabaseField(dataType = DataType.LONG)
	public long time;

	public LocationWrapper() {
	}

	public LocationWrapper(Location location) {
		this.id = location.id;
		this.type = location.type;
		this.json = location.toJson();
	}

	public String getJson() {
		return json;
	}

	public Location getLocation() {
		return Location.fromJsonObject(json);
	}

	public static List<Location> getLocations(List<LocationWrapper> locationWrappers) {
		List<Location> locations = new ArrayList<>();
		Location       location;

		for(LocationWrapper lw : locationWrappers) {
			location = lw.getLocation();
			location.id = lw.id;
			location.type = lw.type;
			locations.add(location);
		}

		return locations;
	}

	/**
	 * Returns null instead of parsing when the wrapper or its json column is null, so a missing
	 * row can be passed straight in.
	 */
	public static Location getLocation(LocationWrapper lw) {
		Location location = null;

		if(lw != null && lw.json != null) {
			location = lw.getLocation();
			location.id = lw.id;
			location.type = lw.type;
		}

		return location;
	}
}
