/*
 * Requests lines: getUrl sets request=lines in the caller's options map and Search builds the URL.
 * ready then parses the response as a JSON list, calls generate on each Line and passes the list
 * to the line listener.
 */
package com.renvafen.andropas.api;

import com.renvafen.andropas.pojo.Line;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class LineSearch extends Search {

	public interface OnLineSearchReadyListener extends
			OnSearchReadyListener {
		void onLineSearchReady(List<Line> result, String tag);
	}

	public LineSearch(HashMap<String, String> options,
			OnLineSearchReadyListener listener, String tag) {
		super(options, listener, tag);
	}

	public LineSearch(HashMap<String, String> options,
			OnLineSearchReadyListener listener) {
		this(options, listener, null);
	}

	public String getUrl() throws UnsupportedEncodingException {
		options.put("request", "lines");
		return super.getUrl();
	}

	@Override
	protected void ready(String result, String tag) {
		List<Line> lines = Line.fromJson(result);
		for (Line line : lines) {
			line.generate();
		}
		((OnLineSearchReadyListener) listener).onLineSearchReady(lines, tag);
	}

}
