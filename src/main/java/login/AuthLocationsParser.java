/*
 * Turns a GetLocations XML response into AuthLocation objects with a pull parser. Start tags
 * create the result list, a location or a property. Text goes to the field named by the current
 * open tag, and end tags attach a property to its location and a location to the result. Any
 * exception stops parsing, and parse returns whatever result holds at that point.
 */
package login;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AuthLocationsParser {

    /**
     * Not reset between calls, so a second parse on the same instance returns the earlier list
     * unless a GetLocationsResult tag replaces it.
     */
    public ArrayList<AuthLocation> result = null;

    public ArrayList<AuthLocation> parse(String xmlStr){
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            parser.setInput(new StringReader(xmlStr));
            int event = parser.getEventType();
            AuthLocation location = null;
            AuthProperty property = null;
            // Selects which field receives text; starting empty means text before the first tag
            // matches nothing.
            String currentTag = "";

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        currentTag = parser.getName();
                        if (currentTag.equalsIgnoreCase("GetLocationsResult")) {
                            result = new ArrayList<AuthLocation>();
                        } else if (currentTag.equalsIgnoreCase("AuthLocation")) {
                            location = new AuthLocation();
                        } else if (currentTag.equalsIgnoreCase("AuthProperty")) {
                            property = new AuthProperty();
                        }
                        break;
                    case XmlPullParser.TEXT:
                    {
                        String text = parser.getText();
                        if (currentTag.equalsIgnoreCase("UID")) {
                            // UUID.fromString and Integer.parseInt throw on malformed text, which
                            // ends the whole parse through the outer catch.
                            location.uid = UUID.fromString(text);
                        } else if (currentTag.equalsIgnoreCase("LocationID")) {
                            location.locationID = Integer.parseInt(text);
                        } else if (currentTag.equalsIgnoreCase("Name")) {
                            location.name = text;
                        } else if (currentTag.equalsIgnoreCase("Key")) {
                            property.key = text;
                        } else if (currentTag.equalsIgnoreCase("Value")) {
                            property.value = text;
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                        currentTag = parser.getName();
                        if (currentTag.equalsIgnoreCase("AuthLocation")) {
                            if( location != null) {
                                result.add(location);
                                location =  null;
                            }
                        }
                        else if (currentTag.equalsIgnoreCase("AuthProperty")) {
                            if( property != null) {
                                // The property goes to whichever location is open at that moment,
                                // so AuthProperty elements must sit inside an AuthLocation.
                                location.properties.add(property);
                            }
                        }
                        // Text after a closing tag, such as indentation, belongs to no field.
                        currentTag = "";
                        break;
                }

                event = parser.next();
            }

        } catch (Exception e) {
        }

        // Null when no GetLocationsResult tag was reached, for example on empty or unparsable
        // input.
        return result;
    }




}
