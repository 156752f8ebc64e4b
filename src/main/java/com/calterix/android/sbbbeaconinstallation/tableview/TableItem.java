/*
 * Holds one row's payload object and kind plus optional properties keyed by TableItemProperty.
 * Getters return the given default when a key is absent and otherwise cast the stored value, so a
 * value of another type throws ClassCastException.
 */
package com.calterix.android.sbbbeaconinstallation.tableview;

import java.util.TreeMap;

public class TableItem {
	//einfache Struktur für ein Datenobjekt, welches im Table repräsentiert ist.
	
	public final Object obj;
	public final TableItemKind itemKind;
	
	/**
	 * Keyed by an enum, so the TreeMap orders entries by declaration order.
	 */
	private TreeMap<TableItemProperty, Object> propertiesByID = new TreeMap<TableItemProperty, Object>();
	
	public TableItem(TableItemKind kind, Object object){
		obj = object;
		itemKind = kind;
	}

	/**
	 * Returns this so properties can be chained onto a new item; putting an existing key replaces
	 * its value.
	 */
	public TableItem add(TableItemProperty id, Object value){
		propertiesByID.put(id, value);
		return this;
	}
	
	public int getInt(TableItemProperty propID, int defaultIfAbsent){
		if (propertiesByID.containsKey(propID) == false){
			return defaultIfAbsent;
		}
		
		// A key stored with a null value makes this unboxing throw NullPointerException.
		return (Integer)propertiesByID.get(propID);
	}
	
	public float getFloat(TableItemProperty propID, float defaultIfAbsent){
		if (propertiesByID.containsKey(propID) == false){
			return defaultIfAbsent;
		}
		
		return (Float)propertiesByID.get(propID);
	}

	public int getInt(TableItemProperty propID){
		return getInt(propID, 0);
	}
	
	public float getFloat(TableItemProperty propID){
		return getFloat(propID, 0.0f);
	}
	
	public String getString(TableItemProperty propID, String defaultIfAbsent){
		if (propertiesByID.containsKey(propID) == false){
			return defaultIfAbsent;
		}
		return (String)propertiesByID.get(propID);
	}
	
	public String getString(TableItemProperty propID){
		return getString(propID, "");
	}

	public Object getObject(TableItemProperty propID){
		if (propertiesByID.containsKey(propID) == false){
			return null;
		}
		return propertiesByID.get(propID);
	}
	
	/**
	 * Returns a boxed Boolean; the primitive default is autoboxed.
	 */
	public Boolean getBoolean(TableItemProperty propID, boolean defaultIfAbsent){
		if (propertiesByID.containsKey(propID) == false){
			return defaultIfAbsent;
		}
		return (Boolean)propertiesByID.get(propID);
	}
}
