/*
 * Supplies device IDs: getUID derives a stable name-based UUID from the wlan0 hardware address,
 * while getGeneratedUID returns a random UUID persisted under the "UUID" preference key.
 */
package com.calterix.android.tagging;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ITUID {

	
	public static String getUID( Context context ){
		try {
		    List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
		    for (NetworkInterface networkInterface : interfaces) {
		    	if( !networkInterface.getName().equalsIgnoreCase("wlan0") ) continue;
				byte[] mac = networkInterface.getHardwareAddress();

				// Returns "" here; the same empty result comes from no wlan0 interface or any
				// exception.
				if ( mac==null ) return "";
				
				StringBuilder buf = new StringBuilder();
				// Bytes become uppercase hex pairs joined by colons, such as 0A:1B;
				// nameUUIDFromBytes hashes that text, so the same address always yields the same
				// UUID.
				for (byte aMac : mac)
					buf.append(String.format("%02X:", aMac));
				if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
				UUID uid = UUID.nameUUIDFromBytes(buf.toString().getBytes("UTF-8"));
				return uid.toString();
			 
		    }
		} catch (Exception ex) {
		    return "";
		}
		
		return "";
	}
	
	public static String getGeneratedUID( Context context ){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String uid = sharedPref.getString("UUID", "");
		
		// Only an empty stored value triggers creation of a new ID.
		if( !uid.equalsIgnoreCase("") ){
			return uid;
		}
		
		UUID newUID = UUID.randomUUID();
		
		SharedPreferences.Editor spEditor = sharedPref.edit();
		spEditor.putString("UUID", newUID.toString());
		spEditor.apply();
		
		return newUID.toString();
	}
	
	
}
