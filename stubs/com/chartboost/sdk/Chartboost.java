// Stand-in for the Chartboost SDK: keeps the consent it is given and the lifecycle calls it gets.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Chartboost {
    public enum CBPIDataUseConsent { YES_BEHAVIORAL, NO_BEHAVIORAL }

    public static CBPIDataUseConsent consent = null;
    public static final List<String> lifecycle = new ArrayList<>();

    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent dataUseConsent) {
        consent = dataUseConsent;
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    /** Nothing of Chartboost's is ever on screen, so back is not taken. */
    public static boolean onBackPressed() {
        lifecycle.add("back");
        return false;
    }

    public static void onStart(Activity activity) {
        lifecycle.add("start");
    }

    public static void onStop(Activity activity) {
        lifecycle.add("stop");
    }

    public static void onPause(Activity activity) {
        lifecycle.add("pause");
    }

    public static void onResume(Activity activity) {
        lifecycle.add("resume");
    }

    public static void onDestroy(Activity activity) {
        lifecycle.add("destroy");
    }
}
