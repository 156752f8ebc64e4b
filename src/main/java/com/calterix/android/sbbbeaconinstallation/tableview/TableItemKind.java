/*
 * Row kinds; TableItemInflater chooses a row layout and view for each.
 */
package com.calterix.android.sbbbeaconinstallation.tableview;

public enum TableItemKind {

	Beacon,
	Pending,
	Fahrzeug,
	ActiveTag
}
