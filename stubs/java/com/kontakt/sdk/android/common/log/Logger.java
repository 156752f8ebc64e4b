// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.common.log;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void d(String message) {
        Log.d("KontaktSDK", message);
    }
}
