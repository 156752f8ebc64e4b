/*
 * Callbacks marking when a list refresh begins, with a force value, and when it ends.
 */
package com.calterix.android.sbbbeaconinstallation;

public interface IOnRefreshListListener {

	void onRefreshBegin(final float force);
	void onRefreshEnd();

}
