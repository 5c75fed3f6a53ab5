// Stand-in for the InMobi SDK: keeps the consent it starts with and the location it is given.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

import org.json.JSONObject;

public class InMobiSdk {
    public static JSONObject consent = null;
    public static Location location = null;

    public static void init(Context context, String accountId) {
    }

    public static void init(Context context, String accountId, JSONObject consentObject) {
        consent = consentObject;
    }

    public static void setLocation(Location lastLocation) {
        location = lastLocation;
    }
}
