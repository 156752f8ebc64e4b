/*
 * Row view for a Beacon payload: the mac field shows the string BeaconData returns for the beacon,
 * and major, minor and rssi show its numbers. Each bind looks the four text views up again and
 * then fills them.
 */
package com.calterix.android.sbbbeaconinstallation.tableview.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.sbbbeaconinstallation.Beacon;
import com.calterix.android.sbbbeaconinstallation.BeaconData;
import com.calterix.android.sbbbeaconinstallation.R;
import com.calterix.android.sbbbeaconinstallation.tableview.TableItem;

public class BeaconItem extends RelativeLayout {
	//Darstellung der Beacons die im ListView präsent sind.
	private TextView mac;
	private TextView major;
	private TextView minor;
	private TextView rssi;
	private TableItem tableItem;
	
	//Hydration des data object an die View
	public void setTableItem(TableItem ti){
		tableItem = ti;
		updateViews();
		setValues();
	}
	
	private void setValues(){
		// The payload must be a Beacon, as createBeaconItem supplies; any other type throws
		// ClassCastException.
		Beacon b = ((Beacon)tableItem.obj);
		mac.setText(BeaconData.getInstance().getBeacon(b));
		
		// Each number is set in its own try, so one failing getter does not stop the others; the
		// failed view keeps its previous text, which on a reused row is the earlier beacon's
		// value.
		try{major.setText(String.valueOf(b.getMajor()));} catch (Exception ex){}
		try{minor.setText(String.valueOf(b.getMinor()));} catch (Exception ex){}
		try{rssi.setText(String.valueOf(b.getRssi()));} catch (Exception ex){}
	}
	
	private void updateViews(){

		mac = (TextView)findViewById(R.id.mac);
		major = (TextView)findViewById(R.id.major);
		minor = (TextView)findViewById(R.id.minor);
		rssi = (TextView)findViewById(R.id.rssi);
	}

	public BeaconItem(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public BeaconItem(Context context) {
		super(context);
	}
	
	public TableItem getTableItem(){
		return tableItem;
	}
	
}
