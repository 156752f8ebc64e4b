// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.common.profile;

import java.util.UUID;

public interface IBeaconDevice extends RemoteBluetoothDevice {

    UUID getProximityUUID();

    int getMajor();

    int getMinor();
}
