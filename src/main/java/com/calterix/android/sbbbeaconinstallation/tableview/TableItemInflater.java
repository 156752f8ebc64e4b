/*
 * Turns a TableItem into a row view, choosing the layout by itemKind. A recycled view is reused
 * only when its tag string matches the kind; otherwise a new layout is inflated. The view is then
 * bound to the item through its setTableItem method and tagged with the kind so the next call can
 * recognise it.
 */
package com.calterix.android.sbbbeaconinstallation.tableview;

import android.view.LayoutInflater;
import android.view.View;

import com.calterix.android.sbbbeaconinstallation.R;
import com.calterix.android.sbbbeaconinstallation.tableview.listitems.ActiveTagItem;
import com.calterix.android.sbbbeaconinstallation.tableview.listitems.BeaconItem;
import com.calterix.android.sbbbeaconinstallation.tableview.listitems.FahrzeugItem;
import com.calterix.android.sbbbeaconinstallation.tableview.listitems.PendingItem;

public class TableItemInflater {

	/*
	 * Class die je nach Art des TableItems das entsprechende ListItem erzeugt bzw. wiederverwendet,
	 * hydriert und ausgibt.
	 */
	
	private static final String KIND_BEACON_ITEM = "KIND_BEACON_ITEM";
	private static final String KIND_PENDING_ITEM = "KIND_PENDING_ITEM";
	private static final String KIND_FAHRZEUG_ITEM = "KIND_FAHRZEUG_ITEM";
	private static final String KIND_ACTIVE_ITEM = "KIND_ACTIVE_ITEM";

	/**
	 * Only views tagged earlier by this class pass; the tag is cast to String, so a view carrying
	 * a non-String tag throws ClassCastException.
	 */
	protected static boolean isValidViewInstance(View v, String kind){
		
		if (v==null) return false;
		if (v.getTag()==null) return false;
		
		if (((String)v.getTag()).equalsIgnoreCase(kind) == false){
			return false;
		}
		
		return true;
	}
	
	public static View inflateItemView(LayoutInflater inflater, View v, TableItem item){
		
		
		
		// Each of the four kinds has a branch, so only a null itemKind reaches the null return.
		if (item.itemKind == TableItemKind.Beacon){
			
			return inflateBeaconItem(inflater, v, item);	
			
		} else if (item.itemKind == TableItemKind.Pending){
			
			return inflatePendingItem(inflater, v, item);	
			
		} else if (item.itemKind == TableItemKind.Fahrzeug){
			
			return inflateFahrzeug(inflater, v, item);
		
		} else if (item.itemKind == TableItemKind.ActiveTag){
			
			return inflateActiveItem(inflater, v, item);
			
			
		}
		
		return null;
	}
	
	private static View inflateFahrzeug(LayoutInflater inflater, View v, TableItem item){
		
		if (isValidViewInstance(v, KIND_FAHRZEUG_ITEM) == false){
			// The cast requires the layout's root element to be a FahrzeugItem.
			v = (FahrzeugItem) inflater.inflate(R.layout.list_fahrzeug_item, null);
		}
		
		
		FahrzeugItem fzy = (FahrzeugItem)v;
		
		fzy.setTableItem(item);

		// Set after binding on both new and reused views, so a later call accepts this view for
		// another Fahrzeug row.
		v.setTag(KIND_FAHRZEUG_ITEM);
		
		return v;
		
	}
	
	private static View inflateActiveItem(LayoutInflater inflater, View v, TableItem item){
		
		if (isValidViewInstance(v, KIND_ACTIVE_ITEM) == false){
			v = (ActiveTagItem) inflater.inflate(R.layout.list_active_tag, null);
		}
		
		ActiveTagItem at = (ActiveTagItem)v;
		at.setTableItem(item);
		v.setTag(KIND_ACTIVE_ITEM);
		return v;
	}
	
	private static View inflatePendingItem(LayoutInflater inflater, View v, TableItem item){
		
		
		
		if (isValidViewInstance(v, KIND_PENDING_ITEM) == false){
			v = (PendingItem) inflater.inflate(R.layout.list_pending_item, null);
		}
		
		
		// Pending rows carry no data, so nothing is bound and only the tag is set.
		v.setTag(KIND_PENDING_ITEM);
		return v;
	}

	private static View inflateBeaconItem(LayoutInflater inflater, View v, TableItem item){
		
		if (isValidViewInstance(v, KIND_BEACON_ITEM) == false){
			v = (BeaconItem) inflater.inflate(R.layout.list_beacon_item, null);
		}
		
		
		// Rebinding overwrites the previous beacon's values when the view is reused.
		BeaconItem b = (BeaconItem)v;
		
		b.setTableItem(item);

		v.setTag(KIND_BEACON_ITEM);
		
		return v;
	}
	
	
}
