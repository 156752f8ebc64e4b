package com.calterix.android.geoitems;

/**
 * This class contains static methods related to the Microsoft Tile System
 * and to floor plan location coordinates.
 */
class MapTileSystem
{

    /**
     * At this latitude the Mercator projection maps onto a square, keeping rely within [0..1].
     */
    private static final double MaxLatitude = 85.05112878;
    private static final double MinLatitude = -85.05112878;
    private static final double MaxLongitude = 180;
    private static final double MinLongitude = -180;
    
    private static final double radiusEquator = 6378137;
    private static final double radiusPol = 6356752.314;
    
    /**
     * About 39,940,653 m, which is roughly 110,946 m per degree of latitude.
     */
    private static final double polarCircumference = 2 * Math.PI * radiusPol;
   
    /**
     * Clips a number to the specified minimum and maximum values.
     * @param n
     *            The number to clip.
     * @param minValue
     *            Minimum allowable value.
     * @param maxValue
     *            Maximum allowable value.
     * @return The clipped value.
     */
    private static double clip(final double n, final double minValue, final double maxValue)
    {
        return Math.min(Math.max(n, minValue), maxValue);
    }
    
    
    // ################################################################
    // Relative Coodinates
    // ################################################################
    /// <summary>
    /// Converts a point from latitude/longitude WGS-84 coordinates (in degrees) into a relative xy coordinate.<br/>
    /// [0|0] is the most top left corner</br>
    /// [1|1] is the most bottom right corner
    /// </summary>
    /// <param name="latitude"></param>
    /// <param name="longitude"></param>
    /// <returns>A new RelPoint instance with a relative xy coodinate of the given latlong</returns>
    public static RelPoint latLongToRelPoint(double latitude, double longitude) {
    	
		// Clipping keeps sinlat away from ±1, where the log would become infinite.
		latitude = clip(latitude, MinLatitude, MaxLatitude);
		longitude = clip(longitude, MinLongitude, MaxLongitude);
    	
		double relx = (longitude + 180.0) / 360.0; // map to [0..1]
		double sinlat = Math.sin(latitude * Math.PI / 180.0); // get rad
		// Latitude 0 gives log(1) = 0 and rely 0.5. North gets smaller values.
		double rely = 0.5 - (Math.log((1.0 + sinlat) / (1.0 - sinlat)) / (4.0 * Math.PI)); // map to[0..1]
    	
    	return new RelPoint (relx, rely);
    }
    
    /**
     * Converts a point from relative xy coodinate into latitude/longitude WGS-84 coordinates.<br/>
     * [0|0] is the most top left corner</br>
     * [1|1] is the most bottom right corner
     */
    public static GeoPoint relPointToLatLong (RelPoint relPoint) {
    	return relPointToLatLong (relPoint.x, relPoint.y);
    }
    
    /**
     * Converts a point from relative xy coodinate into latitude/longitude WGS-84 coordinates.<br/>
     * [0|0] is the most top left corner</br>
     * [1|1] is the most bottom right corner
     * @return a new GeoPoint instance with the latlong coodinates
     */
    public static GeoPoint relPointToLatLong (double relX, double relY) {
    	// Inverse of latLongToRelPoint: relY 0.5 gives 90 - 360*(π/4)/π = 0. Input is not clipped,
    	// and level is always 0.
    	double lat = 90 - 360 * Math.atan(Math.exp(-(0.5-relY) * 2 * Math.PI)) / Math.PI;
        double lon = (relX - 0.5) * 360;
        return new GeoPoint(lat, lon);
    }
    
    
    // ################################################################
    // Location Coordinates (Floor Plan specific stuff)
    // ################################################################
    
    /**
     * Converts an offset in meters from the given center into latitude/longitude coordinates.
     */
    public static GeoPoint pixelPosToLatLong(double centerLatitude, double centerLongitude, double offsetX, double offsetY) {
    	// East-west circumference shrinks with cos(latitude): at 60° it is half the equatorial
    	// 40,075,017 m.
    	double floorPlanWidth = Math.cos(Math.PI * centerLatitude / 180.0) * (2 * Math.PI) * radiusEquator;	//circumference at this latitude
		
		// A positive offsetY moves south, because y grows downwards.
		final double latitude = (-offsetY + centerLatitude * polarCircumference / 360.0) * 360.0 / polarCircumference;
		final double longitude = (offsetX + centerLongitude * floorPlanWidth / 360.0) * 360.0 / floorPlanWidth;
		
		return new GeoPoint(latitude, longitude);
    }
    
    /**
	 * Converts a latlong geoPos into a floor plan position in meters.<br/>
	 * The anchor is placed at (5000|5000), y grows downwards.
	 * @param geoPos
	 * @param anchor the reference point of the floor plan
	 */
	public static Pos2D latLongToLocationPos (GeoPoint geoPos, GeoPoint anchor) {
    	// The x scale for every point uses the anchor's latitude, not the point's own.
    	double floorPlanWidth = Math.cos(anchor.getLatitude() * Math.PI / 180.0) * (2 * Math.PI) * radiusEquator;	//circumference at the anchor latitude
		
		final double anchorLongitude = anchor.getLongitude() * floorPlanWidth / 360.0;
		final double anchorLatitude = anchor.getLatitude() * polarCircumference / 360.0;
		
		// The anchor lands on (5000|5000). A point 0.001° north of it lies about 110.9 m up, at y
		// ≈ 4889.1.
		final double pixelLongitude = geoPos.getLongitude() * floorPlanWidth / 360.0 + 5000.0 - anchorLongitude;
		final double pixelLatitude = -(geoPos.getLatitude() / 360.0 * polarCircumference - 5000.0 - anchorLatitude);
			
		// Narrowing to float keeps roughly 7 significant digits.
		return new Pos2D((float) pixelLongitude, (float) pixelLatitude);
	}
}
