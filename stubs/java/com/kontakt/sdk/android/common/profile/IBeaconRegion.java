// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.common.profile;

import java.util.UUID;

public interface IBeaconRegion {

    String getIdentifier();

    /** null matches any proximity UUID. */
    UUID getProximity();

    /** -1 matches any major. */
    int getMajor();

    /** -1 matches any minor. */
    int getMinor();
}
