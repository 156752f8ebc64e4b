/*
 * Holds a generic map item: a UUID, a kind, a location ID and a case-insensitive property map
 * whose values are stored as UTF-16LE bytes. Property names are uppercased on every add and
 * lookup, and getProperty decodes the stored bytes back to a String. serialize writes the hash ID,
 * version, UUID and key/value pairs, and deserialize reads them back in that order, reusing
 * uppercased key names from a static cache. fromXml builds a new item from XML through XmlTools.
 */
package com.calterix.android.geoitems;

import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GeoItem implements Serializable {

	/**
	 * Static cache shared by all items, mapping a key's bytes to its uppercased name.
	 */
	private static TreeMap<ByteBuffer, String> keysByBytes = new TreeMap<>();

	protected int locationID;
	protected String kind = "";
	/**
	 * Keys are uppercase, so iteration and serialization run in sorted uppercase order; for
	 * example "name" and "Name" share the key NAME.
	 */
	protected final TreeMap<String, byte[]> properties = new TreeMap<>();
	protected UUID uid = UUID.randomUUID();
	private static final int SER_ID = HashTools.GetHash("GeoItem");

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setUid(UUID uid) {
		this.uid = uid;
	}

	public int getLocationID() {
		return locationID;
	}

	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}


	public boolean hasProperty(String Name) {
		String key = Name.toUpperCase();
		return this.properties.containsKey(key);
	}

	/**
	 * Returns "" both for a missing key and for an empty value; use hasProperty to tell them
	 * apart.
	 */
	public String getProperty(String Name) {
		String key = Name.toUpperCase();
		if (this.properties.containsKey(key)) {
			byte[] value = this.properties.get(key);
			return ToString(value);
		} else {
			return "";
		}
	}

	public void clearProperties() {
		properties.clear();
	}

	public Set<String> getProperties() {
		return properties.keySet();
	}

	/**
	 * A null value is stored as empty bytes, so getProperty later returns "" for it while
	 * hasProperty returns true.
	 */
	public void addProperty(String key, String value) {
		key = key.toUpperCase();
		try {
			if (value != null) {
				properties.put(key,value.getBytes("UTF-16LE"));
			} else {
				properties.put(key,"".getBytes("UTF-16LE"));
			}
		} catch (UnsupportedEncodingException e){

		}
	}

	public UUID getUid() {
		return uid;
	}


	protected String ToString(byte[] byteBuffer) {
		try {
			return new String(byteBuffer, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}


	protected boolean deserialize(Deserializer istream) {
		// Cleared before the hash check, so a failed read leaves the item with no properties.
		this.properties.clear();
		try {
			if (!istream.readAndTestObjectHashID(GeoItem.SER_ID))
				return false;
			istream.readAndTestVersion((short) 1);
			this.uid = istream.readUUID();
			int iCount = istream.readCount();
			for (int i = 0; i < iCount; i++) {
				byte[] key = istream.readUnicodeBytes();
				// Keys with the same bytes share one cached name.
				ByteBuffer keyBytes = ByteBuffer.wrap(key);
				if (!keysByBytes.containsKey(keyBytes)) {
					String sKey = ToString(key);
					sKey = sKey.toUpperCase();
					keysByBytes.put(keyBytes, sKey);
				}
				String sKeyName = keysByBytes.get(keyBytes);
				byte[] value = istream.readUnicodeBytes();
				properties.put(sKeyName, value);
			}
			// kind and locationID are not read here; only the UUID and the properties come from
			// the stream.
			return true;
		} catch (Exception ex) {

			return false;
		}
	}

	protected boolean serialize(Serializer ostream) {
		try {
			ostream.writeObjectHashID(GeoItem.SER_ID);
			ostream.writeVersion((short) 1);
			ostream.writeUUID(uid);
			ostream.writeCount(properties.size());
			Set<String> keySet = properties.keySet();
			for (String key : keySet) {
				byte[] value = properties.get(key);
				ostream.writeUnicodeString(key);
				// Values are written as Strings decoded from their UTF-16LE bytes, while
				// deserialize stores the bytes it reads as they are.
				ostream.writeUnicodeString(ToString(value));
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/** xml serialization / deserialization **/
	public static GeoItem fromXml(String xml) {
		GeoItem result = new GeoItem();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			// Every "item" or "property" start tag, matched without regard to case, updates the
			// same result, and other tags are skipped. Any exception makes the method return null.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("item")) {
							XmlTools.parseGeoItemAttributes(result, parser);
						} else if (name.equalsIgnoreCase("property")) {
							XmlTools.parseGeoItemProperty(result, parser);
						}
						break;
					default:
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception ex) {
			return null;
		}
		return result;
	}

	public String toXml() {
		String result = "";
		return result;
	}
}
