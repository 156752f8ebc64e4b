// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.configuration;

/** Times in milliseconds. */
public final class ActivityCheckConfiguration {

    private final long inactivityTimeout, checkPeriod;

    public ActivityCheckConfiguration(long inactivityTimeout, long checkPeriod) {
        this.inactivityTimeout = inactivityTimeout;
        this.checkPeriod = checkPeriod;
    }
}
