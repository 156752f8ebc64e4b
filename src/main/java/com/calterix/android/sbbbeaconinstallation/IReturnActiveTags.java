/*
 * Receives the loaded active tag IDs; ActiveTagsThread may deliver null.
 */
package com.calterix.android.sbbbeaconinstallation;

import java.util.List;

interface IReturnActiveTags {
    void onActiveTagsLoaded(List<String> activeTags);
}
