/*
 * Queued property change: device ID, key, value, override flag and expiry time.
 */
package com.calterix.android.tagging;

import java.util.Date;

class ITDevicePropertyUpdate {

	public String key = "";

	public String value = "";

	public boolean override = false;

	public String uid = "";

	public Date validToTS;
	
}
