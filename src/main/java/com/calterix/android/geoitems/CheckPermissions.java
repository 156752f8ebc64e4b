package com.calterix.android.geoitems;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.PackageManager;

/**
 * Checks at runtime that the host app declares the permissions this library needs.
 */
class CheckPermissions {
	/**
	 * check permission
	 * @param activity owner
	 * @param permissionToCheck android permission constant
	 * @return boolean result
	 */
	private static boolean checkPermission(Activity activity, String permissionToCheck) {
		// Passes when either the calling process or this app holds the permission.
		int result = activity.checkCallingOrSelfPermission(permissionToCheck);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * open dialog
	 * @param activity owner
	 * @param message message string
	 */
	private static void showDialog(Activity activity, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("GeoItemProvider");
		alert.setPositiveButton("OK", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.setMessage(message);
		// Showing a dialog requires being on the activity's UI thread.
		alert.create().show();
	}
	
	/**
	 * check permissions
	 * @param activity owner
	 */
	public static void checkPermissions(Activity activity) {
		// Only INTERNET is checked. A missing permission only shows a dialog and does not stop
		// later calls.
		if(!checkPermission(activity, Manifest.permission.INTERNET)) {
			
			showDialog(activity, "PLEASE ADD PERMESSION 'android.permission.INTERNET'");
		}
	}
}
