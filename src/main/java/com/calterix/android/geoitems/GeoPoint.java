/*
 * Immutable latitude/longitude pair with an integer level that defaults to 0. It can be rebuilt
 * from a delimited string and measures planar distance through MapTileSystem's floor plan
 * projection.
 */
package com.calterix.android.geoitems;

import java.io.Serializable;

public class GeoPoint implements Serializable{
	private final double latitude;
	private final double longitude;
	private final int level;
	
	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.level = 0;
	}
	
	public GeoPoint(double latitude, double longitude, int level) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.level = level;
	}
	
	/**
	 * Accepts "lat#lon#level" or "lat|lon|level", optionally wrapped in "GeoPoint{[" and "]}". For
	 * example, "GeoPoint{[48.1|11.5|2]}" yields 48.1, 11.5 and level 2. Fewer than three parts or
	 * non-numeric text throws.
	 */
	public GeoPoint(String str) {
		str = str.replace ("GeoPoint{[", "");
		str = str.replace ("]}", "");
		str = str.replace ("|", "#");
		String[] parts = str.split ("#");
		
		latitude = Double.parseDouble (parts[0]);
		longitude = Double.parseDouble (parts[1]);
		level = Integer.parseInt (parts[2]);
	}

	public double getLatitude(){
		return latitude;
	}
	
	public double getLongitude(){
		return longitude;
	}
	
	public int getLevel() {
		return level;
	}
	
	/**
	 * Returns the calculated distance in meters without the third dimension
	 */
	public double getDistanceInMeters(GeoPoint point) {
		// Both points are projected with this point as anchor, so this point lands at (5000|5000),
		// and level is ignored.
		Pos2D pos = MapTileSystem.latLongToLocationPos(point, this);
		return pos.distance (MapTileSystem.latLongToLocationPos(this, this));
	}
	
	public String toString() {
		return "(" + latitude + "|" + longitude + "|" + level + ")";
	}
}
