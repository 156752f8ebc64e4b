// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.monitoring;

import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;

public interface IEventCollector {

    void collect(RemoteBluetoothDevice device);
}
