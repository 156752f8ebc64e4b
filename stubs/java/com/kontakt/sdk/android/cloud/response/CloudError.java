// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.cloud.response;

public class CloudError {

    private final String message;

    public CloudError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
