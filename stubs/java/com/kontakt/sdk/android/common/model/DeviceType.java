// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.common.model;

public enum DeviceType {
    BEACON
}
