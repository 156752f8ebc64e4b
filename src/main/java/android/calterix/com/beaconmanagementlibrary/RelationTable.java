package android.calterix.com.beaconmanagementlibrary;

import java.util.HashMap;

/**
 * This class holds the relationtable. It consist of a hashmap,
 * where the key is the uniqueId of the eddystoneBeacons. The value of the hashmap consists of the
 * major and minor of the iBeacons seperated by a colon. A valid iBeacon entry is f.ex. 0:1.
 */
public class RelationTable {
    /**
     * Created eagerly; all callers share this one instance and its map.
     */
    private static RelationTable ourInstance = new RelationTable();

    public static RelationTable getInstance() {
        return ourInstance;
    }

    // key is the uniqueId of the eddystoneBeacon. The value is major:minor
    private HashMap<String, String> iBeaconList = new HashMap<>();

    /**
     * Returns the live map, so entries that callers add are seen by later update calls.
     */
    public HashMap<String, String> getiBeaconList() {
        return iBeaconList;
    }

    /**
     * Replaces the map reference; update reads the current one at each lookup.
     */
    public void setiBeaconList(HashMap<String, String> iBeaconList) {
        this.iBeaconList = iBeaconList;
    }
}
