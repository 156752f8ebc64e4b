/*
 * Wraps a method call in a SOAP 1.2 envelope, posts it over HTTP to serviceURL and returns the raw
 * response text. Both call overloads build the same envelope and body around an element named
 * after the method, qualified with the namespace given at construction. One fills that element
 * from a key-value map; the other inserts a ready-made fragment. renameServiceUrl replaces the
 * target for later calls. Any exception during the exchange is caught, and the call then returns
 * an empty string.
 */
package android.calterix.com.beaconmanagementlibrary;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.TreeMap;

/*
 * Base class for SOAP 1.2 calls to a web service
 */
public class BaseWebServiceBeacon
{
	/**
	 * Read buffer kept across calls and used only by the map overload; the string overload
	 * allocates its own. Each read fills at most 100000 chars, and only the count actually read is
	 * appended.
	 */
	private char[] chars = new char[100000];
	
	private final String serviceNamespace;
	/**
	 * Read fresh by every call, so a rename takes effect on the next request.
	 */
	protected String serviceURL;
	
    public BaseWebServiceBeacon(String url, String namespace)
    {
        serviceURL = url;
        serviceNamespace = namespace;
    }
    
    public void renameServiceUrl(String serviceUrl)
    {
    	serviceURL = serviceUrl;
    }
    
    /**
     * Returns the response body, or an empty string if building the URL, connecting, writing or
     * reading throws.
     */
    protected String call(String methodName, TreeMap<String, String> values) {
    	
        
        
        String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
                + "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
        
        soap += "<soap12:Body>";
        soap += "<" + methodName + " xmlns=\"" + serviceNamespace + "\">";
        
        // A TreeMap yields its keys in ascending order, so child elements come out sorted by name:
        // {b=2, a=1} becomes <a>1</a><b>2</b>. Values are concatenated exactly as given.
        Iterator it = values.keySet().iterator();
        while(it.hasNext())
        {
            String key = (String)it.next();
            String value = values.get(key);
            
            soap += "<" + key + ">" + value + "</" + key + ">";
        }
        soap += "</" + methodName +">";
        soap += "</soap12:Body>";
        soap += "</soap12:Envelope>";
        
        try 
        {
            URL url = new URL(serviceURL);
            
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type","text/xml; charset=utf-8");
            // The length counts UTF-8 bytes, not chars. A value containing "ä" adds one char but
            // two bytes, so soap.length() would be one short.
            connection.setRequestProperty("Content-Length", Integer.toString(soap.getBytes("UTF-8").length));
            
            // HttpURLConnection rejects request properties once connected, so all headers have to
            // be set above this point.
            connection.connect();
            
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            writer.write(soap,0, soap.length());
            writer.flush();
            // The body is fully written and closed before getInputStream, which then waits for the
            // server's reply.
            writer.close();
            
            System.out.println("Request sent, reading response ");
            InputStreamReader reader = new InputStreamReader(connection.getInputStream());
            
            StringBuilder result = new StringBuilder();
            int numberOfBytes = 0;
            // read returns -1 at end of stream. Otherwise it returns the number of chars filled,
            // and only that many are appended.
            while((numberOfBytes = reader.read(chars)) != -1)
            {
                result.append(chars, 0, numberOfBytes);
            }
            
            reader.close();
            connection.disconnect();
            
            return result.toString();
        }
        catch(Exception e)
        {
            
        }
        
        // Reached only after an exception was caught above.
        return "";
    }
    
    /**
     * content goes between the method tags verbatim, so the caller supplies the child elements as
     * XML text.
     */
    protected String call(String methodName, String content)
    {
    	String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
                + "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
        
        soap += "<soap12:Body>";
        soap += "<" + methodName + " xmlns=\"" + serviceNamespace + "\">";
        
        soap += content;
        
        soap += "</" + methodName +">";
        soap += "</soap12:Body>";
        soap += "</soap12:Envelope>";
        
        try 
        {
            URL url = new URL(serviceURL);
            
            char[] buffer = new char[100000];
            
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            // Only this overload sets a 5000 ms connect timeout; the map overload keeps the
            // connection's default.
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type","text/xml; charset=utf-8");
            connection.setRequestProperty("Content-Length", Integer.toString(soap.getBytes("UTF-8").length));
            
            connection.connect();
            
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            writer.write(soap,0, soap.length());
            writer.flush();
            writer.close();
            
            System.out.println("Request sent, reading response ");
            InputStreamReader reader = new InputStreamReader(connection.getInputStream());
            
            StringBuilder result = new StringBuilder();
            int numberOfBytes = 0;
            while((numberOfBytes = reader.read(buffer)) != -1)
            {
                result.append(buffer, 0, numberOfBytes);
            }
            
            reader.close();
            connection.disconnect();
            
            return result.toString();
        }
        catch(Exception e)
        {
            
        }
        
        return "";
    }
}
