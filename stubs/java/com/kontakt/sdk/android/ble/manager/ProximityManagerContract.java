// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.manager;

import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.listeners.EddystoneListener;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;

public interface ProximityManagerContract {

    void connect(OnServiceReadyListener listener);

    void startScanning();

    void stopScanning();

    void disconnect();

    void setIBeaconListener(IBeaconListener listener);

    void setEddystoneListener(EddystoneListener listener);
}
