/*
 * Row view for a GeoItem payload, showing its NAME and TYP properties in two text views. Binding
 * looks the views up and then sets their text, so setTableItem must be called after the layout's
 * children exist.
 */
package com.calterix.android.sbbbeaconinstallation.tableview.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.sbbbeaconinstallation.R;
import com.calterix.android.sbbbeaconinstallation.tableview.TableItem;

public class FahrzeugItem extends RelativeLayout {
	//Darstellung der Geoitems im ListView
	TextView name;
	TextView typ;
	
	private TableItem tableItem;
	
	//Hydration des GeoItem-Data object an die View
	public void setTableItem(TableItem ti){
		tableItem = ti;
		updateViews();
		setValues();
	}
	
	private void setValues(){
		// A payload that is not a GeoItem throws ClassCastException here.
		GeoItem fahrzeug = ((GeoItem)tableItem.obj);
		name.setText(fahrzeug.getProperty("NAME"));
		typ.setText(fahrzeug.getProperty("TYP"));
	}
	
	private void updateViews(){

		name = (TextView)findViewById(R.id.name);
		typ = (TextView)findViewById(R.id.typ);
	}

	public FahrzeugItem(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public FahrzeugItem(Context context) {
		super(context);
	}
	
	public TableItem getTableItem(){
		return tableItem;
	}
	
}
