// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.common.model;

import java.util.Objects;

/** The real identity of a shuffled device; a null unique id means it resolved to nothing. */
public final class ResolvedId {

    private final String uniqueId;

    private ResolvedId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public static ResolvedId of(String uniqueId) {
        return new ResolvedId(uniqueId);
    }

    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResolvedId && Objects.equals(uniqueId, ((ResolvedId) o).uniqueId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uniqueId);
    }

    @Override
    public String toString() {
        return "ResolvedId{" + uniqueId + "}";
    }
}
