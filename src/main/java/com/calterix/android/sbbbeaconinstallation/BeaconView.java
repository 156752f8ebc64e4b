/*
 * Binds one side's row layout. It shows the side label, the chosen tag ID and a selection marker,
 * and starts a QR scan for that side when tapped.
 */
package com.calterix.android.sbbbeaconinstallation;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BeaconView {

    private LinearLayout view = null;
    private ImageView selected = null;
    private TextView mac = null;
    private TextView headline = null;
    private String side = null;
    private String tagID = null;

    public BeaconView(LinearLayout view, String side) {
        this.view = view;
        this.selected = (ImageView) view.findViewById(R.id.selected);
        this.headline = (TextView) view.findViewById(R.id.side);
        this.side = side;
        this.mac = (TextView) view.findViewById(R.id.mac);

        this.headline.setText(side);

        // The click reaches MainActivity through its static getInstance and hands over this row's
        // side string.
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity instance = MainActivity.getInstance();
                instance.scanQR(side);
            }
        });
    }

    public void setSelected(boolean selected) {
        this.selected.setSelected(selected);
    }

    /**
     * The selection state is applied in both cases. A null tag ID clears the displayed text
     * instead of showing "null".
     */
    public void setTagID(String tagID, boolean selected) {
        this.tagID = tagID;

        if (this.tagID != null) {
            this.setSelected(selected);
            this.mac.setText(this.tagID);
        }
        else {
            this.setSelected(selected);
            this.mac.setText("");
        }
    }

    public String getTagID() {
        return this.tagID;
    }
}
