/*
 * Talks to the tracking web service through BaseWebService GET requests. postBeaconInstall packs
 * installation data into URL query parameters and treats a reply that contains "uploadOK" as
 * success. getActiveTags reads a JSON array of tag ID strings. Both calls block, and
 * BeaconInstallationThread and ActiveTagsThread run them off the main thread.
 */
package com.calterix.android.sbbbeaconinstallation;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class InstallationWebService {

    private static String serviceURL = "https://tracking.webservices.example";

    private static String serviceNamespace = "http://app-service.example/";

    private String leftID = "";
    private String rightID = "";
    private String place = "";
    private String fzType = "";
    private String ihType = "";
    private String comment = "";

    public boolean postBeaconInstall(String tagLeft, String tagRight, String place, String fahrzeugNR, String fzType, String ihType, String comment) {
        String request = "";

        this.leftID = tagLeft;
        this.rightID = tagRight;
        this.place = place;
        this.fzType = fzType;
        this.ihType = ihType;
        this.comment = comment;

        if (fzType == null)
            fzType = "";

        if (ihType == null)
            ihType = "";

        if (comment == null)
            comment = "";

        // fahrzeugNR gets no null check; encodeParam would send a null as the text "null".
        request = serviceURL + "/api/BeaconInstallController/UWB?apikey=YOUR_API_KEY&uwbLeftID=" + encodeParam(tagLeft) + "&uwbRightID=" + encodeParam(tagRight) + "&place=" + encodeParam(place) + "&fahrzeugNR=" + encodeParam(fahrzeugNR) + "&fzType=" + encodeParam(fzType) + "&ihType=" + encodeParam(ihType) + "&comment=" + encodeParam(comment);

        request = request.replace("\n", "%0D%0A");
        request = request.replace(" ", "%20");

        BaseWebService webService = new BaseWebService();

        String response = webService.get(request);

        // Any body containing this substring counts as success. The empty string returned for a
        // failed request yields false.
        if (response.contains("uploadOK"))
            return true;
        else
            return false;
    }

    /**
     * URLEncoder gives "+" for a space and "%0A" for a newline, and these become "%20" and
     * "%0D%0A". For example, "a b\n" turns into "a%20b%0D%0A".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20").replace("%0A", "%0D%0A");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Returns null rather than an empty list when the request fails or the server lists no tags.
     */
    public List<String> getActiveTags() {
        BaseWebService webService = new BaseWebService();
        List<String> activeTags = parseTags(webService.get(serviceURL + "/api/BeaconInstallController/ActiveTags?apikey=YOUR_API_KEY"));

        if (activeTags != null && activeTags.size() > 0)
            return activeTags;
        else
            return null;
    }

    /**
     * A failed request gives "", which JSONArray rejects. A non-string element makes the cast
     * throw. Both are caught, so the whole result is null.
     */
    private List<String> parseTags(String jsonLine) {
        List<String> activeTags = new ArrayList<>();

        try {
            // parse the response as a JSON array of tag IDs
            if (jsonLine != null) {
                JSONArray jsonArray = new JSONArray(jsonLine);

                for (int i = 0; i < jsonArray.length(); i++) {
                    String tagID = (String) jsonArray.get(i);

                    activeTags.add(tagID);

                    Log.i("jsonObject", tagID);
                }
            }

            if (activeTags.size() > 0)
                return activeTags;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
