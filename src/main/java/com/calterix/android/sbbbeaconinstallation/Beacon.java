package com.calterix.android.sbbbeaconinstallation;

import android.bluetooth.BluetoothDevice;

/**
 * One BLE reading: the device, its signal strength and the raw scan record. Major and minor are
 * the two big-endian 16-bit values that follow the UUID read by MacTools.getUUID (bytes 9 to 24).
 */
public class Beacon {

    private BluetoothDevice device;
    private int rssi;
    private byte[] scanRecord;

    public Beacon(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public int getMajor() {
        return ((scanRecord[25] & 0xFF) << 8) | (scanRecord[26] & 0xFF);
    }

    public int getMinor() {
        return ((scanRecord[27] & 0xFF) << 8) | (scanRecord[28] & 0xFF);
    }
}
