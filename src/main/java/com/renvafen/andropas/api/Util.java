package com.renvafen.andropas.api;

import android.graphics.Color;

import com.renvafen.andropas.Application;
import com.renvafen.andropas.R;

import java.text.DecimalFormat;

/**
 * Assorted utility methods for API and UI.
 */
public final class Util {
	// Transport types.
	public static final int TYPE_BUS = 0;
	public static final int TYPE_TRAM = 2;
	public static final int TYPE_METRO = 6;
	public static final int TYPE_FERRY = 7;
	public static final int TYPE_TRAIN = 12;
	public static final int TYPE_KUTSUPLUS = 100;

	/**
	 * Convert stop/line code to a short stop code.
	 *
	 * @param  s  Stop/line code.
	 * @param  t  Transport type.
	 *
	 * @return  String  Short stop code.
	 */
	public static String codeToCodeShort(String s, String t) {
		if(t.equals("walk") || s == null || s.equals("")) {
			return "walk";
		}

		return codeToCodeShort(s, Integer.parseInt(t));
	}

	/**
	 * Convert stop/line code to a short stop code.
	 *
	 * @param  s  Stop/line code.
	 * @param  t  Transport type.
	 *
	 * @return  String  Short stop code.
	 */
	public static String codeToCodeShort(String s, int t) {
		// Default is to trim extra stuff from line numbers.
		String temp = s.substring(1, 5);

		switch(t) {
			case TYPE_TRAM:
				// Removes 00 from the codes.
				temp = temp.trim();

				if(temp.substring(0, 1).equals("0")) {
					temp = temp.substring(1);
				}

				if(temp.substring(0, 1).equals("0")) {
					temp = temp.substring(1);
				}
				break;
			case TYPE_TRAIN:
			case 13:
				temp = temp.substring(3, 4);
				break;
			case TYPE_METRO:
				temp = "Metro";
				break;
			case TYPE_FERRY:
				temp = Application.getApplication().getString(R.string.ferry);
				break;
			default:
				if(temp.substring(3, 4).equals("J")) {
					temp = temp.substring(1, 4);
				}
				else if(temp.substring(3, 4).equals("N") && temp.substring(0, 1).equals("0")) {
					temp = temp.substring(1, 4);
				}
				else {
					temp = temp.trim();

					if(temp.substring(0, 1).equals("0")) {
						temp = temp.substring(1);
					}

					if(temp.substring(0, 1).equals("0")) {
						temp = temp.substring(1);
					}
				}
				break;
		}

		return temp;
	}

	/**
	 * Return drawable for leg.
	 *
	 * @param  t  Transport type.
	 *
	 * @return  Drawable resource id.
	 */
	public static int getLegDrawable(String t) {
		if(t == null || t.equals("") || t.equals("walk")) {
			return R.drawable.line_walk;
		}

		// Lines give their GTFS route type number: 0 tram, 1 subway, 2 rail, 4 ferry.
		switch(t.toLowerCase()) {
			case "1":
			case "subway":
				return R.drawable.line_metro;
			case "2":
			case "rail":
				return R.drawable.line_train;
			case "4":
			case "ferry":
				return R.drawable.ferry;
			case "0":
			case "tram":
				return R.drawable.line_tram;
			default:
				return R.drawable.line_bus;
		}
	}

	/**
	 * Returns seconds converted to a string of hours and minutes.
	 *
	 * @param  s  Amount of seconds.
	 *
	 * @return  String  String in format: H h M min.
	 */
	public static String secondsToHoursAndMinutes(double s) {
		Double time = s;
		time /= 60;
		int hours = (int) (time / 60);
		int minutes = time.intValue() % 60;
		String temp = hours > 0 ? hours + " h " : "";
		return temp + minutes + " min";
	}

	/**
	 * Returns meters converted to kilometres in string form.
	 *
	 * @param  m  Meters.
	 *
	 * @return  String  String in format: KKK.K km.
	 */
	public static String metersToKm(double m) {
		DecimalFormat df = new DecimalFormat("#.#");
		return df.format(m / 1000) + " km";
	}

	/**
	 * Return color corresponding to transport mode.
	 *
	 * @param   s  Transport mode.
	 *
	 * @return  int  Color value.
	 */
	public static int colorFromType(String s) {
		if(s == null || s.equals("") || s.equals("walk")) {
			return Color.BLACK;
		}

		switch(s.toLowerCase()) {
			case "1":
			case "subway":
				return Color.parseColor("#ff6600");
			case "2":
			case "rail":
				return Color.parseColor("#ce1141");
			case "4":
			case "ferry":
				return Color.BLACK;
			case "0":
			case "tram":
				return Color.parseColor("#16a34e");
			default:
				return Color.parseColor("#1d59ad");
		}
	}

	/**
	 * Get the transport type from a stop/line code.
	 *
	 * @param  s  Stop or line code.
	 *
	 * @return  int  Transport type.
	 */
	public static int typeFromCode(String s) {
		// Single letter codes are trains.
		if(s.matches("^[A-Za-z]$")) {
			return TYPE_TRAIN;
		}

		return Integer.parseInt(s.substring(0, 1));
	}

	/**
	 * Returns the code unchanged.
	 *
	 * @param  s  Stop/line code.
	 *
	 * @return  String  The same code.
	 */
	public static String codeToCodeShort(String s) {
		return s;
	}
}
