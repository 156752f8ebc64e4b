/*
 * Plain key/value holder filled by ITDevicePropertyParser from service responses.
 */
package com.calterix.android.tagging;

class ITDeviceProperty {
	
	public String key = "";
	public String value = "";

}
