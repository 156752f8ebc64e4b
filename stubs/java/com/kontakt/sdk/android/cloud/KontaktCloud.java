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
 * id, and the ones a device reported applied, kept per key like the real account, so every
 * instance sees them. Callbacks come on the calling thread.
 */
public class KontaktCloud implements IKontaktCloud {

    private static final Map<String, Map<String, Config>> pendingByKey = new HashMap<>(), appliedByKey = new HashMap<>();
    private final Map<String, Config> pending, applied;

    private KontaktCloud(String apiKey) {
        pending = account(pendingByKey, apiKey);
        applied = account(appliedByKey, apiKey);
    }

    private static synchronized Map<String, Config> account(Map<String, Map<String, Config>> byKey, String apiKey) {
        return byKey.computeIfAbsent(apiKey, k -> new HashMap<>());
    }

    public static KontaktCloud newInstance() {
        KontaktSDK sdk = KontaktSDK.getInstance();
        if (sdk == null) throw new IllegalStateException("KontaktSDK not initialized");
        return new KontaktCloud(sdk.getApiKey());
    }

    /** Test hook: the config the device reported applied in the account of the key, null if none. */
    public static Config applied(String apiKey, String uniqueId) {
        return account(appliedByKey, apiKey).get(uniqueId);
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
