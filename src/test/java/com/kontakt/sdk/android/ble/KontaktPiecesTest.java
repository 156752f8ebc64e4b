/*
 * Tests two pieces of the beacon SDK on their own. ScanContextUtils.cloneWithNewSpaces must copy
 * every scan setting but swap in new regions and namespaces. KontaktProximityListener must pass
 * plain devices through, hold back shuffled ones until FutureShufflesCache resolves them, and drop
 * phantom and unknown lost ones. Events that pass reach a recording InternalProximityListener, and
 * their devices also reach the EventCollector.
 */
package com.kontakt.sdk.android.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kontakt.sdk.android.ble.cache.FutureShufflesCache;
import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.configuration.scan.ScanContext;
import com.kontakt.sdk.android.ble.device.BeaconDevice;
import com.kontakt.sdk.android.ble.device.BeaconRegion;
import com.kontakt.sdk.android.ble.device.EddystoneNamespace;
import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;
import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.ble.discovery.ibeacon.IBeaconDeviceEvent;
import com.kontakt.sdk.android.ble.exception.ScanError;
import com.kontakt.sdk.android.ble.filter.eddystone.EddystoneFilter;
import com.kontakt.sdk.android.ble.filter.ibeacon.IBeaconFilter;
import com.kontakt.sdk.android.ble.manager.listeners.InternalProximityListener;
import com.kontakt.sdk.android.ble.manager.listeners.KontaktProximityListener;
import com.kontakt.sdk.android.ble.monitoring.EventCollector;
import com.kontakt.sdk.android.ble.rssi.RssiCalculator;
import com.kontakt.sdk.android.ble.spec.EddystoneFrameType;
import com.kontakt.sdk.android.ble.util.ScanContextUtils;
import com.kontakt.sdk.android.common.model.ResolvedId;
import com.kontakt.sdk.android.common.profile.DeviceProfile;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.kontakt.sdk.android.common.profile.IEddystoneNamespace;
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class KontaktPiecesTest {

    private static final UUID PROXIMITY = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");

    /**
     * Gathers every setting except regions and namespaces into one list, so one equality check
     * covers them and the spaces are checked separately.
     */
    private static List<Object> settings(ScanContext c) {
        return Arrays.asList(c.getScanMode(), c.isNonConnectableModeSupported(), c.getScanPeriod(),
                c.getForceScanConfiguration(), c.getActivityCheckConfiguration(), c.getDevicesUpdateCallbackInterval(),
                c.getRssiCalculator(), c.getObservedProfiles(), c.getIBeaconFilters(), c.getEddystoneFilters(),
                c.getEddystoneFrameTypes());
    }

    @Test
    public void cloneWithNewSpacesKeepsSettingsAndTakesNewSpaces() {
        // Lambdas compare by identity, so equal lists prove the clone holds the very same
        // calculator and filters.
        RssiCalculator rssi = (key, value) -> value;
        IBeaconFilter beaconFilter = device -> device.getMajor() == 1;
        EddystoneFilter eddystoneFilter = device -> device.getUrl() != null;
        ScanContext context = new ScanContext.Builder().setScanMode(ScanMode.LOW_LATENCY).setSupportNonConnectableMode(true)
                .setScanPeriod(new ScanPeriod(5000, 1000)).setForceScanConfiguration(new ForceScanConfiguration(1000, 500))
                .setActivityCheckConfiguration(new ActivityCheckConfiguration(4000, 1000)).setDevicesUpdateCallbackInterval(500)
                .setRssiCalculator(rssi).setObservedProfiles(Collections.singletonList(DeviceProfile.IBEACON))
                .setIBeaconRegions(Collections.singletonList(BeaconRegion.EVERYWHERE))
                .setIBeaconFilters(Collections.singletonList(beaconFilter))
                .setEddystoneNamespaces(Collections.singletonList(EddystoneNamespace.EVERYWHERE))
                .setEddystoneFilters(Collections.singletonList(eddystoneFilter))
                .setRequiredEddystoneFrameTypes(Collections.singletonList(EddystoneFrameType.TLM)).build();
        // These replacements differ from the EVERYWHERE region and namespace in the context, so a
        // clone that kept the old spaces would fail.
        List<IBeaconRegion> regions = Collections.singletonList(new BeaconRegion("Tag", PROXIMITY, 1, 2));
        List<IEddystoneNamespace> namespaces = Collections.singletonList(new EddystoneNamespace("Ns", "f7826da6bc5b71e0893e", null));

        ScanContext clone = ScanContextUtils.cloneWithNewSpaces(context, regions, namespaces);
        assertEquals(settings(context), settings(clone));
        assertEquals(regions, clone.getIBeaconRegions());
        assertEquals(namespaces, clone.getEddystoneNamespaces());
    }

    /**
     * All test beacons share the UUID and major 1; the minor tells them apart, and shuffled ones
     * have no unique id until resolved.
     */
    private static IBeaconDevice beacon(int minor, boolean shuffled, String uniqueId) {
        return new BeaconDevice.Builder().setProximityUUID(PROXIMITY).setMajor(1).setMinor(minor)
                .setShuffled(shuffled).setUniqueId(uniqueId).build();
    }

    /**
     * Wraps one device in an event for the EVERYWHERE region.
     */
    private static IBeaconDeviceEvent event(EventType type, IBeaconDevice device) {
        return new IBeaconDeviceEvent(type, BeaconRegion.EVERYWHERE, Collections.singletonList(device));
    }

    @Test
    public void proximityListenerResolvesShuffledDevicesThroughCache() {
        List<BluetoothDeviceEvent> out = new ArrayList<>();
        FutureShufflesCache cache = new FutureShufflesCache();
        EventCollector collector = new EventCollector();
        // Manager id 7 is recorded in resolve requests; only onEvent is recorded, the other
        // callbacks do nothing.
        KontaktProximityListener listener = new KontaktProximityListener(7, new InternalProximityListener() {
            public void onScanStart() {}
            public void onScanStop() {}
            public void onScanError(ScanError error) {}
            public void onMonitoringCycleStart() {}
            public void onMonitoringCycleStop() {}
            public void onEvent(BluetoothDeviceEvent event) { out.add(event); }
        }, cache, collector);

        IBeaconDevice plain = beacon(1, false, "Ab12");
        // A device that is not shuffled is forwarded unchanged as the first event.
        listener.onEvent(event(EventType.DEVICE_DISCOVERED, plain));
        assertEquals(Collections.singletonList(plain), out.get(0).getDeviceList());

        IBeaconDevice shuffled = beacon(2, true, null);
        IBeaconDeviceEvent discovered = event(EventType.DEVICE_DISCOVERED, shuffled);
        // A shuffled device with no cache entry is held back: nothing new is forwarded, and the
        // cache queues a request with the manager id and the original event so that it can be
        // replayed.
        listener.onEvent(discovered);
        assertEquals(1, out.size());
        FutureShufflesCache.Request request = cache.getResolveRequests().get(0);
        assertEquals(7, request.proximityManagerId);
        assertEquals(discovered, request.event);

        cache.populate(shuffled, ResolvedId.of("Xy34"));
        // Once the cache holds a resolved id, the same event is forwarded with the device carrying
        // "Xy34" and the same event type, and the collector now holds the plain and the resolved
        // device in order.
        listener.onEvent(discovered);
        RemoteBluetoothDevice resolved = out.get(1).getDeviceList().get(0);
        assertEquals("Xy34", resolved.getUniqueId());
        assertEquals(EventType.DEVICE_DISCOVERED, out.get(1).getEventType());
        assertEquals(Arrays.asList(plain, resolved), collector.getCollected());

        IBeaconDevice phantom = beacon(3, true, null);
        // A phantom cache entry makes its discovery be dropped.
        cache.populate(phantom, FutureShufflesCache.PHANTOM_ENTRY);
        listener.onEvent(event(EventType.DEVICE_DISCOVERED, phantom));
        IBeaconDevice lost = beacon(4, true, null);
        // A loss event for an unresolved shuffled device is dropped too, and the device is marked
        // as ignored in the cache.
        listener.onEvent(event(EventType.DEVICE_LOST, lost));
        assertEquals(2, out.size());
        assertTrue(cache.isIgnored(lost));
    }
}
