// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.common.profile;

public interface IEddystoneDevice extends RemoteBluetoothDevice {

    String getNamespace();

    String getInstanceId();

    String getUrl();
}
