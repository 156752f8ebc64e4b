// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.filter.eddystone;

import com.kontakt.sdk.android.common.profile.IEddystoneDevice;

public interface EddystoneFilter {

    boolean apply(IEddystoneDevice device);
}
