/*
 * Uploads one installation record on its own thread and reports the boolean outcome to the
 * delegate, if any, from that thread.
 */
package com.calterix.android.sbbbeaconinstallation;

public class BeaconInstallationThread extends Thread {

    private IReturnUploadOK delegate = null;
    private String leftTagID = null;
    private String rightTagID = null;
    private String fzNR = null;
    private String fzType = null;
    private String ihType = null;
    private String comment = null;

    /**
     * fzNR and fzType are trimmed without a check, so they must not be null. A null ihType or
     * comment stays null and is passed on as is.
     */
    public BeaconInstallationThread(IReturnUploadOK delegate, String leftTagID, String rightTagID, String fzNR, String fzType, String ihType, String comment) {
        this.delegate = delegate;
        this.leftTagID = leftTagID;
        this.rightTagID = rightTagID;
        this.fzNR = fzNR.trim();
        this.fzType = fzType.trim();

        if (ihType != null)
            this.ihType = ihType.trim();

        if (comment != null)
            this.comment = comment.trim();
    }

    public void run() {
        // The place argument is always sent as an empty string.
        boolean uploadOK = new InstallationWebService().postBeaconInstall(this.leftTagID, this.rightTagID, "", this.fzNR, this.fzType, this.ihType, this.comment);

        if (delegate != null) {
            delegate.saveOK(uploadOK);
        }
    }
}
