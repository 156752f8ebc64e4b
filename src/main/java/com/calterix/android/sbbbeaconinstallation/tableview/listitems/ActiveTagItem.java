/*
 * Row view for an active tag that shows "ID " followed by the payload's toString, which for items
 * from createActiveItem is the raw data string. Binding looks up the text view first and then
 * writes the text.
 */
package com.calterix.android.sbbbeaconinstallation.tableview.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.sbbbeaconinstallation.R;
import com.calterix.android.sbbbeaconinstallation.tableview.TableItem;

public class ActiveTagItem extends RelativeLayout {
	//Darstellung eines aktiven Tags im ListView
	private TextView activeID;

	private TableItem tableItem;
	
	//Hydration des data object an die View
	public void setTableItem(TableItem ti){
		tableItem = ti;
		// The lookup must come before setValues, which dereferences activeID.
		updateViews();
		setValues();
	}
	
	private void setValues(){
		activeID.setText("ID " + tableItem.obj.toString());
	}
	
	private void updateViews(){

		activeID = (TextView)findViewById(R.id.activeID);
		
	}

	/**
	 * Used when the view is inflated from the list_active_tag layout.
	 */
	public ActiveTagItem(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ActiveTagItem(Context context) {
		super(context);
	}
	
	public TableItem getTableItem(){
		return tableItem;
	}
	
}
