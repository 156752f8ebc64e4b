package com.calterix.android.geoitems;

/**
 * A relative map position, [0|0] top left and [1|1] bottom right.
 */
class RelPoint {
	public final double x;
	public final double y;

	public RelPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
