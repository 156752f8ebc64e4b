/*
 * One pending change parsed from the GetUpdateJobs reply. Key and Value give the property to set,
 * Major, Minor and beaconUID name the target beacon, and the GUID is sent back when the job is
 * confirmed.
 */
package android.calterix.com.beaconmanagementlibrary;

import java.util.UUID;

/**
 * Class to have the data of an update job.
 */

public class UpdateJob {
    private UUID GUID;
    private String Key, Value;

    /**
     * These ints default to 0, so a job without Major or Minor elements is grouped under "0:0".
     */
    private int Major, Minor;

    private String beaconUID;

    public String getBeaconUID() {
        return beaconUID;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(final String key) {
        Key = key;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(final String value) {
        Value = value;
    }

    public UUID getGUID() {
        return GUID;
    }

    public void setGUID(final UUID GUID) {
        this.GUID = GUID;
    }

    public int getMajor() {
        return Major;
    }

    public void setMajor(final int major) {
        Major = major;
    }

    public int getMinor() {
        return Minor;
    }

    public void setMinor(final int minor) {
        Minor = minor;
    }

    public void setBeaconUID(final String beaconUID) {
        this.beaconUID = beaconUID;
    }
}
