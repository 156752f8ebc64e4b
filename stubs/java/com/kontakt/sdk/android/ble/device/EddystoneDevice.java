// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.device;

import com.kontakt.sdk.android.common.model.ResolvedId;
import com.kontakt.sdk.android.common.profile.DeviceProfile;
import com.kontakt.sdk.android.common.profile.IEddystoneDevice;

public class EddystoneDevice extends AbstractDevice implements IEddystoneDevice {

    private String namespace, instanceId, url;

    /** Eddystone advertises its power at 0 m, about 41 dB above the one meter value. */
    @Override
    int txPowerAtOneMeter() {
        return txPower - 41;
    }

    @Override public String getNamespace() { return namespace; }
    @Override public String getInstanceId() { return instanceId; }
    @Override public String getUrl() { return url; }
    @Override public DeviceProfile getProfile() { return DeviceProfile.EDDYSTONE; }

    @Override
    public String toString() {
        return "EddystoneDevice{" + commonToString() + ", namespace=" + namespace + ", instanceId="
                + instanceId + ", url=" + url + "}";
    }

    public static class Builder extends AbstractDevice.Builder<Builder, EddystoneDevice> {

        public Builder() {
            super(new EddystoneDevice(), null);
        }

        public Builder(IEddystoneDevice from) {
            super(new EddystoneDevice(), from);
            device.namespace = from.getNamespace();
            device.instanceId = from.getInstanceId();
            device.url = from.getUrl();
        }

        public Builder setNamespace(String namespace) { device.namespace = namespace; return this; }
        public Builder setInstanceId(String instanceId) { device.instanceId = instanceId; return this; }
        public Builder setUrl(String url) { device.url = url; return this; }
        public Builder setResolvedId(ResolvedId resolvedId) { device.uniqueId = resolvedId.getUniqueId(); return this; }
    }
}
