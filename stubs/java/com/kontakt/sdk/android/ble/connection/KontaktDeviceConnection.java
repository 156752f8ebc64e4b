// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.connection;

import android.content.Context;

import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;

/**
 * No GATT traffic: connect authenticates at once, a secure config is "written" by answering with
 * the request itself as the device's extra. All callbacks come on the calling thread.
 */
public class KontaktDeviceConnection implements IKontaktDeviceConnection {

    private final RemoteBluetoothDevice device;
    private final ConnectionListener listener;

    public KontaktDeviceConnection(Context context, RemoteBluetoothDevice device, ConnectionListener listener) {
        this.device = device;
        this.listener = listener;
    }

    @Override
    public boolean connect() {
        listener.onConnected();
        listener.onAuthenticationSuccess(device::getUniqueId);
        return true;
    }

    @Override
    public void applySecureConfig(String secureRequest, WriteListener writeListener) {
        if (secureRequest == null || secureRequest.isEmpty()) {
            writeListener.onWriteFailure(WriteListener.Cause.INVALID_REQUEST);
        } else {
            writeListener.onWriteSuccess(new WriteListener.WriteResponse(System.currentTimeMillis() / 1000, secureRequest));
        }
    }

    @Override
    public void close() {
        listener.onDisconnected();
    }
}
