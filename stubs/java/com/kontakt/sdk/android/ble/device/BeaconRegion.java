// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.device;

import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.UUID;

public class BeaconRegion implements IBeaconRegion {

    public static final int ANY = -1;
    public static final BeaconRegion EVERYWHERE = new BeaconRegion("Everywhere", null, ANY, ANY);

    private final String identifier;
    private final UUID proximity;
    private final int major, minor;

    public BeaconRegion(String identifier, UUID proximity, int major, int minor) {
        this.identifier = identifier;
        this.proximity = proximity;
        this.major = major;
        this.minor = minor;
    }

    @Override public String getIdentifier() { return identifier; }
    @Override public UUID getProximity() { return proximity; }
    @Override public int getMajor() { return major; }
    @Override public int getMinor() { return minor; }

    @Override
    public String toString() {
        return "BeaconRegion{" + identifier + ", " + proximity + ", " + major + ", " + minor + "}";
    }
}
