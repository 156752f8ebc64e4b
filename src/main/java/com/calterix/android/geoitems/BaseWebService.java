/*
 * Wraps a SOAP method call in a SOAP 1.2 envelope, posts it over HTTP to the configured service
 * URL and returns the response body as a string. The first call variant caches each response on
 * disk, in a revision directory for the given root id, under a hash of the whole envelope. A
 * repeated identical request is then answered from the file without network access. The two other
 * variants send every time: one takes ready-made inner XML, the other builds child elements from a
 * sorted map. Every variant returns an empty string when any step throws.
 */
package com.calterix.android.geoitems;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.TreeMap;

class BaseWebService {

	/**
	 * Read again each time a request is built, so renameServiceUrl only affects calls made after
	 * it.
	 */
	protected String serviceURL;
	/**
	 * Set as the default xmlns on the method element of every envelope.
	 */
	private final String serviceNamespace;
	
	public BaseWebService(String serviceURL, String serviceNamespace) {
		this.serviceURL = serviceURL;
		this.serviceNamespace = serviceNamespace;
	}

	public void renameServiceUrl(String url) {
		serviceURL = url;
	}
	
	/**
	 * call webservice with revision dir
	 * @param context android context
	 * @param method soap method name
	 * @param content soap parameters
	 * @param rootId root id of revision
	 * @return soap result
	 */
	protected String call(Context context, String method, String content, int rootId) {
		// Stays empty if any step throws, so callers get "" instead of an exception.
		String result = "";
		String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xmlString = xmlString + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
		xmlString = xmlString + "<soap12:Body>";
		// The method name and content are inserted as given, so the caller must supply a valid
		// element name and well-formed inner XML.
		xmlString = xmlString + "<" + method + " xmlns=\"" + serviceNamespace + "\">";
		xmlString = xmlString + content;
		xmlString = xmlString + "</" + method + ">";
		xmlString = xmlString + "</soap12:Body>";
		xmlString = xmlString + "</soap12:Envelope>";
		try {
			// The key covers the whole envelope, so any change in method, namespace or content
			// gives a different file. The service URL is not part of it, so the same envelope sent
			// to another URL reuses the same file.
			int hash = HashTools.GetHash(xmlString);
			// Each rootId has its own directory, so the same request under a different root id is
			// fetched separately.
			File cacheFile = new File( DirTools.getRevisionDir(context, rootId) + "/" + hash);
			// On a cache hit the network block is skipped and the file is read directly.
			if(!cacheFile.exists()) {
				URL url = new URL(serviceURL);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// Only a 10 second connect timeout is set; reading the response has no timeout
				// here.
				connection.setConnectTimeout(10000);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				// The length is counted in UTF-8 bytes, not chars: "é" is one char but two bytes,
				// so using length() would undercount.
				connection.setRequestProperty("Content-Length", Integer.toString(xmlString.getBytes("UTF-8").length));
				connection.connect();
				OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
				wr.write(xmlString, 0, xmlString.length());
				wr.flush();
				wr.close();
				System.out.println("Request sent, reading response ");
				BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
				// The response is streamed into a part file, so large replies are never held in
				// memory during download. It takes the cache file's name only once complete.
				File part = new File(cacheFile.getPath() + ".part");
				FileOutputStream fout = new FileOutputStream(part);
				byte data[] = new byte[100*1024];
				int count;
				while ((count = in.read(data)) >= 0) {
					fout.write(data, 0, count);
				}
				fout.flush();
				fout.close();
				// The rename happens only after the whole body is written. An interrupted download
				// leaves just the .part file, exists() stays false, and the next call fetches
				// again.
				part.renameTo(cacheFile);
				connection.disconnect();
			}
			FileInputStream fin = new FileInputStream(cacheFile);
			// Decodes the cached bytes with the platform default charset.
			InputStreamReader reader = new InputStreamReader(fin);
			final StringBuilder soapReturn = new StringBuilder();
			// Reads until -1 and appends only the chars actually read, so a short last chunk adds
			// no leftover buffer content.
			while(true) {
				char[] buffer = new char[100000];
				int read = reader.read(buffer);
				if (read == -1)
					break;
				soapReturn.append(buffer, 0, read);
			}

			reader.close();
			result = soapReturn.toString();
		} catch (Exception e) {
			// Logged at info level; the method then returns the empty result.
			Log.i("error", String.valueOf(e.getLocalizedMessage()));
		}
		return result;
	}

