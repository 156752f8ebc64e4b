// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.connection;

import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;

public interface IKontaktDeviceConnection {

    boolean connect();

    void applySecureConfig(String secureRequest, WriteListener listener);

    void close();

    interface ConnectionListener {

        void onConnected();

        void onAuthenticationSuccess(RemoteBluetoothDevice.Characteristics characteristics);

        void onAuthenticationFailure(int failureCode);

        void onCharacteristicsUpdated(RemoteBluetoothDevice.Characteristics characteristics);

        void onErrorOccured(int errorCode);

        void onDisconnected();
    }
}
