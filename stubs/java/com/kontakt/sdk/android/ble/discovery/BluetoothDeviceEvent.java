// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.discovery;

import com.kontakt.sdk.android.common.profile.DeviceProfile;
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;

import java.util.List;

public interface BluetoothDeviceEvent {

    EventType getEventType();

    DeviceProfile getDeviceProfile();

    List<? extends RemoteBluetoothDevice> getDeviceList();
}
