// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.cloud.response.paginated;

import com.kontakt.sdk.android.common.model.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Configs {

    private final List<Config> content;

    public Configs(List<Config> content) {
        this.content = Collections.unmodifiableList(new ArrayList<>(content));
    }

    public List<Config> getContent() {
        return content;
    }
}
