// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.cloud.api;

import com.kontakt.sdk.android.cloud.response.CloudCallback;
import com.kontakt.sdk.android.cloud.response.CloudError;
import com.kontakt.sdk.android.cloud.response.CloudHeaders;
import com.kontakt.sdk.android.cloud.response.paginated.Configs;
import com.kontakt.sdk.android.common.model.Config;
import com.kontakt.sdk.android.common.model.DeviceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ConfigsApi {

    private final Map<String, Config> pending;

    public ConfigsApi(Map<String, Config> pending) {
        this.pending = pending;
    }

    public CreateConfigRequest create(Config config) {
        return new CreateConfigRequest(config);
    }

    public SecureConfigsRequest secure() {
        return new SecureConfigsRequest();
    }

    /** Keeps the config as pending for every given device. */
    public class CreateConfigRequest {

        private final Config config;
        private List<String> uniqueIds = new ArrayList<>();
        private DeviceType type;

        CreateConfigRequest(Config config) {
            this.config = config;
        }

        public CreateConfigRequest forDevices(String... uniqueIds) {
            this.uniqueIds = Arrays.asList(uniqueIds);
            return this;
        }

        public CreateConfigRequest withType(DeviceType type) {
            this.type = type;
            return this;
        }

        /**
         * This stub writes into the shared in-memory pending map and calls onSuccess before
         * execute returns, with empty headers, where the real SDK sends the request to the
         * kontakt.io cloud.
         */
        public void execute(CloudCallback<Config[]> callback) {
            Config[] created = new Config[uniqueIds.size()];
            for (int i = 0; i < created.length; i++) {
                created[i] = new Config.Builder(config).uniqueId(uniqueIds.get(i)).deviceType(type).build();
                pending.put(uniqueIds.get(i), created[i]);
            }
            callback.onSuccess(created, new CloudHeaders());
        }
    }

    /** Answers the pending configs of the given devices with their secure (encoded) request. */
    public class SecureConfigsRequest {

        private List<String> uniqueIds = new ArrayList<>();

        public SecureConfigsRequest withIds(String... uniqueIds) {
            this.uniqueIds = Arrays.asList(uniqueIds);
            return this;
        }

        /**
         * Answered from the local pending map; the secure request here is just Config.encode's
         * Base64 of the settings, not one made by the real cloud.
         */
        public void execute(CloudCallback<Configs> callback) {
            List<Config> secure = new ArrayList<>();
            for (String uniqueId : uniqueIds) {
                Config kept = pending.get(uniqueId);
                if (kept != null) secure.add(new Config.Builder(kept).secureRequest(kept.encode()).build());
            }
            if (secure.isEmpty()) {
                callback.onError(new CloudError("No pending config for " + uniqueIds));
            } else {
                callback.onSuccess(new Configs(secure), new CloudHeaders());
            }
        }
    }
}
