/*
 * Adds nothing to ListView. The two-argument constructor is the one layout inflation calls for a
 * view declared in XML.
 */
package com.calterix.android.sbbbeaconinstallation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The beacon chooser's list in activity_main.
 */
public class RefreshableListView extends ListView {

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
