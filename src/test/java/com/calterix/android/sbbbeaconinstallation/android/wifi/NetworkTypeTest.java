/*
 * Intent security values map case-sensitively to NetworkType: WPA2 is treated as WPA, "nopass" and
 * null both mean no password, and an unknown spelling such as "wpa" throws
 * IllegalArgumentException.
 */
package com.calterix.android.sbbbeaconinstallation.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class NetworkTypeTest {

    @Test
    public void intentValuesMapToTypesAndUnknownOnesAreRefused() {
        assertEquals(NetworkType.WPA, NetworkType.forIntentValue("WPA"));
        assertEquals(NetworkType.WPA, NetworkType.forIntentValue("WPA2"));
        assertEquals(NetworkType.WEP, NetworkType.forIntentValue("WEP"));
        assertEquals(NetworkType.NO_PASSWORD, NetworkType.forIntentValue("nopass"));
        assertEquals(NetworkType.NO_PASSWORD, NetworkType.forIntentValue(null));
        assertThrows(IllegalArgumentException.class, () -> NetworkType.forIntentValue("wpa"));
    }
}
