/*
 * Performs a blocking HTTP GET and returns the body as a string. connect sets 20 second connect
 * and read timeouts and asks for gzip. Unless a charset is given, it picks one from the
 * Content-Type header. It turns any status of 400 or above into an HttpException and otherwise
 * decodes the body line by line. Each call builds its own client and shuts its connection manager
 * down at the end.
 */
package com.renvafen.andropas.api;

import android.util.Log;

import com.renvafen.andropas.Application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class Request {
	public static String connect(String url) throws IllegalStateException, IOException,
	InterruptedException, HttpException {
		return connect(url, null);
	}
	
	public static String connect(String url, String encoding) throws IllegalStateException,
			IOException, HttpException {
		// Create and set HTTPParameters
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 20000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		// Create an HttpClient with the parameters
		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpGet request = new HttpGet(url);
		request.addHeader("Accept-Encoding", "gzip");
		request.addHeader("User-Agent", "Andropas/3.0.9");

		// Shutting the connection manager down closes the connection, and with it the response
		// stream, whichever way the request ends.
		try {
			HttpResponse response = httpClient.execute(request);

			if (encoding == null) {
				// For example "application/json; charset=UTF-8" lowercases to text containing
				// "utf" and selects UTF-8, while "text/xml" selects ISO-8859-1. This choice is
				// made before the status is checked.
				String contentType = response.getFirstHeader("Content-Type")
						.getValue().toLowerCase();
				if (contentType.contains("utf"))
					encoding = "UTF-8";
				else
					encoding = "ISO-8859-1";
			}

			// A 404 or 500 logs the URL and throws; statuses 200 to 399 go on to read the body.
			if (response.getStatusLine().getStatusCode() > 399) {
				Log.e(Application.TAG, url);
				throw new HttpException("server error");
			} else {
				HttpEntity entity = response.getEntity();
				if (entity == null)
					throw new org.apache.http.ParseException();
				InputStream in = entity.getContent();
			
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
	            // The body is unwrapped only when the server reports gzip; any other
	            // Content-Encoding is read as is.
	            if (contentEncoding != null && contentEncoding.getValue()
	            		.equalsIgnoreCase("gzip"))
	            	in = new GZIPInputStream(in);


				String result = convertStreamToString(in, encoding);
				in.close();

				if (result == null)
					throw new org.apache.http.ParseException();
				// Every line read gets a trailing newline, so only a body with no lines gives the
				// empty string. That case becomes [], so JSON parsers see an empty array.
				if (result.equals(""))
					result = "[]";
				return result;
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	private static String convertStreamToString(InputStream is,
			String encoding) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, encoding));
		StringBuilder sb = new StringBuilder();
		String line = null;
		// A body "a\r\nb" comes back as "a\nb\n": readLine drops the line endings and one newline
		// is appended per line.
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		is.close();
		return sb.toString();
	}
}
