/*
 * Receives each polling round's status text, on the checking thread.
 */
package com.calterix.android.sbbbeaconinstallation.connection;

public interface IConnectionCheck {
	public void returnPing(String returnMessage);
}
