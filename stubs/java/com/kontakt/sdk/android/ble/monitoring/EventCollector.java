// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.monitoring;

import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/** Keeps every collected device in order, for the monitoring upload the real SDK would do. */
public class EventCollector implements IEventCollector {

    private final List<RemoteBluetoothDevice> collected = new ArrayList<>();

    @Override
    public synchronized void collect(RemoteBluetoothDevice device) {
        collected.add(device);
    }

    public synchronized List<RemoteBluetoothDevice> getCollected() {
        return new ArrayList<>(collected);
    }
}
