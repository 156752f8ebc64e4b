/*
 * Sits between the scanner and an inner listener. Scan and monitoring lifecycle callbacks pass
 * straight through, while discovered, updated and lost device events are rewritten. For each
 * shuffled device, the future-shuffles cache yields one of three outcomes: a resolved id, the
 * device is rebuilt with it; the phantom marker, the device is dropped; nothing, a resolve request
 * is queued on discovery or the device is marked ignored on loss. Unshuffled devices pass
 * unchanged. Survivors are wrapped in a new event of the same profile and passed to the inner
 * listener, and only discovered devices reach the event collector.
 */
package com.kontakt.sdk.android.ble.manager.listeners;

import com.kontakt.sdk.android.ble.cache.FutureShufflesCache;
import com.kontakt.sdk.android.ble.device.BeaconDevice;
import com.kontakt.sdk.android.ble.device.EddystoneDevice;
import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;
import com.kontakt.sdk.android.ble.discovery.eddystone.EddystoneDeviceEvent;
import com.kontakt.sdk.android.ble.discovery.ibeacon.IBeaconDeviceEvent;
import com.kontakt.sdk.android.ble.exception.ScanError;
import com.kontakt.sdk.android.ble.monitoring.IEventCollector;
import com.kontakt.sdk.android.common.log.Logger;
import com.kontakt.sdk.android.common.model.ResolvedId;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IEddystoneDevice;
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;
import com.kontakt.sdk.android.common.util.SDKPreconditions;

import java.util.LinkedList;
import java.util.List;

/**
 * Internal listener that is eager to consume, process and dispatch {@link BluetoothDeviceEvent} events.
 * <p>
 * The class is responsible for resolving advertising packets (shuffled devices) against cache.
 *
 * @see FutureShufflesCache
 */
public class KontaktProximityListener implements InternalProximityListener {

    private static final String TAG = "KPListener";

    /**
     * Passed to the cache with each resolve request and exposed through
     * getParentProximityManagerId.
     */
    private final int parentProximityManagerId;
    private final FutureShufflesCache cache;
    /**
     * Receives every forwarded callback; assigned only in the constructor.
     */
    private InternalProximityListener internalProximityListener;
    /**
     * Only the discovery path calls collect, so updated and lost devices are never collected.
     */
    private final IEventCollector eventCollector;

    public KontaktProximityListener(int parentProximityManagerId, InternalProximityListener internalProximityListener,
                                    FutureShufflesCache cache, IEventCollector eventCollector) {
        this.parentProximityManagerId = parentProximityManagerId;
        this.internalProximityListener = internalProximityListener;
        this.cache = cache;
        this.eventCollector = eventCollector;
    }

    @Override
    public void onScanStart() {
        internalProximityListener.onScanStart();
    }

    @Override
    public void onScanStop() {
        internalProximityListener.onScanStop();
    }

    @Override
    public void onScanError(ScanError error) {
        internalProximityListener.onScanError(error);
    }

    @Override
    public void onMonitoringCycleStart() {
        internalProximityListener.onMonitoringCycleStart();
    }

    @Override
    public void onMonitoringCycleStop() {
        internalProximityListener.onMonitoringCycleStop();
    }

    @Override
    public void onEvent(BluetoothDeviceEvent event) {

        // Only these three event types are rewritten; any other type reaches the inner listener
        // unchanged.
        switch (event.getEventType()) {
            case DEVICE_DISCOVERED:
                handleDiscoverEvent(event);
                break;
            case DEVICES_UPDATE:
                handleUpdateEvent(event);
                break;
            case DEVICE_LOST:
                handleLostEvent(event);
                break;
            default:
                internalProximityListener.onEvent(event);
        }
    }

    private void handleDiscoverEvent(BluetoothDeviceEvent event) {

        List<? extends RemoteBluetoothDevice> deviceList = event.getDeviceList();

        // Discovery events carry exactly one device, so the loop runs once and a resolve request
        // for the whole event concerns just that device.
        SDKPreconditions.checkArgument(deviceList.size() == 1, "Only one device can be discovered at once!");

        List<RemoteBluetoothDevice> processed = new LinkedList<>();

        for (RemoteBluetoothDevice device : deviceList) {

            if (!device.isShuffled()) {
                Logger.d("KPListener Discover not shuffled device");
                eventCollector.collect(device);
                processed.add(device);

                continue;
            }

            Logger.d("KPListener Discover shuffled device");
            // The lookup has three outcomes handled in turn: null when the cache has no entry, the
            // PHANTOM_ENTRY marker, or a resolved id.
            ResolvedId cacheEntry = cache.get(device);

            // The whole event, not the single device, is queued for resolution and nothing is
            // dispatched now; processed stays empty, so the method returns at the empty check
            // below.
            if (cacheEntry == null) {
                // Unresolved
                cache.addResolveRequest(parentProximityManagerId, event);
                continue;
            }
            // Phantom entries are dropped without being collected or dispatched.
            if (FutureShufflesCache.PHANTOM_ENTRY.equals(cacheEntry)) {
                continue;
            }
            // A device lacking a unique id gets a copy carrying the resolved id. One that already
            // has an id is collected and the original event is forwarded at once; it is not added
            // to processed, so the empty check then prevents a second dispatch.
            if (device.getUniqueId() == null) {
                RemoteBluetoothDevice bluetoothDevice = getBluetoothDevice(device, cacheEntry);
                eventCollector.collect(bluetoothDevice);
                processed.add(bluetoothDevice);
            } else {
                eventCollector.collect(device);
                internalProximityListener.onEvent(event);
            }

        }

        // Returns without dispatching when every device was queued, dropped or already forwarded.
        if (processed.isEmpty()) {
            return;
        }

        // dispatch supplemented device to the outside world
        BluetoothDeviceEvent updatedEvent = getBluetoothDeviceEvent(event, processed);

        internalProximityListener.onEvent(updatedEvent);
    }

