/*
 * Copies a ScanContext by reading its settings into a fresh builder, so a caller can change some
 * fields and build a new context while the original stays as it was. cloneWithNewSpaces uses this
 * to swap in different iBeacon regions and Eddystone namespaces.
 */
package com.kontakt.sdk.android.ble.util;

import com.kontakt.sdk.android.ble.configuration.scan.ScanContext;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.kontakt.sdk.android.common.profile.IEddystoneNamespace;
import com.kontakt.sdk.android.common.util.SDKPreconditions;

import java.util.Collection;

public class ScanContextUtils {

    /**
     * Clones the context with the given iBeacon regions and Eddystone namespaces.
     */
    public static ScanContext cloneWithNewSpaces(
            ScanContext context,
            Collection<IBeaconRegion> iBeaconRegions,
            Collection<IEddystoneNamespace> eddystoneNamespaces) {

        // All three arguments are checked for null before any copying starts.
        SDKPreconditions.checkNotNull(context);
        SDKPreconditions.checkNotNull(iBeaconRegions);
        SDKPreconditions.checkNotNull(eddystoneNamespaces);

        // The regions and namespaces copied by cloneBuilder are set again here with the new
        // collections.
        return cloneBuilder(context)
                .setIBeaconRegions(iBeaconRegions)
                .setEddystoneNamespaces(eddystoneNamespaces)
                .build();
    }

    /**
     * Return builder filled with this context values.
     */
    public static ScanContext.Builder cloneBuilder(ScanContext context) {
        // Returns the builder unbuilt so callers can override fields first; filters and required
        // Eddystone frame types are carried over along with regions and namespaces.
        return new ScanContext.Builder()
                .setScanMode(context.getScanMode())
                .setSupportNonConnectableMode(context.isNonConnectableModeSupported())
                .setScanPeriod(context.getScanPeriod())
                .setForceScanConfiguration(context.getForceScanConfiguration())
                .setActivityCheckConfiguration(context.getActivityCheckConfiguration())
                .setDevicesUpdateCallbackInterval(context.getDevicesUpdateCallbackInterval())
                .setRssiCalculator(context.getRssiCalculator())
                .setObservedProfiles(context.getObservedProfiles())
                .setIBeaconRegions(context.getIBeaconRegions())
                .setIBeaconFilters(context.getIBeaconFilters())
                .setEddystoneNamespaces(context.getEddystoneNamespaces())
                .setEddystoneFilters(context.getEddystoneFilters())
                .setRequiredEddystoneFrameTypes(context.getEddystoneFrameTypes());
    }
}
