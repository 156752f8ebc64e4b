package com.calterix.android.geoitems;

class GeoMath
{
	/**
	 * Tests a point against a polygon using quadrant based winding numbers.
	 * @return -1 if outside, 0 if on the border, 1 if inside (multiple windings
	 *         other than +-4 are returned as the winding number)
	 */
	public static int isInsidePolygon(Pos2D p, Pos2D[] points) {
		int pointNum = points.length;
		// An empty polygon counts as outside.
		if (pointNum == 0) { return -1; }
		// Coordinates are truncated to whole units before testing, so only the integer part of
		// each position counts.
		int x = (int) p.x;
		int y = (int) p.y;
		int[] pxArray = new int[pointNum]; // points that make up the loop (x coords)
		int[] pyArray = new int[pointNum]; // points that make up the loop (y coords)
		// the points are translated so that p lies at the origin
		for (int i = 0; i < pointNum; i++) {
			Pos2D tmpPoint = points[i];
			pxArray[i] = (int) (tmpPoint.x - x);
			pyArray[i] = (int) (tmpPoint.y - y);
		}
		// start with the last point so that the closing polygon side is included
		int p1x = pxArray[pointNum - 1];
		int p1y = pyArray[pointNum - 1];
		// quadrant of the start point: 0 = (x<=0,y<=0), 1 = (x>0,y<=0), 2 = (x>0,y>0), 3 = (x<=0,y>0)
		int q1;
		if (p1y <= 0)
		{
			if (p1x <= 0) { q1 = 0; }
			else { q1 = 1; }
		}
		else
		{
			if (p1x <= 0) { q1 = 3; }
			else { q1 = 2; }
		}
		int iWinding_Number = 0;
		for (int i = 0; i < pointNum; i++) {
			int p2x = pxArray[i];
			int p2y = pyArray[i];
			int q2;
			if (p2y <= 0)
			{
				if (p2x <= 0) { q2 = 0; }
				else { q2 = 1; }
			}
			else
			{
				if (p2x <= 0) { q2 = 3; }
				else { q2 = 2; }
			}
			// (q2 - q1) & 3 is the quadrant step: 1 and 3 are single steps either way, 2 is a
			// diagonal jump whose side must be resolved, and 0 is no change.
			switch ((q2 - q1) & 3)
			{
			case 1:
				iWinding_Number++;
				break;
			case 2:
			{
				// the segment jumps over the diagonal quadrant
				int cross = (p2y - p1y) * p2x;
				if (p2y * (p2x - p1x) == cross) { return 0; } // point lies on the segment
				int dx = p1x - p2x;
				int crossQuadrant;
				if (q1 != 2 && q1 != 0)
				{
					crossQuadrant = ((p2y * dx + cross) < 0 ? -1 : 1) * ((dx + p2y - p1y) < 0 ? -1 : 1) > 0 ? 2 : 0;
				}
				else
				{
					crossQuadrant = ((p2y * dx + cross) < 0 ? -1 : 1) * ((dx + p1y - p2y) < 0 ? -1 : 1) > 0 ? 3 : 1;
				}
				// The quadrant the diagonal jump passes through decides whether it counts as two
				// steps forward or two back.
				int delta = (crossQuadrant - q1) & 3;
				if (delta == 1) {
					iWinding_Number += 2;
				}
				else if (delta == 3) {
					iWinding_Number -= 2;
				}
				break;
			}
			case 3:
				iWinding_Number--;
				break;
			default:
				break;
			}
			// save the data so we do not have to recompute
			p1x = p2x;
			p1y = p2y;
			q1 = q2;
		}
		// Each full turn adds 4, so two turns return 8. A total that is not a multiple of 4 cannot
		// come from a closed loop and throws.
		switch (iWinding_Number)
		{
		case 0:
			return -1; // outside
		case 4:
		case -4:
			return 1; // inside
		default:
			if ((iWinding_Number & 0x3) != 0)
			{
				throw new java.lang.IllegalArgumentException();
			}
		}
		return (iWinding_Number);
	}
}
