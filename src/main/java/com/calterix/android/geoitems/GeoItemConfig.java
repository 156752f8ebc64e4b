package com.calterix.android.geoitems;

public class GeoItemConfig {

	/**
	 * Base URL of the tiles server. TilesWebService appends its service path.
	 */
	private static String serverURL = "https://tilesservices.webservice.example";

	public static String getServerURL() {
		return serverURL;
	}
}
