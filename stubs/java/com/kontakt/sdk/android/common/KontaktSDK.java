// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.common;

public final class KontaktSDK {

    private static KontaktSDK instance;
    private final String apiKey;

    private KontaktSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    public static KontaktSDK initialize(String apiKey) {
        instance = new KontaktSDK(apiKey);
        return instance;
    }

    public static KontaktSDK getInstance() {
        return instance;
    }

    public String getApiKey() {
        return apiKey;
    }
}
