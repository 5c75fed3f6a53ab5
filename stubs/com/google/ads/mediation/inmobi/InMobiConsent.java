// Stand-in for AdMob's InMobi mediation adapter: keeps the consent it is given.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public class InMobiConsent {
    public static JSONObject consent = null;

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }
}
