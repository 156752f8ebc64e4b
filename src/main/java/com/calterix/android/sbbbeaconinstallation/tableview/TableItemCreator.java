/*
 * Factory methods pairing each TableItemKind with the payload type its row view later reads from
 * obj: Beacon, GeoItem, a raw String, or null for the pending row.
 */
package com.calterix.android.sbbbeaconinstallation.tableview;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.sbbbeaconinstallation.Beacon;

public class TableItemCreator {
	// Class um gewünschte Tableitems zu erstellen.
	
	public static TableItem createBeaconItem(Beacon beacon){
		
		return new TableItem(TableItemKind.Beacon, beacon);

	}
	
	public static TableItem createPendingItem(){
		
		// PendingItem never reads the payload, so none is given.
		return new TableItem(TableItemKind.Pending, null);

	}

	public static TableItem createFZItem(GeoItem item){
		
		return new TableItem(TableItemKind.Fahrzeug, item);

	}
	
	public static TableItem createActiveItem(String rawData){
		
		return new TableItem(TableItemKind.ActiveTag, rawData);
		
		
	}
}
