package com.calterix.android.geoitems;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;

/**
 * This class holds functions which are often used within multiple classes of
 * geoitems.
 * 
 * 
 */
class XmlTools {

	/**
	 * parse basic attributes of all {@link GeoPosItem}
	 * 
	 * @param item
	 * @param xpp
	 */
	protected static void parsePosItemAttributes(GeoPosItem item,
			XmlPullParser xpp) {
		// Missing lon, lat or level attributes leave the position at 0.0/0.0 on floor 0. Attribute
		// names are matched case-insensitively.
		double x = 0.0, y = 0.0;
		int floor = 0;
		for (int i = 0; i < xpp.getAttributeCount(); i++) {
			String name = xpp.getAttributeName(i);
			String value = xpp.getAttributeValue(i);
			// A malformed number or uid throws out of this loop, and item.pos is then left unset
			// because it is assigned only after the loop.
			if (name.equalsIgnoreCase("lon"))
				x = Double.parseDouble(value);
			else if (name.equalsIgnoreCase("lat"))
				y = Double.parseDouble(value);
			else if (name.equalsIgnoreCase("level"))
				floor = Integer.parseInt(value);
			else if (name.equalsIgnoreCase("uid"))
				item.uid = UUID.fromString(value);
			else if (name.equalsIgnoreCase("locationid"))
				item.locationID = Integer.parseInt(value);
		}
		// GeoPoint takes latitude first, so y comes from "lat" and x from "lon".
		item.pos = new GeoPoint(y, x, floor);
	}

	/**
	 * parse basic attributes of all {@link GeoItem}
	 * 
	 * @param item
	 * @param xpp
	 */
	protected static void parseGeoItemAttributes(GeoItem item,
			XmlPullParser xpp) {
		for (int i = 0; i < xpp.getAttributeCount(); i++) {
			String name = xpp.getAttributeName(i);
			String value = xpp.getAttributeValue(i);
			if (name.equalsIgnoreCase("uid"))
				item.uid = UUID.fromString(value);
			else if (name.equalsIgnoreCase("locationid"))
				item.locationID = Integer.parseInt(value);
		}
	}

	/**
	 * convert string to a xml valid string
	 * 
	 * @param s
	 * @return
	 */
	protected static String toSafeString(String s) {
		try {
			// The value is URL-encoded with UTF-8, so "a b&c" becomes "a+b%26c".
			// parseGeoItemProperty reverses this with URLDecoder.
			return URLEncoder.encode(s, "UTF-8").replace("&", "&amp;")
					.replace("<", "&lt;").replace(">", "&gt;")
					.replace("\"", "&quot;").replace("'", "&#39;");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the platform, so this branch is not reached in
			// practice.
			return "";
		}
	}

	/**
	 * parsing of a property and adding it to this item
	 * 
	 * @param geoItem
	 * @param xpp
	 */
	protected static void parseGeoItemProperty(GeoItem geoItem, XmlPullParser xpp) {
		// A property is added only when both key and val are present. If decoding fails, val stays
		// null and the property is dropped.
		String key = null;
		String val = null;
		for (int i = 0; i < xpp.getAttributeCount(); i++) {
			String name = xpp.getAttributeName(i);
			String value = xpp.getAttributeValue(i);
			if (name.equalsIgnoreCase("key"))
				key = value;
			else if (name.equalsIgnoreCase("val")) {
				try {
					val = URLDecoder.decode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		}
		if (key != null && val != null)
			geoItem.addProperty(key, val);
	}
}
