// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.manager.listeners;

import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;
import com.kontakt.sdk.android.ble.exception.ScanError;

public interface InternalProximityListener {

    void onScanStart();

    void onScanStop();

    void onScanError(ScanError error);

    void onMonitoringCycleStart();

    void onMonitoringCycleStop();

    void onEvent(BluetoothDeviceEvent event);
}
