// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.spec;

public enum EddystoneFrameType {
    UID, URL, TLM, EID
}
