// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.cloud;

import com.kontakt.sdk.android.cloud.api.ConfigsApi;
import com.kontakt.sdk.android.cloud.api.DevicesApi;

public interface IKontaktCloud {

    ConfigsApi configs();

    DevicesApi devices();
}
