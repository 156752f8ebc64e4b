// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.cloud;

import com.kontakt.sdk.android.cloud.api.ConfigsApi;
import com.kontakt.sdk.android.cloud.api.DevicesApi;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.kontakt.sdk.android.common.model.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * A local cloud for the account of the key given to KontaktSDK: pending configs by device unique
 * id, and the ones a device reported applied. Callbacks come on the calling thread.
 */
public class KontaktCloud implements IKontaktCloud {

    private final String apiKey;
    private final Map<String, Config> pending = new HashMap<>();
    private final Map<String, Config> applied = new HashMap<>();

    private KontaktCloud(String apiKey) {
        this.apiKey = apiKey;
    }

    public static KontaktCloud newInstance() {
        KontaktSDK sdk = KontaktSDK.getInstance();
        if (sdk == null) throw new IllegalStateException("KontaktSDK not initialized");
        return new KontaktCloud(sdk.getApiKey());
    }

    public String getApiKey() {
        return apiKey;
    }

    @Override
    public ConfigsApi configs() {
        return new ConfigsApi(pending);
    }

    @Override
    public DevicesApi devices() {
        return new DevicesApi(pending, applied);
    }
}
