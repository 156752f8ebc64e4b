/*
 * Loading indicator row with no state or binding; its content comes entirely from the layout it is
 * inflated from.
 */
package com.calterix.android.sbbbeaconinstallation.tableview.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PendingItem extends RelativeLayout {

	//Ladeanzeige, die in der Liste dargestellt wird
	public PendingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PendingItem(Context context) {
		super(context);
	}
	
	
}
