// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.common.profile;

import com.kontakt.sdk.android.common.Proximity;

public interface RemoteBluetoothDevice {

    String getAddress();

    String getName();

    String getUniqueId();

    String getFirmwareVersion();

    String getPassword();

    int getBatteryPower();

    int getRssi();

    int getTxPower();

    long getTimestamp();

    double getDistance();

    Proximity getProximity();

    boolean isShuffled();

    DeviceProfile getProfile();

    /** What an authenticated connection reads from the device. */
    interface Characteristics {
        String getUniqueId();
    }
}
