/*
 * SOAP 1.2 client for the device-properties service. Each call wraps a method element and its
 * parameters in an envelope, POSTs it to serviceURL and returns the raw response body, or an empty
 * string on any exception. getProperties fetches one device's properties and hands the XML to
 * ITDevicePropertyParser; updateProperties serialises a batch of queued updates, escaping text
 * through escapeXml. ITThread builds a new instance for each request, so no state carries between
 * cycles.
 */
package com.calterix.android.tagging;

import android.util.Log;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TreeMap;

class ITDevicesWebServices {

    private final String serviceNamespace = "http://devices.webservices.example";
    protected String serviceURL = "http://devices.webservices.example/Services.asmx";
    /**
     * Read buffer reused by every call through the map-based call overload on this instance.
     */
    private char[] chars = new char[100000];
    
    
    /**
     * Affects only this instance; ITThread constructs a fresh one per request, so its requests
     * keep the default URL.
     */
    public void renameServiceUrl(String newUrl) {
		serviceURL = newUrl;
	}
    
    /**
     * Map keys become element names in the TreeMap's sorted order; values are inserted as given,
     * so callers must pass already escaped text.
     */
    protected String call(String methodName, TreeMap<String,String> parameters) {
    	String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
    	
    	envelope += "<soap12:Body>";
    	envelope += "<" + methodName + " xmlns=\"" + serviceNamespace + "\">";
    	
    	for( String parameterTitle : parameters.keySet() ){
    		
    		envelope += "<"+parameterTitle+">";
    		envelope += parameters.get(parameterTitle);
    		envelope += "</"+parameterTitle+">";
    		
    	}
    	envelope += "</" + methodName + ">";
    	envelope += "</soap12:Body>";
    	envelope += "</soap12:Envelope>";
    	
    	URL url;
    	try {
    		url = new URL(serviceURL);

	    	HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	    	connection.setRequestMethod("POST");
	    	connection.setDoOutput(true);
	    	connection.setDoInput(true);
	
	    	connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
	    	// Length counts UTF-8 bytes, not chars: "é" is one char but two bytes, and the writer
	    	// below encodes in UTF-8 so the header and body agree.
	    	connection.setRequestProperty("Content-Length", Integer.toString(envelope.getBytes("UTF-8").length));
	    	
	    	connection.connect();
	
	    	// send data
	    	OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
	    	writer.write(envelope, 0, envelope.length());
	    	writer.flush();
	    	writer.close();
	
	    	System.out.println("Request sent, reading response ");
	
	    	// receive data
	    	InputStreamReader isr = new InputStreamReader(connection.getInputStream());
	    	int read;
	    	StringBuilder sb = new StringBuilder();
	    	// Reads until the stream reports -1, appending only the count actually read each time.
	    	while ((read = isr.read(chars)) != -1) {
	    		sb.append(chars, 0, read);
	    	}
	    	
	    	isr.close();
	    	connection.disconnect();
	    	
	    	return sb.toString();
	
    	} catch( Exception ex ){
    		
    	}
		return "";
    }


	
	/**
	 * Takes a ready-made XML fragment as the method body; unlike the map overload it sets a 10
	 * second connect timeout, uses a local buffer and logs failures before returning an empty
	 * string.
	 */
	protected String call(String methodName, String parameter ){
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
    	
    	envelope += "<soap12:Body>";
    	envelope += "<" + methodName + " xmlns=\"" + serviceNamespace + "\">";
    	
    	envelope += parameter;
    	
    	envelope += "</" + methodName + ">";
    	envelope += "</soap12:Body>";
    	envelope += "</soap12:Envelope>";
    	
    	URL url;
    	try {
    		url = new URL(serviceURL);

    		char[] buffer = new char[100000];
    		
	    	HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	    	connection.setConnectTimeout(10000);
	    	connection.setRequestMethod("POST");
	    	connection.setDoOutput(true);
	    	connection.setDoInput(true);
	
	    	connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
	    	connection.setRequestProperty("Content-Length", Integer.toString(envelope.getBytes("UTF-8").length));
	    	
	    	connection.connect();
	
	    	// send data
	    	OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
	    	writer.write(envelope, 0, envelope.length());
	    	writer.flush();
	    	writer.close();
	
	    	System.out.println("Request sent, reading response ");
	
	    	// receive data
	    	InputStreamReader isr = new InputStreamReader(connection.getInputStream());
	    	int read;
	    	StringBuilder sb = new StringBuilder();
	    	while ((read = isr.read(buffer)) != -1) {
	    		sb.append(buffer, 0, read);
	    	}
	    	
	    	isr.close();
	    	connection.disconnect();
	    	
	    	return sb.toString();
	
    	} catch( Exception ex ){
    		Log.d("ERROR", ex.toString());
    	}
		return "";
	}



	/**
	 * Returns an empty list when the call fails or answers nothing; otherwise whatever the parser
	 * collected.
	 */
	public ArrayList<ITDeviceProperty> getProperties(String deviceUid) {
		
		String parameter = "";
		parameter += "<apiKey>" + "YOUR_API_KEY" + "</apiKey>";
		parameter += "<deviceUIDs><guid>" + escapeXml(deviceUid) + "</guid></deviceUIDs>";
		
		String resultXML = call( "GetDevices", parameter);
		
		/**
		 * if there was no result just exit
		 */
		if( resultXML == null || resultXML.length() == 0 ){
			return new ArrayList<ITDeviceProperty>();
		}
		
		return ITDevicePropertyParser.parse(resultXML);		
		
	}



	public boolean updateProperties( ArrayList<ITDevicePropertyUpdate> propertyUpdates ){
		
		StringBuilder sb = new StringBuilder();
		sb.append("<apiKey>" + "YOUR_API_KEY" + "</apiKey>");
		sb.append("<updates>");
		
		for( ITDevicePropertyUpdate update : propertyUpdates ){
			sb.append("<DevicePropertyUpdate>");
			
			String value  = escapeXml(update.value);
			
			// The ID is lowercased before escaping, so IDs differing only in case are sent
			// identically.
			sb.append("<DeviceUID>" + escapeXml(update.uid.toLowerCase()) + "</DeviceUID>");
			sb.append("<Key>" + escapeXml(update.key) + "</Key>");
			sb.append("<Value>" + value + "</Value>");
			if( update.override ){
				sb.append("<Override>true</Override>");
			} else {
				sb.append("<Override>false</Override>");
			}
			// The pattern has no time zone, so the expiry is written in the device's default zone
			// to the second.
			sb.append("<ValidToTS>" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(update.validToTS) + "</ValidToTS>");
			
			sb.append("</DevicePropertyUpdate>");
		}
		
		sb.append("</updates>");
		
		// Any non-empty response counts as success; its content is not inspected.
		String resultXML = call( "UpdateDevices", sb.toString());
		/**
		 * if there was no result just exit
		 */
		if( resultXML == null || resultXML.length() == 0 ){
			return false;
		}
		
		return true;
		
	}

	/**
	 * & is replaced first so the entities added by the later replacements are not escaped again:
	 * "a<b&c" becomes "a&lt;b&amp;c". Null returns null, which concatenation writes as the text
	 * null.
	 */
	private static String escapeXml(String text) {
		if( text == null ) return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
}
