// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.device;

import com.kontakt.sdk.android.common.Proximity;
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;

/** Fields shared by iBeacon and Eddystone devices; distance follows the log-distance model. */
public abstract class AbstractDevice implements RemoteBluetoothDevice, Cloneable {

    String address, name, uniqueId, firmwareVersion, password;
    int batteryPower = -1, rssi, txPower;
    long timestamp;
    boolean shuffled;

    /** Signal strength expected at one meter. */
    int txPowerAtOneMeter() {
        return txPower;
    }

    @Override public String getAddress() { return address; }
    @Override public String getName() { return name; }
    @Override public String getUniqueId() { return uniqueId; }
    @Override public String getFirmwareVersion() { return firmwareVersion; }
    @Override public String getPassword() { return password; }
    @Override public int getBatteryPower() { return batteryPower; }
    @Override public int getRssi() { return rssi; }
    @Override public int getTxPower() { return txPower; }
    @Override public long getTimestamp() { return timestamp; }
    @Override public boolean isShuffled() { return shuffled; }

    @Override
    public double getDistance() {
        return rssi == 0 ? -1 : Math.pow(10.0, (txPowerAtOneMeter() - rssi) / 20.0);
    }

    @Override
    public Proximity getProximity() {
        return Proximity.fromDistance(getDistance());
    }

    String commonToString() {
        return "address=" + address + ", uniqueId=" + uniqueId + ", name=" + name + ", rssi=" + rssi
                + ", txPower=" + txPower + ", shuffled=" + shuffled;
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B, D>, D extends AbstractDevice> {

        final D device;

        Builder(D device, RemoteBluetoothDevice from) {
            this.device = device;
            if (from != null) {
                device.address = from.getAddress();
                device.name = from.getName();
                device.uniqueId = from.getUniqueId();
                device.firmwareVersion = from.getFirmwareVersion();
                device.password = from.getPassword();
                device.batteryPower = from.getBatteryPower();
                device.rssi = from.getRssi();
                device.txPower = from.getTxPower();
                device.timestamp = from.getTimestamp();
                device.shuffled = from.isShuffled();
            }
        }

        public B setAddress(String address) { device.address = address; return (B) this; }
        public B setName(String name) { device.name = name; return (B) this; }
        public B setUniqueId(String uniqueId) { device.uniqueId = uniqueId; return (B) this; }
        public B setRssi(int rssi) { device.rssi = rssi; return (B) this; }
        public B setTxPower(int txPower) { device.txPower = txPower; return (B) this; }
        public B setTimestamp(long timestamp) { device.timestamp = timestamp; return (B) this; }
        public B setShuffled(boolean shuffled) { device.shuffled = shuffled; return (B) this; }

        public D build() {
            try {
                return (D) device.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
