// Stand-in for the MoPub SDK: keeps the configuration it starts with.
package com.mopub.common;

import android.content.Context;

public class MoPub {
    public static SdkConfiguration configuration = null;

    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration, Object initializationListener) {
        configuration = sdkConfiguration;
    }
}
