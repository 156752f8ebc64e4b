/*
 * Maps a Wi-Fi security string to one of three network types.
 */
package com.calterix.android.sbbbeaconinstallation.android.wifi;

/**
 * Possible Wi-Fi network types
 */
enum NetworkType {

	WEP,
	WPA,
	NO_PASSWORD;

	static NetworkType forIntentValue(final String value) {
		if (value == null) {
			return NO_PASSWORD;
		}
		if ("WPA".equals(value)
				|| "WPA2".equals(value)) {
			return WPA;
		} else if ("WEP".equals(value)) {
			return WEP;
		} else if ("nopass".equals(value)) {
			return NO_PASSWORD;
		} else {
			// Any other string, including lowercase "wpa", is rejected with the value as message.
			throw new IllegalArgumentException(value);
		}
	}

}
