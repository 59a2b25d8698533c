/*
 * Base for the background API requests: a subclass adds its options or its own URL in getUrl and
 * turns the response text into objects in ready. doInBackground fetches the URL through Request
 * off the main thread and keeps any exception. onPostExecute, on the main thread, either delivers
 * to the listener or, with none set, keeps the result for setListener to deliver later. Errors
 * from fetching or from ready go to onSearchError.
 */
package com.renvafen.andropas.api;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.renvafen.andropas.Application;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public abstract class Search extends AsyncTask<Bundle, Integer, String> {
	private static final String base = "http://api.digitransit.fi/geocoding/v1/search?lang=fi";
	protected OnSearchReadyListener listener;
	/**
	 * This is set when the fetch fails; a null result with this field set means failure.
	 */
	private Exception exception;
	/**
	 * When null, Request picks the charset from Content-Type.
	 */
	protected String encoding = null;
	protected HashMap<String, String> options;
	private boolean running = false;
	private String tag;
	private String result;

	public Search(OnSearchReadyListener listener, String tag) {
		options = new HashMap<>();
		this.listener = listener;
		this.tag = tag;
	}
	
	public Search(String option, String value, OnSearchReadyListener listener, String tag) {
		this(listener, tag);
		options = new HashMap<>();
		options.put(option, value);
	}
	
	public Search(HashMap<String, String> options, OnSearchReadyListener listener, String tag) {
		this(listener, tag);
		// The map is kept as given, not copied, so the puts subclasses make in getUrl land in the
		// caller's map.
		this.options = options;
	}
	
	public Search(HashMap<String, String> options,
			OnSearchReadyListener listener) {
		this(options, listener, null);
	}
	
	public void setOptions(HashMap<String, String> options) {
		this.options = options;
	}
	
	public String getUrl() throws UnsupportedEncodingException {
		String u = System.getProperty("andropas.search", base);
		// Parameters follow HashMap order. Values are UTF-8 URL-encoded but keys are not, so q =
		// "a b" adds &q=a+b.
		for (String key : options.keySet())
			u += "&" + key + "=" + URLEncoder.encode(options.get(key), "UTF-8");
		return u;
	}
	
	@Override
	protected String doInBackground(Bundle... params) {
		running = true;
		String source = null;
		try {
			source = Request.connect(getUrl(), encoding);
		} catch (Exception ex) {
			exception  = ex;
		}
		return source;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Running until here, so that a setListener before it leaves the delivery to it.
		running = false;
		if (listener != null) {
			if (result != null) {
				try {
					ready(result, tag);
				}
				catch (Exception ex) {
					notifyError(ex, tag);
				}
			}
			else {
				notifyError(exception, tag);
			}
		}
		else {
			this.result = result;
		}
		
		Application.trackEvent("search", this.getClass().getName());
	}
	
	protected abstract void ready(String result, String tag) throws Exception;
	
	/**
	 * The listener must be the subclass's own listener type, since each ready casts to it. After
	 * the task has finished, this replays a stored result or a stored exception to the new
	 * listener.
	 */
	public void setListener(OnSearchReadyListener listener) {
		this.listener = listener;
		if (!running) {
			if (result != null) {
				try {
					ready(result, tag);
				}
				catch (Exception ex) {
					notifyError(ex, tag);
				}
			}
			else if (exception != null) {
				notifyError(exception, tag);
			}
		}
	}
	
	public void notifyError(Exception ex, String tag) {
		Log.e(Application.TAG, Log.getStackTraceString(ex));
		try {
			listener.onSearchError(ex, tag);
		}
		catch (Exception e) {
			Log.e(Application.TAG, Log.getStackTraceString(e));
		}
	}
	
	public void unsetListener() {
		listener = null;
	}

	public interface OnSearchReadyListener {
		void onSearchError(Exception ex, String tag);
	}
}
