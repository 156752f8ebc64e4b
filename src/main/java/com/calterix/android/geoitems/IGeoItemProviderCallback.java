package com.calterix.android.geoitems;

import java.util.ArrayList;

/**
 * Informs about the results of a {@link GeoItemProvider}. Calls arrive on the UI thread.
 */
public interface IGeoItemProviderCallback {

	void OnCancel(GeoItemProvider obj);

	void OnError(GeoItemProvider obj);

	void OnLoaded(GeoItemProvider obj, ArrayList<GeoItem> items);

	void onFinished(GeoItemProvider obj);
}
