// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.device;

import com.kontakt.sdk.android.common.profile.IEddystoneNamespace;

public class EddystoneNamespace implements IEddystoneNamespace {

    public static final EddystoneNamespace EVERYWHERE = new EddystoneNamespace("Everywhere", null, null);

    private final String identifier, namespace, instanceId;

    public EddystoneNamespace(String identifier, String namespace, String instanceId) {
        this.identifier = identifier;
        this.namespace = namespace;
        this.instanceId = instanceId;
    }

    @Override public String getIdentifier() { return identifier; }
    @Override public String getNamespace() { return namespace; }
    @Override public String getInstanceId() { return instanceId; }

    @Override
    public String toString() {
        return "EddystoneNamespace{" + identifier + ", " + namespace + ", " + instanceId + "}";
    }
}
