package com.calterix.android.sbbbeaconinstallation;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Screens narrower than 600dp (phones) are kept in portrait; tablets may rotate.
 */
public class ResolutionTools {

    public static void applyResolution(Activity activity) {
        if (activity.getResources().getConfiguration().smallestScreenWidthDp < 600) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
