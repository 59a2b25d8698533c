package com.renvafen.andropas.dao;

import com.j256.ormlite.field.DatabaseField;

/**
 * The base class for all wrapper POJOs we store in the db.
 */
public abstract class BaseWrapper {
	/**
	 * A generic table item ID.
	 */
	@DatabaseField(generatedId = true, columnName = "_id")
	public Integer id;

	public Integer getId() {
		return id;
	}
}
