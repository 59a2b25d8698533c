/*
 * Holds shared-preference file and key names plus a density-based pixel conversion helper.
 */
package com.renvafen.andropas;

import android.content.Context;

public final class Misc {
    public static final String PREFERENCES = "andropas2";
    public static final String PREF_DEFAULT_FROM = "defaultFrom";
    public static final String PREF_DEFAULT_TO = "defaultTo";
    public static final int PREF_DEFAULT_LOCATION_MYLOCATION = -1;
    public static final String PREF_DRAWER_SHOWN = "drawerShown";
    public static final String VERSION_CODE = "versionCode";

    /**
     * Adding 0.5 rounds non-negative results to the nearest pixel: density 1.5 and 3 dp give 4.5 +
     * 0.5 = 5.
     */
    public static int dpToPx(Context ctx, int dp) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
