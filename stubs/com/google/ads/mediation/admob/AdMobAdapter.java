// Stand-in for AdMob's own mediation adapter: only its class, the key of AdMob's request extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
