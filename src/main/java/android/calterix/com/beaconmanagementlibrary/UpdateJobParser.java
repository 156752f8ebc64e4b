package android.calterix.com.beaconmanagementlibrary;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser class to parse the updateJobs after the soap result.
 */
public class UpdateJobParser {

    /**
     * Parses the soap result and groups the jobs by "major:minor" and by beacon uniqueId.
     */
    public static HashMap<String, ArrayList<UpdateJob>> parse(final String xmlFeed) {
        // All jobs are collected first and grouped by key after parsing.
        ArrayList<UpdateJob> jobs = new ArrayList<UpdateJob>();
        UpdateJob jobItem = null;

        // Name of the element most recently opened, cleared when an element closes; text is
        // assigned to a field by this name.
        String tag = "";

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // A null feed makes StringReader throw, which the catch below turns into an empty
            // result.
            parser.setInput(new StringReader(xmlFeed));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    tag = parser.getName();
                    // Element names are compared ignoring case throughout.
                    if (tag.equalsIgnoreCase("BeaconUpdateJob")) {
                        jobItem = new UpdateJob();
                        jobs.add(jobItem);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tag = parser.getName();
                    if (tag.equalsIgnoreCase("BeaconUpdateJob")) {
                        // Text read after a job closes is ignored until the next BeaconUpdateJob
                        // opens.
                        jobItem = null;
                    }
                    // Text after a closing tag, such as indentation, belongs to no field.
                    tag = "";
                    break;
                case XmlPullParser.TEXT:
                    String text = parser.getText();
                    if (jobItem != null) {
                        if (tag.equalsIgnoreCase("UID")) {
                            // UUID.fromString and Integer.parseInt throw on malformed text, which
                            // ends parsing at that point.
                            jobItem.setGUID(UUID.fromString(text));
                        } else if (tag.equalsIgnoreCase("Major")) {
                            jobItem.setMajor(Integer.parseInt(text));
                        } else if (tag.equalsIgnoreCase("Minor")) {
                            jobItem.setMinor(Integer.parseInt(text));
                        } else if (tag.equalsIgnoreCase("Key")) {
                            jobItem.setKey(text);
                        } else if (tag.equalsIgnoreCase("Value")) {
                            jobItem.setValue(text);
                        } else if (tag.equalsIgnoreCase("BeaconUID")) {
                            jobItem.setBeaconUID(text);
                        }
                    }
                    break;
                default:
                    break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            // Errors are logged and swallowed; jobs read before the failure are still grouped and
            // returned, possibly with some fields unset.
            Log.d("ERROR", e.toString());
        }

        // Sort the jobs after their beacon
        HashMap<String, ArrayList<UpdateJob>> resultJobs = new HashMap<>();
        // Each job goes into two lists: one under "major:minor" (major 3, minor 7 gives "3:7") and
        // one under its beacon unique id. Both lists hold the same object.
        for (UpdateJob tmpJob : jobs) {
            // get the major and minor
            String majorMinor = tmpJob.getMajor() + ":" + tmpJob.getMinor();

            // check if entry already exists
            if (resultJobs.containsKey(majorMinor)) {
                resultJobs.get(majorMinor).add(tmpJob);
            } else {
                // create entry
                ArrayList<UpdateJob> newJobs = new ArrayList<UpdateJob>();
                newJobs.add(tmpJob);
                resultJobs.put(majorMinor, newJobs);
            }

            // also add the uniqueId
            String uniqueId = tmpJob.getBeaconUID();

            // check if entry already exists
            if (resultJobs.containsKey(uniqueId)) {
                resultJobs.get(uniqueId).add(tmpJob);
            } else {
                // create entry
                ArrayList<UpdateJob> newJobs = new ArrayList<UpdateJob>();
                newJobs.add(tmpJob);
                resultJobs.put(uniqueId, newJobs);
            }
        }

        return resultJobs;
    }
}
