// Stand-in for the Google Mobile Ads SDK's AdRequest: keeps the extras and location it is built with.
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
    private Location location = null;

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public Location getLocation() {
        return location;
    }

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            request.networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder setLocation(Location location) {
            request.location = location;
            return this;
        }

        public AdRequest build() {
            // Unlike the SDK, which builds a new request, this returns one shared object that
            // later builder calls still change.
            return request;
        }
    }
}
