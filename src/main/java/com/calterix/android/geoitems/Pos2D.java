package com.calterix.android.geoitems;

/**
 * A floor plan position in meters.
 */
class Pos2D {
	public final float x;
	public final float y;

	public Pos2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public double distance(Pos2D pos) {
		return Math.hypot(x - pos.x, y - pos.y);
	}
}
