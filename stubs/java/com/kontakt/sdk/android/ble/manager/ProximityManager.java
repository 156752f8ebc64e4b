// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import com.kontakt.sdk.android.ble.cache.FutureShufflesCache;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.device.AbstractDevice;
import com.kontakt.sdk.android.ble.device.BeaconDevice;
import com.kontakt.sdk.android.ble.device.BeaconRegion;
import com.kontakt.sdk.android.ble.device.EddystoneDevice;
import com.kontakt.sdk.android.ble.device.EddystoneNamespace;
import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;
import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.ble.discovery.eddystone.EddystoneDeviceEvent;
import com.kontakt.sdk.android.ble.discovery.ibeacon.IBeaconDeviceEvent;
import com.kontakt.sdk.android.ble.exception.ScanError;
import com.kontakt.sdk.android.ble.manager.listeners.EddystoneListener;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.ble.manager.listeners.InternalProximityListener;
import com.kontakt.sdk.android.ble.manager.listeners.KontaktProximityListener;
import com.kontakt.sdk.android.ble.monitoring.EventCollector;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IEddystoneDevice;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Scans through BluetoothLeScanner and turns iBeacon and Eddystone (UID, URL) frames into devices.
 * A device goes out as DEVICE_DISCOVERED, through KontaktProximityListener, when first seen since
 * startScanning or when its advertised identity (or Eddystone URL) changed. Both frame kinds of
 * one address share the unique id derived from that address.
 */
public class ProximityManager implements ProximityManagerContract {

    private static final String TAG = "ProximityManager";
    private static final int APPLE = 0x004C;
    private static final ParcelUuid EDDYSTONE = ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB");
    private static final String[] URL_SCHEMES = {"http://www.", "https://www.", "http://", "https://"};
    private static final String[] URL_EXPANSIONS = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/",
            ".gov/", ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov"};
    private static int nextId;

