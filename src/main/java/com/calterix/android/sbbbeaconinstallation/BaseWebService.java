/*
 * Sends blocking HTTP requests and returns the whole response body as one string. post issues a
 * POST with an XML content type and no body, collecting the reply in chunks. get issues a GET over
 * an HTTPS connection and joins the reply lines. Both set only a 5 second connect timeout and turn
 * any exception into an empty string, so callers cannot tell a failure from an empty reply.
 */
package com.calterix.android.sbbbeaconinstallation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class BaseWebService {
    private char[] chars = new char[100000];

    protected String post(String url) {
        try {
            URL putUrl = new URL(url);

            char[] result = new char[100000];

            HttpURLConnection connection = (HttpURLConnection) putUrl.openConnection();

            connection.setConnectTimeout(5000);

            connection.setRequestMethod("POST");

            connection.setDoOutput(true);
            connection.setDoInput(true);


            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.connect();

            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
            out.flush();
            out.close();

            System.out.println("Request sent, reading response ");

            InputStreamReader in = new InputStreamReader(connection.getInputStream());

            StringBuilder content = new StringBuilder();

            while (true) {
                // Reads up to 100000 chars per pass and appends only the count actually read; a
                // negative count marks the end of the stream.
                int rsz = in.read(result);
                if (rsz < 0)
                    break;
                content.append(result, 0, rsz);
            }
            in.close();
            connection.disconnect();

            return content.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    protected String get(String url)
    {
        try
        {
            URL getUrl = new URL(url);
            // The cast needs an https URL; any other scheme fails here and ends in the
            // empty-string return.
            HttpsURLConnection con = (HttpsURLConnection) getUrl.openConnection();

            con.setConnectTimeout(5000);

            con.setRequestMethod("GET");


            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            // readLine strips line terminators, so a reply "a\nb" comes back as "ab".
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            return response.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }
}
