// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.configuration;

/** Times in milliseconds. */
public final class ForceScanConfiguration {

    private final long forceScanActivePeriod, forceScanPassivePeriod;

    public ForceScanConfiguration(long forceScanActivePeriod, long forceScanPassivePeriod) {
        this.forceScanActivePeriod = forceScanActivePeriod;
        this.forceScanPassivePeriod = forceScanPassivePeriod;
    }
}
