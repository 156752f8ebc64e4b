package login;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

/**
 * SOAP 1.2 client: each call builds the envelope by string concatenation and posts it to
 * serviceURL.
 */
public class AuthenticationWebService {

    protected String serviceURL = "https://auth.vendor.example/LocationServices.asmx";

    private final String serviceNamespace = "http://auth.vendor.example";
    public AuthenticationWebService() {
    }
    /**
     * The new URL applies to every later call.
     */
    public void renameServiceUrl(String newUrl) {
        serviceURL = newUrl;
    }

    /**
     * Performs xml over soap12 webservice request.
     * @param name name of the service
     * @param pm parameter names and values
     * @return xml answer from server.
     */
    protected String call(String name, TreeMap<String, String> pm) {

            String tagOpen = "<";
            String tagClose = "</";

            String ret = "";

            // build soap envelope
            String se = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            se+= "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
            se+=tagOpen+"soap12:Body>";
            se+=tagOpen+name+" xmlns=\""+ serviceNamespace +"\">";
            // TreeMap yields keys in ascending order, so parameter elements are emitted
            // alphabetically. Values are inserted unescaped, so callers must escape them.
            Set<String> keys = pm.keySet();
            for(String key : keys) {
                se+=tagOpen+key+">";
                se+=pm.get(key);
                se+=tagClose+key+">";
            }
            se+= tagClose+name+">";

            se+= tagClose+"soap12:Body>";
            se+= tagClose+"soap12:Envelope>";

            // Any failure yields an empty string, including a malformed URL, a refused connection
            // or an HTTP error status, where getInputStream throws.
            try {
            URL url = new URL(serviceURL);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty( "Content-Type", "text/xml; charset=utf-8" );
            connection.setRequestProperty( "Content-Length", Integer.toString( se.getBytes("UTF-8").length ));
            connection.connect();

            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            out.write(se, 0, se.length());
            out.flush();
            out.close();

            System.out.println("Request sent, reading response ");
            InputStreamReader reader = new InputStreamReader(connection.getInputStream());
            StringBuilder sb = new StringBuilder();

            // Reads until end of stream. The request is written in UTF-8, as declared; the response
            // is read in the reader's default charset.
            while (true) {
                char[] buf = new char[100000];
                int readed = reader.read(buf);
                if (readed == -1)
                    break;
                sb.append(buf, 0, readed);
            }
            reader.close();
            connection.disconnect();
                ret = sb.toString();
            } catch (Exception e) {
                ret = "";
            }
            return ret;
    }
    /**
     * Performs xml over soap12 webservice request.
     * @param name name of the service
     * @param pq parameters as xml
     * @return xml answer from server.
     */
    protected String call(String name, String pq) {

        String tagOpen = "<";
        String tagClose = "</";

        String ret = "";

        // build soap envelope
        String se = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        se+= "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
        se+=tagOpen+"soap12:Body>";
        se+=tagOpen+name+" xmlns=\""+ serviceNamespace +"\">";
        // pq is raw XML placed between the method tags, so its values must already be escaped.
        se += pq;

        se+= tagClose+name+">";

        se+= tagClose+"soap12:Body>";
        se+= tagClose+"soap12:Envelope>";

        try {


            URL url = new URL(serviceURL);

            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            // Only connecting is limited, to 10 000 ms. No read timeout is set.
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty( "Content-Type", "text/xml; charset=utf-8" );
            // Byte length in UTF-8, not character count: "ä" counts 2.
            connection.setRequestProperty( "Content-Length", Integer.toString( se.getBytes("UTF-8").length));
            connection.connect();

            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            out.write(se, 0, se.length());
            out.flush();
            out.close();

            System.out.println("Request sent, reading response ");
            InputStreamReader reader = new InputStreamReader(connection.getInputStream());
            StringBuilder sb = new StringBuilder();

            while (true) {
                char[] buf = new char[100000];
                int readed = reader.read(buf);
                if (readed == -1)
                    break;
                sb.append(buf, 0, readed);
            }
            reader.close();

            connection.disconnect();

            ret = sb.toString();

        } catch (Exception e) {
            ret = "";
        }
        return ret;
    }


    /**
     * Gets all authentication locations from the server where the user with the given role
     * can use the application.
     *
     * @param userName user name
     * @param password password
     * @param role role of the user
     * @return the locations, null by exceptions
     */
    public ArrayList<AuthLocation> getLocations(String userName, String password, String role) {
        ArrayList<AuthLocation>  locations = null;
        try {

        // Values are trimmed and escaped. A null argument throws, and the method then returns
        // null.
        String pq = "<userName>" + escapeXml(userName.trim()) + "</userName><password>" + escapeXml(password.trim()) + "</password><role>" + escapeXml(role.trim()) + "</role>";

        String response = call("GetLocations", pq);
        // A failed call gives "", and parse then returns null. Null therefore covers both errors
        // and an unreachable service.
        locations = new AuthLocationsParser().parse(response);

        } catch (Exception e) {
            locations = null;
        }
        return locations;
    }

    // Escapes xml special characters in a parameter value.
    private static String escapeXml(String value) {
        // "&" is replaced first so the entities added by later replacements are not escaped again:
        // "<" becomes "&lt;", not "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }


}
