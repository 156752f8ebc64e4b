/*
 * Fetches the active tag list on a background thread and passes the result, which may be null, to
 * the delegate if one is set.
 */
package com.calterix.android.sbbbeaconinstallation;

import java.util.List;

public class ActiveTagsThread extends Thread{
    private IReturnActiveTags delegate = null;

    public ActiveTagsThread(IReturnActiveTags delegate) {
        this.delegate = delegate;
    }

    public void run() {
        List<String> activeTags = new InstallationWebService().getActiveTags();

        if (delegate != null)
            delegate.onActiveTagsLoaded(activeTags);
    }
}
