// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.device;

import com.kontakt.sdk.android.common.model.ResolvedId;
import com.kontakt.sdk.android.common.profile.DeviceProfile;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;

import java.util.UUID;

public class BeaconDevice extends AbstractDevice implements IBeaconDevice {

    private UUID proximityUUID;
    private int major, minor;

    /** A copy of the device carrying the resolved unique id. */
    public static BeaconDevice of(IBeaconDevice device, ResolvedId resolvedId) {
        return new Builder(device).setUniqueId(resolvedId.getUniqueId()).build();
    }

    @Override public UUID getProximityUUID() { return proximityUUID; }
    @Override public int getMajor() { return major; }
    @Override public int getMinor() { return minor; }
    @Override public DeviceProfile getProfile() { return DeviceProfile.IBEACON; }

    @Override
    public String toString() {
        return "BeaconDevice{" + commonToString() + ", proximity=" + proximityUUID + ", major=" + major
                + ", minor=" + minor + "}";
    }

    public static class Builder extends AbstractDevice.Builder<Builder, BeaconDevice> {

        public Builder() {
            super(new BeaconDevice(), null);
        }

        public Builder(IBeaconDevice from) {
            super(new BeaconDevice(), from);
            device.proximityUUID = from.getProximityUUID();
            device.major = from.getMajor();
            device.minor = from.getMinor();
        }

        public Builder setProximityUUID(UUID proximityUUID) { device.proximityUUID = proximityUUID; return this; }
        public Builder setMajor(int major) { device.major = major; return this; }
        public Builder setMinor(int minor) { device.minor = minor; return this; }
    }
}