	/**
	 *  call webservice without revision support
	 * @param method soap method name
	 * @param parameters soap parameters
	 * @return soap return string
	 */
	protected String call(String method, TreeMap<String, String> parameters) {

		String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xmlString = xmlString + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
		xmlString = xmlString + "<soap12:Body>";
		xmlString = xmlString + "<" + method + " xmlns=\"" + serviceNamespace + "\">";

		// add parameters to soap request
		Iterator<String> keys = parameters.keySet().iterator();
		// A TreeMap iterates in ascending key order, so {b=2, a=1} becomes <a>1</a><b>2</b>.
		// Values are inserted without escaping.
		while(keys.hasNext()) {
			String key = keys.next();
			xmlString = xmlString + "<" + key + ">" + parameters.get(key) + "</" + key + ">";
		}

		xmlString = xmlString + "</" + method + ">";
		xmlString = xmlString + "</soap12:Body>";
		xmlString = xmlString + "</soap12:Envelope>";

		try {
			// open connection
			URL url = new URL(serviceURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Unlike the other two variants, no connect timeout is set here.
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("Content-Length", Integer.toString(xmlString.getBytes("UTF-8").length));
			connection.connect();

			// send xml string
			OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
			wr.write(xmlString, 0, xmlString.length());
			wr.flush();
			wr.close();

			System.out.println("Request sent, reading response ");

			// read result
			InputStreamReader reader = new InputStreamReader(connection.getInputStream());
			final StringBuilder soapReturn = new StringBuilder();
			while(true) {
				char[] buffer = new char[100000];
				int read = reader.read(buffer);
				if (read == -1)
					break;
				soapReturn.append(buffer, 0, read);
			}

			reader.close();
			connection.disconnect();
			return soapReturn.toString();

		} catch (Exception e) {

		}
		// Failures are swallowed without logging, so callers cannot tell an error from an empty
		// response.
		return "";
	}

	/**
	 * call webservice without revison support
	 * @param method soap method name
	 * @param content soap content
	 * @return soap result
	 */
	protected String call(String method, String content) {

		String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xmlString = xmlString + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
		xmlString = xmlString + "<soap12:Body>";
		xmlString = xmlString + "<" + method + " xmlns=\"" + serviceNamespace + "\">";
		xmlString = xmlString + content;
		xmlString = xmlString + "</" + method + ">";
		xmlString = xmlString + "</soap12:Body>";
		xmlString = xmlString + "</soap12:Envelope>";

		try {
			// open connection
			URL url = new URL(serviceURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Same request steps as the cached variant, but the response is never written to disk,
			// so every call goes to the network.
			connection.setConnectTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("Content-Length", Integer.toString(xmlString.getBytes("UTF-8").length));
			connection.connect();

			// send xml string
			OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
			wr.write(xmlString, 0, xmlString.length());
			wr.flush();
			wr.close();

			System.out.println("Request sent, reading response ");

			// read result
			InputStreamReader reader = new InputStreamReader(connection.getInputStream());
			final StringBuilder soapReturn = new StringBuilder();
			while(true) {
				char[] buffer = new char[100000];
				int read = reader.read(buffer);
				if (read == -1)
					break;
				soapReturn.append(buffer, 0, read);
			}

			reader.close();
			connection.disconnect();
			return soapReturn.toString();

		} catch (Exception e) {
			// Unlike the map variant, failures are logged here at error level before "" is
			// returned.
			Log.e("WebServiceException", String.valueOf(e.getLocalizedMessage()));
		}
		return "";
	}
}
