/*
 * Android application object that, on creation, keeps itself in a static field for global access,
 * records whether the app is debuggable, and sets the PRO flag when a second package has a
 * matching signature.
 */
package com.renvafen.andropas;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Application extends android.app.Application {

    public static final String TAG = "Andropas";

    public static boolean PRO;

    private static Application application;

    private static boolean DEBUG;

    @Override
    public void onCreate() {
        super.onCreate();

        application = this;

        DEBUG = (this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        checkPro();
    }

    public void checkPro() {
        PackageManager pm = getPackageManager();
        if (pm != null) {
            // Any result other than SIGNATURE_MATCH, such as a package that is not installed,
            // leaves PRO as it was, and nothing here sets it back to false.
            int signatureCheck = pm.checkSignatures("com.renvafen.andropas", "com.renvafen.andropaspro");
            if (signatureCheck == PackageManager.SIGNATURE_MATCH) {
                PRO = true;
            }
        }
    }

    /**
     * Null until onCreate has run.
     */
    public static Application getApplication() {
        return application;
    }

    public static void trackPageView(String path) {
    }

    public static void trackEvent(String category, String action) {
    }
}
