/*
 * Stores a Line in the "lines" table as its toJson string in one column, beside the row id
 * declared in BaseWrapper. Reading parses that string back into a new Line through
 * Line.fromJsonObject.
 */
package com.renvafen.andropas.dao;

import com.renvafen.andropas.pojo.Line;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for line POJO.
 */
@DatabaseTable(tableName = "lines")
public class LineWrapper extends BaseWrapper implements Serializable {
	private static final long serialVersionUID = 319629244953788896L;
	@DatabaseField(dataType = DataType.STRING)
	public String json;
	@DatabaseField(dataType = DataType.INTEGER)
	public int    position;

	public LineWrapper() {
	}

	public LineWrapper(Line line) {
		this.id = line.id;
		this.json = line.toJson();
	}

	public String getJson() {
		return json;
	}

	public Line getLine() {
		return Line.fromJsonObject(json);
	}

	/**
	 * Each parsed Line takes its id from the row, so the table's id replaces whatever id the JSON
	 * held; an empty list in gives an empty list out.
	 */
	public static List<Line> getLines(List<LineWrapper> lineWrappers) {
		List<Line> lines = new ArrayList<>();
		Line       line;

		for(LineWrapper lw : lineWrappers) {
			line = lw.getLine();
			line.id = lw.id;
			lines.add(line);
		}

		return lines;
	}
}
