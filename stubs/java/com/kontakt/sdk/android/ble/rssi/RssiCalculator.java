// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.rssi;

public interface RssiCalculator {

    double calculateRssi(int uniqueKey, int rssi);
}
