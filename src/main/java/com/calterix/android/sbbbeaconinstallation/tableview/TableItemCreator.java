package com.calterix.android.sbbbeaconinstallation.tableview;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.sbbbeaconinstallation.Beacon;

public class TableItemCreator {
	// Class um gewünschte Tableitems zu erstellen.
	
	public static TableItem createBeaconItem(Beacon beacon){
		
		TableItem ti = new TableItem(TableItemKind.Beacon, beacon);
		
		return ti;

	}
	
	/**
	 * Pending items carry no object, so obj is null. Only views that never read obj may show them.
	 */
	public static TableItem createPendingItem(){
		
		TableItem ti = new TableItem(TableItemKind.Pending, null);
		
		return ti;

	}

	public static TableItem createFZItem(GeoItem item){
		
		TableItem ti = new TableItem(TableItemKind.Fahrzeug, item);
		
		return ti;

	}
	
	/**
	 * The raw string itself becomes obj. ActiveTagItem displays it through toString.
	 */
	public static TableItem createActiveItem(String rawData){
		
		TableItem ti = new TableItem(TableItemKind.ActiveTag, rawData);
		return ti;
		
		
	}
}
