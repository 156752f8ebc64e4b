// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.cache;

import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;
import com.kontakt.sdk.android.common.model.ResolvedId;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IEddystoneDevice;
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Resolved ids of shuffled devices, keyed by what the device advertises (iBeacon
 * "uuid:major:minor", Eddystone "namespace:instance"), plus the discover events waiting for one.
 */
public class FutureShufflesCache {

    /** Entry of a shuffled device that resolved to no real device. */
    public static final ResolvedId PHANTOM_ENTRY = ResolvedId.of(null);

    private final Map<String, ResolvedId> entries = new HashMap<>();
    private final Map<String, Request> requests = new LinkedHashMap<>();
    private final Set<String> ignored = new HashSet<>();

    public static final class Request {
        public final int proximityManagerId;
        public final BluetoothDeviceEvent event;

        Request(int proximityManagerId, BluetoothDeviceEvent event) {
            this.proximityManagerId = proximityManagerId;
            this.event = event;
        }
    }

    public static String keyOf(RemoteBluetoothDevice device) {
        if (device instanceof IBeaconDevice) {
            IBeaconDevice b = (IBeaconDevice) device;
            return b.getProximityUUID() + ":" + b.getMajor() + ":" + b.getMinor();
        }
        IEddystoneDevice e = (IEddystoneDevice) device;
        return e.getNamespace() + ":" + e.getInstanceId();
    }

    public synchronized ResolvedId get(RemoteBluetoothDevice device) {
        return entries.get(keyOf(device));
    }

    /** Stores the resolution and drops the requests waiting for it. */
    public synchronized void populate(RemoteBluetoothDevice device, ResolvedId resolvedId) {
        String key = keyOf(device);
        entries.put(key, resolvedId);
        requests.remove(key);
        ignored.remove(key);
    }

    /** Queues the event's shuffled devices for resolving on behalf of the given manager. */
    public synchronized void addResolveRequest(int proximityManagerId, BluetoothDeviceEvent event) {
        for (RemoteBluetoothDevice device : event.getDeviceList()) {
            String key = keyOf(device);
            if (!entries.containsKey(key)) {
                requests.put(key, new Request(proximityManagerId, event));
                ignored.remove(key);
            }
        }
    }

    /** A lost unresolved device: its request is dropped and the device marked ignored. */
    public synchronized void markIgnored(RemoteBluetoothDevice device) {
        String key = keyOf(device);
        requests.remove(key);
        ignored.add(key);
    }

    public synchronized boolean isIgnored(RemoteBluetoothDevice device) {
        return ignored.contains(keyOf(device));
    }

    public synchronized List<Request> getResolveRequests() {
        return new ArrayList<>(requests.values());
    }
}
