// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.common.profile;

public interface IEddystoneNamespace {

    String getIdentifier();

    /** null matches any namespace. */
    String getNamespace();

    /** null matches any instance. */
    String getInstanceId();
}
