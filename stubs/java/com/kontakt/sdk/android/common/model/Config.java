// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.common.model;

import android.util.Base64;

import com.kontakt.sdk.android.common.profile.DeviceProfile;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** A device configuration: the settings given to its builder, kept in the order they were set. */
public class Config {

    private final Map<String, Object> values;

    private Config(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public String getUniqueId() {
        return (String) values.get("uniqueId");
    }

    public String getSecureRequest() {
        return (String) values.get("secureRequest");
    }

    public String getSecureResponse() {
        return (String) values.get("secureResponse");
    }

    public Long getSecureResponseTime() {
        return (Long) values.get("secureResponseTime");
    }

    /** Base64 of "key=value;" for every setting, the way the cloud hands it to the device. */
    public String encode() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append(';');
        }
        return Base64.encodeToString(sb.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Override
    public String toString() {
        return "Config" + values;
    }

    public static class Builder {

        private final Map<String, Object> values = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder(Config config) {
            values.putAll(config.values);
        }

        private Builder set(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder interval(int interval) { return set("interval", interval); }
        public Builder url(String url) { return set("url", url); }
        public Builder instanceId(String instanceId) { return set("instanceId", instanceId); }
        public Builder name(String name) { return set("name", name); }
        public Builder namespace(String namespace) { return set("namespace", namespace); }
        public Builder password(String password) { return set("password", password); }
        public Builder profiles(List<DeviceProfile> profiles) { return set("profiles", profiles); }
        public Builder proximity(UUID proximity) { return set("proximity", proximity); }
        public Builder shuffled(boolean shuffled) { return set("shuffled", shuffled); }
        public Builder txPower(int txPower) { return set("txPower", txPower); }
        public Builder uniqueId(String uniqueId) { return set("uniqueId", uniqueId); }
        public Builder major(int major) { return set("major", major); }
        public Builder minor(int minor) { return set("minor", minor); }
        public Builder deviceType(DeviceType type) { return set("deviceType", type); }
        public Builder secureRequest(String request) { return set("secureRequest", request); }
        public Builder secureResponse(String response) { return set("secureResponse", response); }
        public Builder secureResponseTime(long unixTime) { return set("secureResponseTime", unixTime); }

        public Config build() {
            return new Config(values);
        }
    }
}
