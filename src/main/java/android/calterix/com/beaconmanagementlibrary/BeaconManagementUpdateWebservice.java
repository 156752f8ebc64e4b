/*
 * Builds XML parameter fragments and sends each one through the base class's call method for three
 * remote operations: reporting scanned beacons, fetching pending update jobs for a location, and
 * confirming finished jobs. update walks the device map and writes one BeaconUpdate entry for each
 * iBeacon. It also writes one for each Eddystone device, but only when the shared RelationTable
 * maps its unique id to a "major:minor" pair. getUpdateJobs hands the reply to UpdateJobParser,
 * and setUpdateJobSuccess sends back the GUIDs of handled jobs. The API key sits in a static
 * field, so every instance uses the last key given to the one-argument constructor.
 */
package android.calterix.com.beaconmanagementlibrary;

import com.kontakt.sdk.android.ble.device.EddystoneDevice;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IEddystoneDevice;
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * WebService Class to use for the BeaconManagement.
 */
public class BeaconManagementUpdateWebservice extends BaseWebServiceBeacon {

    /**
     * Default endpoint used by the no-argument and the key constructor; the two-argument
     * constructor bypasses it.
     */
    private static final String SERICEURL =
            "https://beacons.webservices.calterix.com/Services.asmx";
    /**
     * Namespace paired with the default endpoint when it is passed to the base class.
     */
    private static final String NAMESPACE = "http://beacons.webservices.calterix.com";
    /**
     * Sent as appName by update and setUpdateJobSuccess; getUpdateJobs does not send it.
     */
    private static final String APPNAME = "BEACONMANAGEMENT";
    /**
     * Static and shared across instances: a key set through one instance applies to all of them.
     * It stays empty, and an empty apiKey element is sent, until the key constructor runs.
     */
    private static String publicApiKey = "";

    // Parameter
    private static final String UNIQUEID = "UNIQUEID", FIRMWAREVERSION = "FIRMWAREVERSION",
            MAC = "MAC", NAME = "NAME", PROXIMITYUUID = "PROXIMITYUUID", PROXIMITY = "PROXIMITY",
            BATTERY = "BATTERY", DISTANCE = "DISTANCE", RSSI = "RSSI", TS = "TS",
            TXPOWER = "TXPOWER", PASSWORD = "PASSWORD", PROFILE = "PROFILE", INSTANCEID
            = "INSTANCEID", URL = "URL";

