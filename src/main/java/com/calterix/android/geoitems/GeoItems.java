package com.calterix.android.geoitems;

import android.util.Log;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This is the full object which is used to store the GeoItems into a local file.
 * @see GeoItem
 *
 */
public class GeoItems {

	private GeoItem[] items;
	
    /**
     * This type marker is written first in every stream. deserialize rejects input whose first
     * value differs.
     */
    private final static int SER_ID = HashTools.GetHash("GeoItems");

    /**
     * Creates a GeoItems object.
     */
	public GeoItems() {
		items = new GeoItem[0];
	}
	
	/**
	 * Creates a GeoItems Object from existing and to assigning geoitems.
	 * @param items The array of GeoItems to assign.
	 */
	public GeoItems(GeoItem[] items) {
		this.items = items;
	}
	
	/**
	 * Returns saved GeoItems.
	 * @return The GeoItems.
	 */
	public GeoItem[] getItems() {
		return items;
	}

	/**
	 * Set the GeoItems.
	 * @param items The GeoItems to save.
	 */
	public void setItems(GeoItem[] items) {
		this.items = items;
	}

	/**
	 * Set the GeoItems.
	 * @param items The GeoItems to save.
	 */
	public void setItems(ArrayList<GeoItem> items) {
		// Copies into a new array, so later changes to the list do not affect these items.
		GeoItem[] itemArray = new GeoItem[items.size()];
		for (int index = 0; index < itemArray.length; index++) {
			itemArray[index] = items.get(index);
		}
		setItems(itemArray);
	}
	
	/**
	 * ReverseMethod of serialize, if you use the GeoItems normally, you don't need here to know what happen here.
	 * @param deserializer
	 * @return true if successfull, false otherwhise.
	 */
	public boolean deserialize(Deserializer deserializer)
	{
		try
		{
			Log.i("fraapp3.0_time_checkup_des", "des start:  " + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
			if (!deserializer.readAndTestObjectHashID(SER_ID))
				return false;
			
			deserializer.readAndTestVersion(getSerializeVersion());
			
			final int count = deserializer.readCount();
			// The array is replaced before reading, so a failed read leaves a partly filled array
			// rather than the previous items.
			this.items = new GeoItem[count]; 
			for (int i = 0; i < count; i++)
			{
				// Peeking leaves the ID in the stream, so the item's own deserialize can read it.
				// The ID picks the item type.
				final int itemID = deserializer.peekInt();
				if (itemID == GeoPosItem.SER_ID)
				{
					GeoPosItem item = new GeoPosItem();
					item.deserialize(deserializer);
					
					this.items[i] = item;
				}
				else if (itemID == GeoAreaItem.SER_ID)
				{
					GeoAreaItem item = new GeoAreaItem();
					item.deserialize(deserializer);
					
					this.items[i] = item;
				}
				else
				{
					// An unknown item type ends the read with false. Slots from here on stay null.
					Log.i("fraapp3.0_time_checkup_des", "des start:  " + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
					return false;
				}
			
			}
			Log.i("fraapp3.0_time_checkup_des", "des start:  " + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
			return true;
		}
		catch (Exception ex) {}
		Log.i("fraapp3.0_time_checkup_des", "des start:  " + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
		return false;
	}
	
	/**
	 * Stores the GeoItems into a file.
	 * @param file the file to store.
	 * @return true if saving was successful, false otherwhise.
	 */
	public boolean saveToFile(File file) {
		Serializer serializer = new Serializer(file);
		boolean result = serialize(serializer);
		serializer.close();
		return result;
	}
	
	/**
	 * load the GeoItems from a file.
	 * @param file named file.
	 * @return true if successfull, false otherwhise. 
	 */
	public boolean loadFromFile(File file) {
		Deserializer deserializer = new Deserializer(file);
		boolean result =  deserialize(deserializer);
		deserializer.close();
		return result;
	}
	
	/**
	 * Every item of GeoItems can be serialized. 
	 * @param serializer 
	 * @return true if successfull, false otherwhise.
	 */
	public boolean serialize(Serializer serializer)
	{
		try
		{
			serializer.writeObjectHashID(SER_ID);
			serializer.writeVersion(getSerializeVersion());
			
			// The layout is marker, version, count, then items, matching what deserialize reads
			// back.
			serializer.writeCount(items.length);
			for (GeoItem item : items)
			{
				item.serialize(serializer);
			}
			return true;
		}
		catch (Exception ex) {}
		return false;
	}
    
	/**
	 * Converts the GeoItems to a xml string.
	 * @return The xml string.
	 */
	public String toXml() {
    	StringBuilder builder = new StringBuilder();
    	builder.append("<geoitems>");

    	for (GeoItem item : items)
    	{
    		builder.append(item.toXml());
    	}
    	
    	builder.append("</geoitems>");
    	return builder.toString();
	}
	
	/**
	 * Converts a xml string in order to get a GeoItems object.
	 * @param xml the xml string
	 * @return the GeoItems object.
	 */
    public static GeoItems fromXml(String xml) {
    	try {
    		GeoPosItem item = null;
    		ArrayList<GeoItem> items = new ArrayList<GeoItem>();
    		XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(new StringReader(xml));  
		
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String tagName = xpp.getName();
						if (tagName.equalsIgnoreCase("item")) {

							// Every item element becomes a GeoPosItem. Property elements that
							// follow attach to the most recent item.
							item = new GeoPosItem();

							XmlTools.parsePosItemAttributes(item, xpp);
							

							items.add(item);
						} else if (tagName.equalsIgnoreCase("property")) {
							// A property before any item element is passed a null item.
							XmlTools.parseGeoItemProperty(item, xpp);
						
						}
						break;
				}
				
				eventType = xpp.next();		
			}
			return new GeoItems(items.toArray(new GeoItem[items.size()]));
    	} catch (Exception ex) {
    		// Any parse error returns null instead of a partial result.
    		return null;
    	}
    }

	public short getSerializeVersion() {
		return 1;
	}
}
