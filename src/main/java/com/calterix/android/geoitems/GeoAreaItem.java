/*
 * Models a polygonal area on one level as a list of lat/lon vertices plus a level number, on top
 * of the generic property item. isInside first rejects points on other levels. It then projects
 * the query point and every vertex through MapTileSystem and hands them to GeoMath's polygon test.
 * serialize and deserialize handle the area block first and then delegate to GeoItem for the
 * shared block, so both must keep the same field order.
 */
package com.calterix.android.geoitems;

import java.util.ArrayList;
import java.util.Iterator;

public class GeoAreaItem extends GeoItem {

	public static final int SER_ID = HashTools.GetHash("GeoAreaItem");
	/**
	 * Vertices in stored order; getPoints returns this same list, so changes a caller makes to it
	 * change the area.
	 */
	private final ArrayList<GeoPoint> points = new ArrayList<>();

	private int level;
	public int getLevel(){
		return level;
	}

	public ArrayList<GeoPoint> getPoints(){
		return points;
	}

	/**
	 * Needs at least one point, since get(0) throws on an empty list. Returns the bounding-box
	 * middle on the area's level, e.g. latitudes 10 and 20 give 15.
	 */
	public GeoPoint getCenter(){
		GeoPoint p0 = points.get(0);
		double fMinLat = p0.getLatitude();
		double fMaxLat = p0.getLatitude();
		double fMinLon = p0.getLongitude();
		double fMaxLon = p0.getLongitude();
		for (GeoPoint p : points) {
			fMinLat = Math.min(fMinLat, p.getLatitude());
			fMaxLat = Math.max(fMaxLat, p.getLatitude());
			fMinLon = Math.min(fMinLon, p.getLongitude());
			fMaxLon = Math.max(fMaxLon, p.getLongitude());
		}

		return new GeoPoint(fMinLat + (fMaxLat - fMinLat) / 2.0,
				fMinLon + (fMaxLon - fMinLon) / 2.0,
				level);
	}

	public boolean isInside(double lat, double lon, int iFloor) {
		return isInside(new GeoPoint(lat, lon, iFloor));
	}

	public boolean isInside(GeoPoint geoPoint) {
		// Level is checked before any projection, so an area on level 2 never contains a point on
		// level 3, even with matching coordinates.
		if (geoPoint.getLevel() != this.level) {
			return false;
		}

		Pos2D p = MapTileSystem.latLongToLocationPos(geoPoint, geoPoint);
		Pos2D[] pgon = new Pos2D[points.size()];

		Iterator<GeoPoint> iterator = points.iterator();
		int i = 0;
		while (iterator.hasNext()) {
			pgon[i] = MapTileSystem.latLongToLocationPos(iterator.next(), geoPoint);
			i++;
		}
		// Any non-negative result from the polygon test counts as inside.
		return (GeoMath.isInsidePolygon(p, pgon) >= 0);
	}


	@Override
	protected boolean deserialize(Deserializer istream) {
		try {
			if (!istream.readAndTestObjectHashID(SER_ID)) {
				return false;
			}
			istream.readAndTestVersion((short) 1);
			// Points are cleared before reading, so if a later read throws, the method returns
			// false with the list already emptied or partly filled.
			points.clear();
			int iPointCount = istream.readCount();
			for (int i = 0; i < iPointCount; i++) {
				double lat = istream.readDouble();
				double lon = istream.readDouble();
				GeoPoint point = new GeoPoint(lat, lon);
				points.add(point);
			}
			this.level = istream.readInt();

			return super.deserialize(istream);
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	protected boolean serialize(Serializer ostream) {
		try {
			ostream.writeObjectHashID(GeoAreaItem.SER_ID);
			ostream.writeVersion((short) 1);
			ostream.writeCount(points.size());
			for (GeoPoint point : points) {
				ostream.writeDouble(point.getLatitude());
				ostream.writeDouble(point.getLongitude());
			}
			ostream.writeInt(level);

			return super.serialize(ostream);
		} catch (Exception ex) {
			return false;
		}
	}

}