    /**
     * An update batch may hold many devices, and null entries are skipped. A shuffled device with
     * no cache entry is dropped without a resolve request, leaving resolution to the discovery
     * path. Example: a batch [plain A, resolved shuffled B, unknown shuffled C] is forwarded as
     * [A, B'], where B' is B rebuilt with its resolved id.
     */
    private void handleUpdateEvent(BluetoothDeviceEvent event) {
        List<? extends RemoteBluetoothDevice> deviceList = event.getDeviceList();

        List<RemoteBluetoothDevice> processed = new LinkedList<>();

        for (RemoteBluetoothDevice device : deviceList) {

            if (device == null) {
                continue;
            }
            if (!device.isShuffled()) {
                processed.add(device);
                continue;
            }

            ResolvedId cacheEntry = cache.get(device);

            if (cacheEntry != null && !FutureShufflesCache.PHANTOM_ENTRY.equals(cacheEntry)) {
                processed.add(getBluetoothDevice(device, cacheEntry));
            }
        }
        if (processed.isEmpty()) {
            return;
        }

        BluetoothDeviceEvent updatedEvent = getBluetoothDeviceEvent(event, processed);

        internalProximityListener.onEvent(updatedEvent);
    }

    /**
     * A shuffled device with no cache entry is marked ignored in the cache and left out, phantom
     * ones are dropped, and resolved ones are rebuilt before the reduced list is forwarded.
     */
    private void handleLostEvent(BluetoothDeviceEvent event) {

        List<? extends RemoteBluetoothDevice> deviceList = event.getDeviceList();
        List<RemoteBluetoothDevice> processed = new LinkedList<>();

        for (RemoteBluetoothDevice device : deviceList) {

            if (!device.isShuffled()) {
                processed.add(device);
                continue;
            }

            ResolvedId cacheEntry = cache.get(device);

            if (cacheEntry == null) {
                // Unresolved
                cache.markIgnored(device);
                continue;
            }
            if (FutureShufflesCache.PHANTOM_ENTRY.equals(cacheEntry)) {
                continue;
            }

            processed.add(getBluetoothDevice(device, cacheEntry));
        }

        if (processed.isEmpty()) {
            return;
        }

        BluetoothDeviceEvent updatedEvent = getBluetoothDeviceEvent(event, processed);

        internalProximityListener.onEvent(updatedEvent);
    }

    public int getParentProximityManagerId() {
        return parentProximityManagerId;
    }

    /**
     * Rebuilds a shuffled device with its resolved id according to its profile: iBeacon through
     * BeaconDevice.of, Eddystone through a builder copy. Any other profile throws
     * IllegalArgumentException, which propagates out of onEvent.
     */
    private static RemoteBluetoothDevice getBluetoothDevice(RemoteBluetoothDevice device, ResolvedId id) {

        final RemoteBluetoothDevice updatedDevice;

        switch (device.getProfile()) {
            case IBEACON:
                updatedDevice = BeaconDevice.of((IBeaconDevice) device, id);
                break;
            case EDDYSTONE:
                IEddystoneDevice oldDevice = (IEddystoneDevice) device;
                updatedDevice = new EddystoneDevice.Builder(oldDevice)
                        .setResolvedId(id)
                        .build();
                break;
            default:
                throw new IllegalArgumentException("Unsupported device profile!");
        }

        return updatedDevice;
    }

    /**
     * Copies the incoming event with its device list replaced, choosing the factory by the event's
     * profile. The raw List casts bypass generics, so the list must hold devices of that profile;
     * every processed device comes from this event or is rebuilt with the same profile.
     */
    private static BluetoothDeviceEvent getBluetoothDeviceEvent(
            BluetoothDeviceEvent event,
            List<? extends RemoteBluetoothDevice> processed) {

        BluetoothDeviceEvent result;

        switch (event.getDeviceProfile()) {
            case IBEACON:
                result = IBeaconDeviceEvent.of((IBeaconDeviceEvent) event, (List) processed);
                break;
            case EDDYSTONE:
                result = EddystoneDeviceEvent.of((EddystoneDeviceEvent) event, (List) processed);
                break;
            default:
                throw new IllegalArgumentException("Unsupported device profile!");
        }

        return result;
    }
}
