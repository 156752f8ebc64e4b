/*
 * Holds one parsed tile: location ID, tile name, revision and download URL, filled through
 * setters. Only the location ID and the URL can be read back.
 */
package com.calterix.android.geoitems;

/**
 * One tile entry of a GetTilesByBoundingBox answer.
 */
class TileInfo {
	private int locationID;
	private String tilename;
	private int revision;
	private String url;

	public int getLocationID() {
		return locationID;
	}

	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}

	public void setTilename(String tilename) {
		this.tilename = tilename;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
