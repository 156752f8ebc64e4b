// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.configuration;

public enum ScanMode {
    LOW_POWER, BALANCED, LOW_LATENCY
}
