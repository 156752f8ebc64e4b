/*
 * GeoItem holding a single GeoPoint, persisted two ways. The binary form goes through
 * Serializer/Deserializer, with this class's fields written before those of GeoItem. The XML form
 * is an <item> element with lat, lon, level, uid and locationid attributes plus one <property>
 * child per property. fromXml reads that XML back through XmlTools helpers.
 */
package com.calterix.android.geoitems;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GeoPosItem extends GeoItem {

	/**
	 * Hash of the lowercased class name, written first so deserialize can reject a stream that
	 * holds another type.
	 */
	public static final int SER_ID = HashTools.GetHash("GeoPosItem");
	
	protected GeoPoint pos;
	
	public void setPos (GeoPoint pos) {
		this.pos = pos;
	}
	
	public GeoPoint getPos () {
		return pos;
	}
	
	protected boolean deserialize (Deserializer d) {
		try {
			// The read order must match serialize exactly: hash, version 1, latitude, longitude,
			// level, then the base class data. A hash mismatch or any exception yields false. pos
			// is assigned before the base class reads, so it may already be replaced when the
			// result is false.
			if (!d.readAndTestObjectHashID (SER_ID)) {
				return false;
			}
			d.readAndTestVersion ((short) 1);
			
			// Read data
			double latitude = d.readDouble();
			double longitude = d.readDouble();
			int level = d.readInt();
			pos = new GeoPoint(latitude, longitude, level);
			
			return super.deserialize(d);
		}
		catch (Exception e) {
			return false;
		}
	}
	
	protected boolean serialize (Serializer s) {
		try {
			s.writeObjectHashID(SER_ID);
			s.writeVersion ((short) 1);
			
			// Write data
			s.writeDouble(pos.getLatitude());
			s.writeDouble(pos.getLongitude());
			s.writeInt(pos.getLevel());
			
			return super.serialize(s);
		}
		catch (Exception e) {
			return false;
		}
	}
	
	protected String createXmlProperty(String key, String content){
		return key + "=\"" + XmlTools.toSafeString(content) + "\" ";
	}
	
	
	/**
	 * Returns an xml representation
	 * 
	 * Attributes:
	 * -lat
	 * -lon
	 * -level
	 * -uid
	 * -locationid
	 * 
	 * Childs:
	 * -properties (key, val)
	 */
	public String toXml(){
		StringBuilder res = new StringBuilder();
		res.append("<item ");
		res.append(createXmlProperty("lat", ""+pos.getLatitude()));
		res.append(createXmlProperty("lon", ""+pos.getLongitude()));
		res.append(createXmlProperty("level", ""+pos.getLevel()));
		res.append(createXmlProperty("uid", getUid().toString()));
		res.append(createXmlProperty("locationid", ""+getLocationID()));
		res.append(">");
		
		for (String label : getProperties()) {
			// Keys are escaped inline here, while values go through XmlTools.toSafeString.
			res.append("<property key=\""+ label.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") + "\" val=\"" + XmlTools.toSafeString(getProperty(label)) + "\" />");
		}
		
		res.append("</item>");
		
		return res.toString();
	}
	
	public static GeoPosItem fromXml(String strXml){
		GeoPosItem res = new GeoPosItem();
		
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput ( new StringReader (strXml) );
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				 switch (eventType){
				 	case XmlPullParser.START_TAG:{
				 		String tagName = xpp.getName();
				 		// Tag names match case-insensitively and other tags are ignored. Any
				 		// parser or helper exception makes the whole result null rather than a
				 		// partly filled item.
				 		if (tagName.equalsIgnoreCase("item")){
				 			XmlTools.parsePosItemAttributes(res, xpp);
				 		} else if (tagName.equalsIgnoreCase("property")){
				 			XmlTools.parseGeoItemProperty(res, xpp);
				 		}
				 		break;
				 	}
				 	
				 	default:
				 		//do nothing
				 		break;
				 	
				 }
				 eventType = xpp.next ();
			}
			
		} catch (Exception e){
			return null;
		}
		
		return res;
	}
	
	
}
