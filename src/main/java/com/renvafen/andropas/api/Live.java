package com.renvafen.andropas.api;

import android.util.Log;

import com.renvafen.andropas.Application;
import com.renvafen.andropas.overlays.LiveOverlay;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Locale;

/**
 * Reads live vehicle positions from a socket line by line until the thread is interrupted or the
 * stream ends.
 */
public class Live implements Runnable {
	private LiveOverlay listener;
	
	public Live(LiveOverlay listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// The socket is closed however the reading ends.
		try (Socket client = new Socket(System.getProperty("andropas.live.host", "83.145.232.209"), Integer.getInteger("andropas.live.port", 8080))) {
			PrintWriter outgoing = new PrintWriter(client.getOutputStream(), true);
			BufferedReader incoming = new BufferedReader(new InputStreamReader(client.getInputStream()));
			outgoing.println("&USERNAME;PASSWORD onroute:1&");
			String line;
			while (!Thread.interrupted() && (line = incoming.readLine()) != null) {
				if (!line.trim().toLowerCase(Locale.ENGLISH).equals("ping")) {
					try {
						// Fields used by index: 0 id, 2 type, 4 lat, 5 lng, 7 direction, 12 and 13
						// line name; a short line throws and is only logged.
						String[] data = line.split(";");
						String id = data[0];
						double lat = Double.parseDouble(data[4]);
						double lng = Double.parseDouble(data[5]);
						LatLng loc = new LatLng(lat, lng);
						int direction = Integer.parseInt(data[7]);
						String line_name = data[12];
						// A four-character name is joined with field 13, e.g. "1001" and "A" give
						// "1001 A".
						if (line_name.length() == 4) {
							line_name += " ";
							line_name += data[13];
						}
						// An unparsable type field falls back to 1, which getType maps to tram.
						int type_raw = 1;
						try {
							type_raw = Integer.parseInt(data[2]);
						}
						catch (NumberFormatException ignore) {}
						int type = getType(type_raw);
						// Only bus, tram, metro and train are shown; metro is always labelled "M",
						// and train keeps its raw name.
						if (type != Util.TYPE_TRAM && type != Util.TYPE_BUS && type != Util.TYPE_METRO && type != Util.TYPE_TRAIN)
							continue;
						if (type == Util.TYPE_METRO)
							line_name = "M";
						else if (type != Util.TYPE_TRAIN)
							line_name = Util.codeToCodeShort(line_name, type);
						listener.addItem(loc, id, line_name, type, direction);
					}
					catch (Exception ex) {
						Log.e(Application.TAG, "failed to parse live item", ex);
					}
				}
			}
			outgoing.println("&USERNAME;PASSWORD onroute:1&");
			client.close();
		}
		catch (Exception ex) {
			listener.onLiveError(ex);
		}
	}

	/**
	 * Maps feed type codes to app types; unknown codes map to bus like code 0.
	 */
	public int getType(int type_raw) {
		switch (type_raw) {
		case 0:
			return Util.TYPE_BUS;
		case 1:
			return Util.TYPE_TRAM;
		case 2:
			return Util.TYPE_METRO;
		case 3:
			return Util.TYPE_KUTSUPLUS;
		case 4:
			return Util.TYPE_TRAIN;
		case 5:
			return Util.TYPE_FERRY;
		default:
			return Util.TYPE_BUS;
		}
	}
}
