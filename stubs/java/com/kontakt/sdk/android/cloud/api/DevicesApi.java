// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.cloud.api;

import com.kontakt.sdk.android.cloud.response.CloudCallback;
import com.kontakt.sdk.android.cloud.response.CloudHeaders;
import com.kontakt.sdk.android.cloud.response.paginated.Configs;
import com.kontakt.sdk.android.common.model.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DevicesApi {

    private final Map<String, Config> pending, applied;

    public DevicesApi(Map<String, Config> pending, Map<String, Config> applied) {
        this.pending = pending;
        this.applied = applied;
    }

    public ApplySecureConfigsRequest applySecureConfigs(Config... configs) {
        return new ApplySecureConfigsRequest(Arrays.asList(configs));
    }

    /** Marks each device's pending config applied, with the secure response the device gave. */
    public class ApplySecureConfigsRequest {

        private final List<Config> configs;

        ApplySecureConfigsRequest(List<Config> configs) {
            this.configs = configs;
        }

        /**
         * This stub moves each config from the local pending map to the applied map and reports
         * success at once, with no call to the kontakt.io cloud.
         */
        public void execute(CloudCallback<Configs> callback) {
            List<Config> done = new ArrayList<>();
            for (Config config : configs) {
                Config kept = pending.remove(config.getUniqueId());
                Config.Builder builder = kept == null ? new Config.Builder() : new Config.Builder(kept);
                builder.uniqueId(config.getUniqueId());
                if (config.getSecureResponse() != null) builder.secureResponse(config.getSecureResponse());
                if (config.getSecureResponseTime() != null) builder.secureResponseTime(config.getSecureResponseTime());
                Config result = builder.build();
                applied.put(config.getUniqueId(), result);
                done.add(result);
            }
            callback.onSuccess(new Configs(done), new CloudHeaders());
        }
    }
}
