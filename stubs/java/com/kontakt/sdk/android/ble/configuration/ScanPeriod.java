// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.configuration;

/** Times in milliseconds. */
public final class ScanPeriod {

    private final long activePeriod, passivePeriod;

    public ScanPeriod(long activePeriod, long passivePeriod) {
        this.activePeriod = activePeriod;
        this.passivePeriod = passivePeriod;
    }
}
