/*
 * Keeps one row per name in the "locationHistory" table; the unique, non-null column makes the
 * database reject a repeated or null name.
 */
package com.renvafen.andropas.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Wrapper for location history POJO.
 */
@DatabaseTable(tableName = "locationHistory")
public class LocationHistoryWrapper extends BaseWrapper implements Serializable {
	private static final long serialVersionUID = 6501416719897611200L;
	@DatabaseField(canBeNull = false, unique = true)
	public String name;

	public LocationHistoryWrapper(String s) {
		this.name = s;
	}

	/**
	 * ORMLite builds rows read from the table through this no-argument constructor.
	 */
	public LocationHistoryWrapper() {

	}
}