    private final Context context;
    private final KontaktProximityListener proximityListener;
    private final Map<String, BeaconDevice> iBeacons = new HashMap<>();
    private final Map<String, EddystoneDevice> eddystones = new HashMap<>();
    private IBeaconListener iBeaconListener;
    private EddystoneListener eddystoneListener;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handle(result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            proximityListener.onScanError(new ScanError("Scan failed: " + errorCode));
        }
    };

    public ProximityManager(Context context) {
        this.context = context;
        proximityListener = new KontaktProximityListener(++nextId, new Dispatcher(),
                new FutureShufflesCache(), new EventCollector());
    }

    @Override
    public void setIBeaconListener(IBeaconListener listener) {
        iBeaconListener = listener;
    }

    @Override
    public void setEddystoneListener(EddystoneListener listener) {
        eddystoneListener = listener;
    }

    @Override
    public void connect(OnServiceReadyListener listener) {
        // In this stub, onServiceReady runs at once on the calling thread and nothing is bound.
        // The kontakt.io ProximityManager calls it only after its scanning service has been bound.
        listener.onServiceReady();
    }

    @Override
    public void startScanning() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            proximityListener.onScanError(new ScanError("Bluetooth LE is not available"));
            return;
        }
        iBeacons.clear();
        eddystones.clear();
        proximityListener.onScanStart();
        scanner.startScan(null, new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
    }

    @Override
    public void stopScanning() {
        if (scanner == null) return;
        scanner.stopScan(scanCallback);
        scanner = null;
        proximityListener.onScanStop();
    }

    /** Binds no service here, so this only stops scanning. */
    @Override
    public void disconnect() {
        stopScanning();
    }

    private void handle(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) return;
        String address = result.getDevice().getAddress();
        byte[] apple = record.getManufacturerSpecificData(APPLE);
        if (apple != null && apple.length >= 23 && apple[0] == 0x02 && apple[1] == 0x15) {
            ByteBuffer b = ByteBuffer.wrap(apple);
            UUID uuid = new UUID(b.getLong(2), b.getLong(10));
            BeaconDevice old = iBeacons.get(address);
            BeaconDevice device = common(new BeaconDevice.Builder(), result, record, apple[22])
                    .setProximityUUID(uuid).setMajor(b.getShort(18) & 0xFFFF).setMinor(b.getShort(20) & 0xFFFF).build();
            iBeacons.put(address, device);
            if (old == null || !old.getProximityUUID().equals(uuid) || old.getMajor() != device.getMajor()
                    || old.getMinor() != device.getMinor()) {
                proximityListener.onEvent(new IBeaconDeviceEvent(EventType.DEVICE_DISCOVERED, BeaconRegion.EVERYWHERE,
                        Collections.<IBeaconDevice>singletonList(device)));
            }
        }
        byte[] eddy = record.getServiceData(EDDYSTONE);
        if (eddy == null || eddy.length < 3) return;
        EddystoneDevice old = eddystones.get(address);
        EddystoneDevice.Builder builder = old == null ? new EddystoneDevice.Builder() : new EddystoneDevice.Builder(old);
        common(builder, result, record, eddy[1]);
        if (eddy[0] == 0x00 && eddy.length >= 18) {
            builder.setNamespace(hex(eddy, 2, 10)).setInstanceId(hex(eddy, 12, 6));
        } else if (eddy[0] == 0x10) {
            builder.setUrl(url(eddy));
        } else {
            return;
        }
        EddystoneDevice device = builder.build();
        eddystones.put(address, device);
        if (old == null || !equal(old.getNamespace(), device.getNamespace())
                || !equal(old.getInstanceId(), device.getInstanceId()) || !equal(old.getUrl(), device.getUrl())) {
            proximityListener.onEvent(new EddystoneDeviceEvent(EventType.DEVICE_DISCOVERED, EddystoneNamespace.EVERYWHERE,
                    Collections.<IEddystoneDevice>singletonList(device)));
        }
    }

    private static <B extends AbstractDevice.Builder<B, ?>> B common(
            B builder, ScanResult result, ScanRecord record, byte txPower) {
        String address = result.getDevice().getAddress();
        // This stub derives the unique id from the MAC address, with the colons removed and the
        // letters lowercased. The kontakt.io SDK reads a device's unique id from its advertised
        // data, so ids seen here will not match those of real beacons.
        return builder.setAddress(address).setUniqueId(address.replace(":", "").toLowerCase())
                .setName(record.getDeviceName()).setRssi(result.getRssi()).setTxPower(txPower)
                .setTimestamp(System.currentTimeMillis());
    }

    private static String hex(byte[] bytes, int from, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + length; i++) sb.append(String.format("%02x", bytes[i]));
        return sb.toString();
    }

    private static String url(byte[] frame) {
        StringBuilder sb = new StringBuilder(frame[2] >= 0 && frame[2] < URL_SCHEMES.length ? URL_SCHEMES[frame[2]] : "");
        for (int i = 3; i < frame.length; i++) {
            int c = frame[i] & 0xFF;
            if (c < URL_EXPANSIONS.length) sb.append(URL_EXPANSIONS[c]);
            else sb.append((char) c);
        }
        return sb.toString();
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Hands the events that KontaktProximityListener lets through to the listeners set here. */
    private class Dispatcher implements InternalProximityListener {

        @Override public void onScanStart() { }
        @Override public void onScanStop() { }
        @Override public void onMonitoringCycleStart() { }
        @Override public void onMonitoringCycleStop() { }

        @Override
        public void onScanError(ScanError error) {
            Log.e(TAG, error.getMessage());
        }

        @Override
        public void onEvent(BluetoothDeviceEvent event) {
            if (event.getEventType() != EventType.DEVICE_DISCOVERED) return;
            if (event instanceof IBeaconDeviceEvent && iBeaconListener != null) {
                IBeaconDeviceEvent e = (IBeaconDeviceEvent) event;
                for (IBeaconDevice device : e.getDeviceList()) iBeaconListener.onIBeaconDiscovered(device, e.getRegion());
            } else if (event instanceof EddystoneDeviceEvent && eddystoneListener != null) {
                EddystoneDeviceEvent e = (EddystoneDeviceEvent) event;
                for (IEddystoneDevice device : e.getDeviceList()) eddystoneListener.onEddystoneDiscovered(device, e.getNamespace());
            }
        }
    }
}
