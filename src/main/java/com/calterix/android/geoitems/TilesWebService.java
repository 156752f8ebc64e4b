/*
 * Client for the tiles service. Each public method builds an XML parameter fragment, sends it
 * through BaseWebService.call under an operation name, and pulls the reply apart with an
 * XmlPullParser. getTilesByBoundingBox returns the listed tiles, and getRevisionOfTiles returns
 * the server's revision number.
 */
package com.calterix.android.geoitems;

import android.content.Context;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class TilesWebService extends BaseWebService {

    private static final String NAMESPACE = "http://tilesservices.webservice.example";
    private static final String ServiceURL = "/TilesServiceV2.asmx";
	
	public TilesWebService(){
		// The endpoint is the configured server URL with the service path appended.
		super(GeoItemConfig.getServerURL() + ServiceURL, NAMESPACE);
	}

	/**
	 * Parses the given tile xml string into a array list of tileinfo entries
	 * @param tilesXml
	 * @return null corresponds to error, otherwise a tileinfo array(0=empty list)
	 */
	protected ArrayList<TileInfo> parseTiles(String tilesXml){
		ArrayList<TileInfo> res = new ArrayList<TileInfo>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput ( new StringReader (tilesXml) );
			
			// tagName holds the element whose text is being read, and lastInfo holds the tile
			// being filled; both carry across loop iterations.
			String tagName="";
			TileInfo lastInfo=null;
			
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				 switch (eventType){
				 	case XmlPullParser.START_TAG:{
				 		
				 		tagName = xpp.getName();
				 		if (tagName.equalsIgnoreCase("tile")) {
				 			lastInfo = new TileInfo();				 			
				 		}
				 		break;
				 	}
				 	case XmlPullParser.END_TAG: {
				 		
				 		tagName = xpp.getName();
				 		if (tagName.equalsIgnoreCase("tile")) {
				 			// A tile is added only when its closing tag is seen, after all its
				 			// field texts have been applied.
				 			res.add(lastInfo);
				 		}
				 		// Text after a closing tag, such as indentation, belongs to no field.
				 		tagName = "";
				 		break;
				 	}
				 	case XmlPullParser.TEXT:{ // Read out content
				 		String content = xpp.getText();
				 		// Field text that arrives before any <tile> start tag hits a null
				 		// lastInfo. That exception, like a non-numeric locationid or revision,
				 		// makes the method return null instead of a partial list.
				 		if (tagName.equalsIgnoreCase("locationid")) {
				 			lastInfo.setLocationID(Integer.parseInt(content));
				 		} else if (tagName.equalsIgnoreCase("tilename")) {
				 			lastInfo.setTilename(content);
				 		} else if (tagName.equalsIgnoreCase("revision")) {
				 			lastInfo.setRevision(Integer.parseInt(content));
				 		} else if (tagName.equalsIgnoreCase("DownloadURL")) {
				 			lastInfo.setUrl(content);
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

	
	public ArrayList<TileInfo> getTilesByBoundingBox (Context context, String apikey, String tilename, int zoom, int x1, int y1, int x2, int y2,int revision){
		// Arguments are inserted into the fragment as given, and only one tile name goes into the
		// collection.
		String parameters = "<apiKey>" + apikey + "</apiKey><levelOfDetails>" + zoom + "</levelOfDetails>" +
							"<tileX1>" + x1 + "</tileX1><tileY1>" + y1 + "</tileY1><tileX2>" + x2 + "</tileX2><tileY2>" + y2 + "</tileY2>" +
							"<tileNameCollection><string>" + tilename + "</string></tileNameCollection>";
		
		
		String xmlResult = super.call (context, "GetTilesByBoundingBox", parameters,revision);
		
		return parseTiles(xmlResult);
	}
	
	/**
	 * Returns the tiles revision on server
	 * @param apiKey
	 * @param aTiles
	 * @return 0 on error, otherwise the tiles revision
	 */
	public int getRevisionOfTiles (String apiKey, String[] aTiles){
		StringBuilder xmlParams = new StringBuilder();
		xmlParams.append("<apiKey>");
		xmlParams.append(apiKey);
		xmlParams.append("</apiKey>");
		xmlParams.append("<tileNameCollection>");
		
		// A null array sends an empty tileNameCollection.
		if (aTiles != null) {
			for (String item : aTiles) {
				xmlParams.append("<string>");
				xmlParams.append(item);
				xmlParams.append("</string>");
			}
		}
		xmlParams.append("</tileNameCollection>");
		
		// This call overload takes no context or revision.
		String xmlResult = super.call("GetRevisionOfTiles", xmlParams.toString());
		
		return parseRevisonOfTiles (xmlResult); //parse xml result
	}

	private int parseRevisonOfTiles (String xmlResult) {
		int result = 0;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput ( new StringReader (xmlResult) );
			
			String tagName="";
			
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				 switch (eventType){
				 	// Unlike parseTiles, tagName is not cleared on end tags, so the last opened
				 	// element's name stays current for any text that follows its closing tag.
				 	case XmlPullParser.START_TAG:{
				 		
				 		tagName = xpp.getName();
				 		break;
				 	}
				 	case XmlPullParser.TEXT:{// read out content
				 		String content = xpp.getText();
				 		
				 		if (tagName.equalsIgnoreCase("GetRevisionOfTilesResult")) {
				 			// Any exception, such as non-numeric text under this name, ends
				 			// parsing and keeps the value read so far. A result of 0 means the
				 			// element was never read.
				 			result = Integer.parseInt(content);
				 		}
				 		break;
				 	}
				 }
				 
				 eventType = xpp.next(); // Iterate over next event
			}
			
		} catch (Exception e){
		}
		
		return result;
	}
}
