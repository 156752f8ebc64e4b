package com.calterix.android.tagging;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class ITDevicePropertyParser {

    public static ArrayList<ITDeviceProperty> parse(String xmlResult) {
        ArrayList<ITDeviceProperty> properties = new ArrayList<ITDeviceProperty>();
    	
    	
    	int eventType;
    	String tagName = "";
    	try {
    	    /**
    	     * get the parser
    	     */
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    	XmlPullParser parser = factory.newPullParser();
	    	
	    	/**
	    	 * set the result string as input source
	    	 */
	    	parser.setInput( new StringReader( xmlResult ) );

			/**
			 * get first event type
			 */
	        eventType = parser.getEventType();
	        
	        ITDeviceProperty prop = null;
	        
	        /**
	         * while we havnt reached the end of the document
	         */
	        while (eventType != XmlPullParser.END_DOCUMENT){
	        	switch(eventType){
	        	/**
	        	 * if we encounter a start tag
	        	 */
	            case XmlPullParser.START_TAG:
	            	
	                tagName = parser.getName();
	                
	                /**
	                 * if the tag is the DeviceProperty tag
	                 */
	                if(tagName.equalsIgnoreCase("DeviceProperty")){
	                	/**
	                	 * create a new ITDeviceProperty object
	                	 * and add it to the list
	                	 */
	                	prop = new ITDeviceProperty();
	                	properties.add(prop);
	                } 
	                /**
	                 * if we encounter the end tag
	                 */
	            break;
	            case XmlPullParser.END_TAG:
	            	// Text after a closing tag, such as indentation, belongs to no field.
	            	tagName = "";
	            	break;
	            case XmlPullParser.TEXT:
	            	String text = parser.getText();
	            	if( tagName.equalsIgnoreCase("Key") ){
	            		prop.key = text;
	            	} else if ( tagName.equalsIgnoreCase("Value") ){
	            		prop.value = text;
	            	}
	                break;
	        	}
	            /**
	             * take the next event type
	             */
	        	eventType = parser.next();
	        }
    	} catch( Exception e ){
        	
    	}
		return properties;
    }
	
}
