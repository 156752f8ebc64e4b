// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.discovery.ibeacon;

import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;
import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.common.profile.DeviceProfile;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IBeaconDeviceEvent implements BluetoothDeviceEvent {

    private final EventType eventType;
    private final IBeaconRegion region;
    private final List<IBeaconDevice> devices;

    public IBeaconDeviceEvent(EventType eventType, IBeaconRegion region, List<IBeaconDevice> devices) {
        this.eventType = eventType;
        this.region = region;
        this.devices = Collections.unmodifiableList(new ArrayList<>(devices));
    }

    /** The same event (type and region) carrying other devices. */
    public static IBeaconDeviceEvent of(IBeaconDeviceEvent event, List<IBeaconDevice> devices) {
        return new IBeaconDeviceEvent(event.eventType, event.region, devices);
    }

    public IBeaconRegion getRegion() { return region; }
    @Override public EventType getEventType() { return eventType; }
    @Override public DeviceProfile getDeviceProfile() { return DeviceProfile.IBEACON; }
    @Override public List<IBeaconDevice> getDeviceList() { return devices; }
}
