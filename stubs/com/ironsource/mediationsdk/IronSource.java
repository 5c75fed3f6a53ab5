// Stand-in for the IronSource SDK: keeps the consent it is given.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    public static Boolean consent = null;

    public static void setConsent(boolean given) {
        consent = given;
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
