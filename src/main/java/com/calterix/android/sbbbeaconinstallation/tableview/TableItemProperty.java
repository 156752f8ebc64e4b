package com.calterix.android.sbbbeaconinstallation.tableview;

public enum TableItemProperty {
	//Eigenschaften eines TableItems, z.B. die Zugehörigkeit zu einer Section.
	SectionIndicator,
	
}
