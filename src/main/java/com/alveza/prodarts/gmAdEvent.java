package com.alveza.prodarts;

/**
 * Event bits the native side raises in GetAdFlags for one frame.
 */
public class gmAdEvent {
    public static boolean isSet(int flags, int bit) {
        return (flags & bit) != 0;
    }
}
