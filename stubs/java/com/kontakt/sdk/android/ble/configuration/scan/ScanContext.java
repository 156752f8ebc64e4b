// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.configuration.scan;

import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.filter.eddystone.EddystoneFilter;
import com.kontakt.sdk.android.ble.filter.ibeacon.IBeaconFilter;
import com.kontakt.sdk.android.ble.rssi.RssiCalculator;
import com.kontakt.sdk.android.ble.spec.EddystoneFrameType;
import com.kontakt.sdk.android.common.profile.DeviceProfile;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.kontakt.sdk.android.common.profile.IEddystoneNamespace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/** Scan settings; a null object setting means the manager's own default. */
public final class ScanContext {

    private final ScanMode scanMode;
    private final boolean nonConnectableModeSupported;
    private final ScanPeriod scanPeriod;
    private final ForceScanConfiguration forceScanConfiguration;
    private final ActivityCheckConfiguration activityCheckConfiguration;
    private final long devicesUpdateCallbackInterval;
    private final RssiCalculator rssiCalculator;
    private final Collection<DeviceProfile> observedProfiles;
    private final Collection<IBeaconRegion> iBeaconRegions;
    private final Collection<IBeaconFilter> iBeaconFilters;
    private final Collection<IEddystoneNamespace> eddystoneNamespaces;
    private final Collection<EddystoneFilter> eddystoneFilters;
    private final Collection<EddystoneFrameType> eddystoneFrameTypes;

    private ScanContext(Builder b) {
        scanMode = b.scanMode;
        nonConnectableModeSupported = b.nonConnectableModeSupported;
        scanPeriod = b.scanPeriod;
        forceScanConfiguration = b.forceScanConfiguration;
        activityCheckConfiguration = b.activityCheckConfiguration;
        devicesUpdateCallbackInterval = b.devicesUpdateCallbackInterval;
        rssiCalculator = b.rssiCalculator;
        observedProfiles = copy(b.observedProfiles);
        iBeaconRegions = copy(b.iBeaconRegions);
        iBeaconFilters = copy(b.iBeaconFilters);
        eddystoneNamespaces = copy(b.eddystoneNamespaces);
        eddystoneFilters = copy(b.eddystoneFilters);
        eddystoneFrameTypes = copy(b.eddystoneFrameTypes);
    }

    private static <T> Collection<T> copy(Collection<T> c) {
        return Collections.unmodifiableList(new ArrayList<>(c));
    }

    public ScanMode getScanMode() { return scanMode; }
    public boolean isNonConnectableModeSupported() { return nonConnectableModeSupported; }
    public ScanPeriod getScanPeriod() { return scanPeriod; }
    public ForceScanConfiguration getForceScanConfiguration() { return forceScanConfiguration; }
    public ActivityCheckConfiguration getActivityCheckConfiguration() { return activityCheckConfiguration; }
    public long getDevicesUpdateCallbackInterval() { return devicesUpdateCallbackInterval; }
    public RssiCalculator getRssiCalculator() { return rssiCalculator; }
    public Collection<DeviceProfile> getObservedProfiles() { return observedProfiles; }
    public Collection<IBeaconRegion> getIBeaconRegions() { return iBeaconRegions; }
    public Collection<IBeaconFilter> getIBeaconFilters() { return iBeaconFilters; }
    public Collection<IEddystoneNamespace> getEddystoneNamespaces() { return eddystoneNamespaces; }
    public Collection<EddystoneFilter> getEddystoneFilters() { return eddystoneFilters; }
    public Collection<EddystoneFrameType> getEddystoneFrameTypes() { return eddystoneFrameTypes; }

    public static final class Builder {

        private ScanMode scanMode = ScanMode.BALANCED;
        private boolean nonConnectableModeSupported;
        private ScanPeriod scanPeriod;
        private ForceScanConfiguration forceScanConfiguration;
        private ActivityCheckConfiguration activityCheckConfiguration;
        private long devicesUpdateCallbackInterval = 3000;
        private RssiCalculator rssiCalculator;
        private Collection<DeviceProfile> observedProfiles = Arrays.asList(DeviceProfile.values());
        private Collection<IBeaconRegion> iBeaconRegions = Collections.emptyList();
        private Collection<IBeaconFilter> iBeaconFilters = Collections.emptyList();
        private Collection<IEddystoneNamespace> eddystoneNamespaces = Collections.emptyList();
        private Collection<EddystoneFilter> eddystoneFilters = Collections.emptyList();
        private Collection<EddystoneFrameType> eddystoneFrameTypes = Arrays.asList(EddystoneFrameType.UID, EddystoneFrameType.URL);

        public Builder setScanMode(ScanMode v) { scanMode = v; return this; }
        public Builder setSupportNonConnectableMode(boolean v) { nonConnectableModeSupported = v; return this; }
        public Builder setScanPeriod(ScanPeriod v) { scanPeriod = v; return this; }
        public Builder setForceScanConfiguration(ForceScanConfiguration v) { forceScanConfiguration = v; return this; }
        public Builder setActivityCheckConfiguration(ActivityCheckConfiguration v) { activityCheckConfiguration = v; return this; }
        public Builder setDevicesUpdateCallbackInterval(long v) { devicesUpdateCallbackInterval = v; return this; }
        public Builder setRssiCalculator(RssiCalculator v) { rssiCalculator = v; return this; }
        public Builder setObservedProfiles(Collection<DeviceProfile> v) { observedProfiles = v; return this; }
        public Builder setIBeaconRegions(Collection<IBeaconRegion> v) { iBeaconRegions = v; return this; }
        public Builder setIBeaconFilters(Collection<IBeaconFilter> v) { iBeaconFilters = v; return this; }
        public Builder setEddystoneNamespaces(Collection<IEddystoneNamespace> v) { eddystoneNamespaces = v; return this; }
        public Builder setEddystoneFilters(Collection<EddystoneFilter> v) { eddystoneFilters = v; return this; }
        public Builder setRequiredEddystoneFrameTypes(Collection<EddystoneFrameType> v) { eddystoneFrameTypes = v; return this; }

        public ScanContext build() {
            return new ScanContext(this);
        }
    }
}
