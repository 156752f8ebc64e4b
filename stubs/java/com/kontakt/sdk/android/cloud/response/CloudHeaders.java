// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.cloud.response;

/** Response headers; the local cloud sends none. */
public class CloudHeaders {
}
