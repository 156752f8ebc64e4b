// Stand-in for the kontakt.io Android SDK (not served by any registry here).
package com.kontakt.sdk.android.ble.connection;

public interface WriteListener {

    void onWriteSuccess(WriteResponse response);

    void onWriteFailure(Cause cause);

    enum Cause {
        INVALID_REQUEST
    }

    final class WriteResponse {

        private final long unixTimestamp;
        private final String extra;

        public WriteResponse(long unixTimestamp, String extra) {
            this.unixTimestamp = unixTimestamp;
            this.extra = extra;
        }

        public long getUnixTimestamp() {
            return unixTimestamp;
        }

        public String getExtra() {
            return extra;
        }
    }
}
