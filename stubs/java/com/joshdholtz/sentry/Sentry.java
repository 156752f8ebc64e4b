// Stand-in for the Sentry client com.joshdholtz.sentry (not served by any registry here); nothing is sent.
package com.joshdholtz.sentry;

import android.content.Context;

public final class Sentry {

    private static Context context;
    private static String dsn;

    private Sentry() {
    }

    public static void init(Context context, String dsn) {
        Sentry.context = context;
        Sentry.dsn = dsn;
    }
}
