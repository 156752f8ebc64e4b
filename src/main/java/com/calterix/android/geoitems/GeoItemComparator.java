package com.calterix.android.geoitems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Orders GeoItems by a list of property keys compared without regard to case, and the first key
 * that differs decides the order. multi scales each result, so a value of -1 gives descending
 * order.
 */
public class GeoItemComparator implements Comparator<GeoItem> {

	public String[] keys = null;
	public int multi = 1;

	public GeoItemComparator(String[] keys) {
		this.keys = keys;
	}

	protected int compare(GeoItem objA, GeoItem objB, String key) {
		String valA = objA.getProperty(key);
		String valB = objB.getProperty(key);
		// Missing properties come back as "", which sorts before any non-empty value.
		if (valA == null) valA = "";
		if (valB == null) valB = "";
		return valA.compareToIgnoreCase(valB);
	}


	@Override
	public int compare(GeoItem objA, GeoItem objB) {
		for (String key : this.keys) {
			int iResult = compare(objA, objB, key) * multi;
			if (iResult != 0) return iResult;
		}
		return 0;
	}

	public void sort(ArrayList<GeoItem> items) {
		Collections.sort(items, this);
	}

}
