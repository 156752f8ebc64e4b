package com.calterix.android.geoitems;

import java.util.ArrayList;

/**
 * Informs about the results of a {@link GeoItemProvider}. Calls arrive on the UI thread.
 */
public interface IGeoItemProviderCallback {

	void OnCancel(GeoItemProvider provider);

	void OnError(GeoItemProvider provider);

	void OnLoaded(GeoItemProvider provider, ArrayList<GeoItem> items);

	void onFinished(GeoItemProvider provider);
}
