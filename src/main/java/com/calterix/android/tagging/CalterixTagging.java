/*
 * Public entry point that turns key/value pairs into ITDevicePropertyUpdate records stamped with
 * the persisted generated device ID and an expiry time, then queues them on the ITThread
 * singleton, whose background loop sends them in batches. generateNewUID replaces the stored ID,
 * so only updates created afterwards carry the new one.
 */
package com.calterix.android.tagging;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.UUID;

public class CalterixTagging {

	public static void addProperty( Context context, String key, String value, boolean override, int validityInMillis ){

		ITDevicePropertyUpdate update = new ITDevicePropertyUpdate();
		update.uid = ITUID.getGeneratedUID(context);
		update.key = key;
		update.value = value;
		// Expiry is now plus validityInMillis; the shorter overloads pass 51840000 ms, about 14.4
		// hours.
		update.validToTS = new Date( System.currentTimeMillis() + validityInMillis );
		update.override = override;
		
		ITThread.getInstance(context).push(update);
		
	}
	public static void addProperty( Context context, String key, String value, boolean override){
		addProperty(context, key, value, override, 51840000);
	}
	
	public static void addLocation( Context context, int locationId, double x, double y, int floorId ){
		// x=1.5, y=2.0, floorId=3 gives the value "(1.5|2.0|3)".
		addProperty(context, "COORD", ("(" + x + "|" + y + "|" + floorId + ")").replace(",", "."), true, 51840000);
		addProperty(context, "LOCATIONID", "" + locationId, true, 51840000);
	}
	
	public static void generateNewUID(Context context) {
		UUID newUID = UUID.randomUUID();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor spEditor = sharedPref.edit();
		spEditor.putString( "UUID", newUID.toString() );
		spEditor.apply();
	}
	
}
