/*
 * Receives the success flag of a beacon installation upload from BeaconInstallationThread.
 */
package com.calterix.android.sbbbeaconinstallation;

public interface IReturnUploadOK {
    void saveOK(boolean success);
}
