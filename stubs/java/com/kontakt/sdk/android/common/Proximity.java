// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.common;

public enum Proximity {
    IMMEDIATE, NEAR, FAR, UNKNOWN;

    public static Proximity fromDistance(double meters) {
        if (meters < 0) return UNKNOWN;
        if (meters < 0.5) return IMMEDIATE;
        return meters < 3.0 ? NEAR : FAR;
    }
}
