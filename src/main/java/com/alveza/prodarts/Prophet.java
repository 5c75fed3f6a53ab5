package com.alveza.prodarts;

import android.content.Context;

/**
 * Statics shared by the game's Java side, filled by ProphetActivity when it is created.
 */
public class Prophet {
    public static ProphetActivity appActivity = null;
    public static Context appContext = null;
    public static boolean isLandscape = false;
    public static ProphetAdvertising adverts = null;
    public static int displayBottomInset = 0;
    public static int navigationBarHeight = 0;
}
