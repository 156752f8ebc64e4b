/*
 * Holds the app-wide list of known beacon GeoItems in one eagerly created instance and resolves
 * scanned beacons to a display name.
 */
package com.calterix.android.sbbbeaconinstallation;

import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class BeaconData {

    private static BeaconData ourInstance = new BeaconData();
    private ArrayList<GeoItem> beacons = new ArrayList<GeoItem>();

    public static BeaconData getInstance() {
        return ourInstance;
    }

    private BeaconData() {
    }

    public ArrayList<GeoItem> getBeacons() {
        return beacons;
    }

    public void setBeacons(ArrayList<GeoItem> beacons) {
        this.beacons = beacons;
    }

    /**
     * Returns the NAME property of the first item whose MAJOR and MINOR properties equal the
     * beacon's values, and otherwise the device's address. A missing or non-numeric MAJOR or MINOR
     * makes parseInt throw.
     */
    public String getBeacon(Beacon beacon) {
        for (GeoItem beaconItem : this.beacons) {
            int beaconMajor = Integer.parseInt(beaconItem.getProperty("MAJOR"));
            int beaconMinor = Integer.parseInt(beaconItem.getProperty("MINOR"));

            if (beacon.getMajor() == beaconMajor && beacon.getMinor() == beaconMinor) {
                return beaconItem.getProperty("NAME");
            }
        }

        return beacon.getDevice().getAddress();
    }

}
