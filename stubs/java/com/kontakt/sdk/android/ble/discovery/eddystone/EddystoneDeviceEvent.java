// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.discovery.eddystone;

import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;
import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.common.profile.DeviceProfile;
import com.kontakt.sdk.android.common.profile.IEddystoneDevice;
import com.kontakt.sdk.android.common.profile.IEddystoneNamespace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EddystoneDeviceEvent implements BluetoothDeviceEvent {

    private final EventType eventType;
    private final IEddystoneNamespace namespace;
    private final List<IEddystoneDevice> devices;

    public EddystoneDeviceEvent(EventType eventType, IEddystoneNamespace namespace, List<IEddystoneDevice> devices) {
        this.eventType = eventType;
        this.namespace = namespace;
        this.devices = Collections.unmodifiableList(new ArrayList<>(devices));
    }

    /** The same event (type and namespace) carrying other devices. */
    public static EddystoneDeviceEvent of(EddystoneDeviceEvent event, List<IEddystoneDevice> devices) {
        return new EddystoneDeviceEvent(event.eventType, event.namespace, devices);
    }

    public IEddystoneNamespace getNamespace() { return namespace; }
    @Override public EventType getEventType() { return eventType; }
    @Override public DeviceProfile getDeviceProfile() { return DeviceProfile.EDDYSTONE; }
    @Override public List<IEddystoneDevice> getDeviceList() { return devices; }
}