    /**
     * Escapes a value for use as XML element content.
     * @param value The value to write.
     * @return The escaped text representation of the value.
     */
    private static String xmlEscape(final Object value) {
        // Ampersand is replaced first so the entities added by later replacements are not escaped
        // again; "<" becomes "&lt;", not "&amp;lt;". String.valueOf turns null into the text
        // "null".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Constructor sets the service URL and the namespace directly
     * @param serviceUrl URL of the service to use.
     * @param namespace Namespace of the service.
     */
    public BeaconManagementUpdateWebservice(final String serviceUrl, final String namespace) {
        // Leaves publicApiKey untouched, so requests carry whatever key an earlier instance set.
        super(serviceUrl, namespace);
    }

    /**
     * Constructor
     */
    public BeaconManagementUpdateWebservice() {
        // Does not reset publicApiKey; a key stored by another instance stays in use.
        super(SERICEURL, NAMESPACE);
    }

    /**
     * Constructor. Needs the public api key.
     * @param pPublicApiKey To use for the sending to the server.
     */
    public BeaconManagementUpdateWebservice(final String pPublicApiKey) {
        // Overwrites the static key for every instance, including ones created earlier.
        super(SERICEURL, NAMESPACE);
        publicApiKey = pPublicApiKey;
    }

    /**
     * This method is used to update beacon information on server side.
     * @param beaconList List of devices to update.
     *                   It may contain different devices with the same uniqueIds.
     * @param locationId The ID of the location to update the beacons at.
     * @param userId The unique userId.
     * @return True if the update was successful, otherwise false.
     */
    public boolean update(final HashMap<String, RemoteBluetoothDevice> beaconList,
            final int locationId, final String userId) {
        // Holds only the parameter elements in the order apiKey, locationID, appName, userID,
        // items; call receives it together with the operation name "Update".
        final StringBuilder sb = new StringBuilder();
        sb.append("<apiKey>" + xmlEscape(publicApiKey) + "</apiKey>");
        // The int is appended as plain digits, so it needs no escaping.
        sb.append("<locationID>" + locationId + "</locationID>");
        sb.append("<appName>" + APPNAME + "</appName>");
        sb.append("<userID>" + xmlEscape(userId) + "</userID>");
        sb.append("<items>");
        // Map keys are ignored and only the values are sent, in HashMap iteration order rather
        // than insertion order. Devices that share a uniqueId under different keys each produce
        // their own entry.
        for (RemoteBluetoothDevice beacon : beaconList.values()) {
            // iBeacons are tested first. Devices that are neither iBeacon nor Eddystone write
            // nothing and are silently left out.
            if (beacon instanceof IBeaconDevice) {
                IBeaconDevice currentBeacon = (IBeaconDevice) beacon;
                sb.append("<BeaconUpdate>");
                // Major and minor come straight from the device as numbers, so they are not
                // escaped.
                sb.append("<Major>" + currentBeacon.getMajor() + "</Major>");
                sb.append("<Minor>" + currentBeacon.getMinor() + "</Minor>");
                sb.append("<Properties>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + UNIQUEID + "</Key>");
                sb.append("<Value>" + xmlEscape(currentBeacon.getUniqueId()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + FIRMWAREVERSION + "</Key>");
                sb.append("<Value>" + xmlEscape(currentBeacon.getFirmwareVersion()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + MAC + "</Key>");
                sb.append("<Value>" + xmlEscape(currentBeacon.getAddress()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + NAME + "</Key>");
                sb.append("<Value>" + xmlEscape(currentBeacon.getName()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + PROXIMITYUUID + "</Key>");
                sb.append("<Value>" + xmlEscape(currentBeacon.getProximityUUID()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + PROXIMITY + "</Key>");
                sb.append("<Value>" + xmlEscape(currentBeacon.getProximity()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + BATTERY + "</Key>");
                // Numeric readings (battery, distance, RSSI, timestamp, TX power) are appended
                // through string concatenation without escaping.
                sb.append("<Value>" + currentBeacon.getBatteryPower() + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + DISTANCE + "</Key>");
                sb.append("<Value>" + currentBeacon.getDistance() + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + RSSI + "</Key>");
                sb.append("<Value>" + currentBeacon.getRssi() + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + TS + "</Key>");
                sb.append("<Value>" + currentBeacon.getTimestamp() + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + TXPOWER + "</Key>");
                sb.append("<Value>" + currentBeacon.getTxPower() + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + PASSWORD + "</Key>");
                sb.append("<Value>" + xmlEscape(currentBeacon.getPassword()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                // Uses the profile text itself as a property key with the value TRUE, so the
                // profile appears once as a flag key and again under PROFILE below.
                sb.append("<Key>" + xmlEscape(currentBeacon.getProfile()) + "</Key>");
                sb.append("<Value>TRUE</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + PROFILE + "</Key>");
                sb.append("<Value>" + xmlEscape(currentBeacon.getProfile()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("</Properties>");
                sb.append("</BeaconUpdate>");
            } else if (beacon instanceof EddystoneDevice) {
                // Eddystone frames carry no major/minor of their own, so they are sent only when
                // they can be tied to an iBeacon.
                IEddystoneDevice currentEddy = (IEddystoneDevice) beacon;
                // extract major and minor from relation table
                String iBeaconMajorMinor = null;
                // Looks up the shared singleton table, which maps an Eddystone unique id to
                // "major:minor", for example "abc" to "0:1".
                if (RelationTable.getInstance().getiBeaconList().containsKey(currentEddy
                        .getUniqueId())) {
                    iBeaconMajorMinor =
                            RelationTable.getInstance().getiBeaconList().get(currentEddy
                                    .getUniqueId());
                }

                // An unmapped Eddystone device is dropped from the request without any error, and
                // the loop moves on to the next device.
                if (iBeaconMajorMinor == null) {
                    // no ibeacon exists with that beacon so do not use that eddy beacon
                    continue;
                }

                // For a table value "12:345" this gives ["12", "345"], which are written as Major
                // 12 and Minor 345.
                final String[] majorMinor = iBeaconMajorMinor.split(":");

                // The Eddystone entry reuses the related iBeacon's major and minor, so both frame
                // types are reported under the same beacon identity.
                sb.append("<BeaconUpdate>");
                // first write the major and minor to connect it with an ibeacon if needed
                sb.append("<Major>" + xmlEscape(majorMinor[0]) + "</Major>");
                sb.append("<Minor>" + xmlEscape(majorMinor[1]) + "</Minor>");

                sb.append("<Properties>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + UNIQUEID + "</Key>");
                sb.append("<Value>" + xmlEscape(currentEddy.getUniqueId()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + NAME + "</Key>");
                sb.append("<Value>" + xmlEscape(currentEddy.getName()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + xmlEscape(currentEddy.getProfile()) + "</Key>");
                sb.append("<Value>TRUE</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + FIRMWAREVERSION + "</Key>");
                sb.append("<Value>" + xmlEscape(currentEddy.getFirmwareVersion()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + MAC + "</Key>");
                sb.append("<Value>" + xmlEscape(currentEddy.getAddress()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                // INSTANCEID and URL are written only for Eddystone devices; the iBeacon branch
                // has no such properties.
                sb.append("<Key>" + INSTANCEID + "</Key>");
                sb.append("<Value>" + xmlEscape(currentEddy.getInstanceId()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + URL + "</Key>");
                sb.append("<Value>" + xmlEscape(currentEddy.getUrl()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + MAC + "</Key>");
                sb.append("<Value>" + xmlEscape(currentEddy.getAddress()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + PROXIMITY + "</Key>");
                sb.append("<Value>" + xmlEscape(currentEddy.getProximity()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + BATTERY + "</Key>");
                sb.append("<Value>" + currentEddy.getBatteryPower() + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + DISTANCE + "</Key>");
                sb.append("<Value>" + currentEddy.getDistance() + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + RSSI + "</Key>");
                sb.append("<Value>" + currentEddy.getRssi() + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + TS + "</Key>");
                sb.append("<Value>" + currentEddy.getTimestamp() + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + TXPOWER + "</Key>");
                sb.append("<Value>" + currentEddy.getTxPower() + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + PASSWORD + "</Key>");
                sb.append("<Value>" + xmlEscape(currentEddy.getPassword()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("<BeaconUpdateProperty>");
                sb.append("<Key>" + PROFILE + "</Key>");
                sb.append("<Value>" + xmlEscape(currentEddy.getProfile()) + "</Value>");
                sb.append("</BeaconUpdateProperty>");
                sb.append("</Properties>");
                sb.append("</BeaconUpdate>");
            }
        }
        // Closes the items list even when no device produced an entry, so an empty map still sends
        // an empty items element.
        sb.append("</items>");
        // The reply is handled as raw text; no XML parsing is done on it.
        String xmlWS = super.call("Update", sb.toString());
        // A null or empty reply counts as failure.
        if (xmlWS == null || xmlWS.length() == 0) {
            return false;
        }
        // Success requires the exact, case-sensitive text ">true<" anywhere in the reply, as in an
        // element whose content is true. A reply with "True" or "false" returns false.
        if (xmlWS.contains(">true<")) {
            return true;
        }

        return false;
    }

    /**
     * This method is used to fetch all update tasks for the beacons with given locationId.
     * @param locationId The ID of the location to fetch all tasks at.
     * @return All tasks.
     */
    public HashMap<String, ArrayList<UpdateJob>> getUpdateJobs(
            final int locationId) {
        // This request sends only the key and the location, with no appName or userID.
        StringBuilder builder = new StringBuilder();
        builder.append("<apiKey>" + xmlEscape(publicApiKey) + "</apiKey>");
        builder.append("<locationID>" + locationId + "</locationID>");
        // The operation name "GetUpdateJobs" selects the remote method; the fragment above
        // supplies its two parameters.
        String soapResult = super.call("GetUpdateJobs", builder.toString());
        // The parser files each job twice, under "major:minor" and under its beacon UID. For
        // example, a job with major 1, minor 2 and UID "x" appears in both the "1:2" and the "x"
        // list. A null or malformed reply yields an empty or partial map, because the parser
        // catches and logs the failure.
        return UpdateJobParser.parse(soapResult);
    }

    /**
     * This method sends to the server the securely executed update tasks.
     * Returns true if successful, otherwise false.
     * @param updateJobs List of all securely executed update tasks.
     * @param locationId The id of location to update the beacon at.
     * @param userId The userId to identify the current user.
     * @return True if the update was successful, otherwise false.
     */
    public boolean setUpdateJobSuccess(final ArrayList<UpdateJob> updateJobs,
            final int locationId, final String userId) {
        // The header elements match those of update; the job list follows them.
        StringBuilder builder = new StringBuilder();
        builder.append("<apiKey>" + xmlEscape(publicApiKey) + "</apiKey>");
        builder.append("<locationID>" + locationId + "</locationID>");
        builder.append("<appName>" + APPNAME + "</appName>");
        builder.append("<userID>" + xmlEscape(userId) + "</userID>");
        builder.append("<jobUIDs>");
        // Each job contributes its GUID in the standard UUID text form. An empty list sends an
        // empty jobUIDs element.
        for (UpdateJob currentJob : updateJobs) {
            builder.append("<guid>" + currentJob.getGUID() + "</guid>");
        }
        builder.append("</jobUIDs>");

        String xmlWS = super.call("SetUpdateJobSuccess", builder.toString());

        // Same result rule as update: a null or empty reply means failure.
        if (xmlWS == null || xmlWS.length() == 0) {
            return false;
        }

        // Only a reply containing ">true<" counts as success.
        if (xmlWS.contains(">true<")) {
            return true;
        }
        return false;
    }
}
