package com.calterix.android.sbbbeaconinstallation.tableview;

public class TableAdapterSection {
	// eine Section im TableAdapter. Einfache Struktur für einen Datenhalter
	
	public int startInd;
	public int endInd;
	public String name;
	public int sectionInd;
	
	/**
	 * Both bounds are inclusive, so a one-item section has startInd equal to endInd.
	 */
	public boolean containsInd(int ind){
		if (ind < startInd) return false;
		if (ind <= endInd) return true;
		return false;
	}
	
	@Override
	public String toString(){
		return name;
	}
}
