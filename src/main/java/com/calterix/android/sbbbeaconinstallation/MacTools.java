/*
 * Builds a colon-separated MAC address string from a beacon's major, minor and UUID, and reads a
 * proximity UUID out of a raw scan record. For one fixed UUID the address starts with a constant
 * prefix. For any other UUID, its first two character pairs lead the address.
 */
package com.calterix.android.sbbbeaconinstallation;

public class MacTools {
    private static final String GENERIC_UUID_FORMAT = "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x";

    /**
     * Parts are uppercase hex pairs. In the fixed-UUID case, the address is "34:0D:17", then
     * major, then the high and low bytes of minor. Major 5 with minor 4660 gives
     * "34:0D:17:05:12:34", and a major above 255 prints more than two digits. In the other case,
     * major is split into bytes as well, so 513 gives "02:01".
     */
    public static String getMacAdress(int major, int minor, String uuid) {
        if (isCalterixLocatorNode(uuid)) {
            String b0 = "34";
            String b1 = "0D";
            String b2 = "17";

            int b4 = (minor / 256) & 0xFF;
            int b5 = minor & 0xFF;

            String mac = b0 + ":" + b1 + ":" + b2 + ":";
            mac += String.format("%02X", major);
            mac += ":";
            mac += String.format("%02X", b4);
            mac += ":";
            mac += String.format("%02X", b5);

            return mac;

        } else {
            String b0 = uuid.substring(0, 2);
            String b1 = uuid.substring(2, 4);

            int b2 = (major / 256) & 0xFF;
            int b3 = major & 0xFF;

            int b4 = (minor / 256) & 0xFF;
            int b5 = minor & 0xFF;

            String mac = b0 + ":" + b1 + ":";
            mac += String.format("%02X", b2);
            mac += ":";
            mac += String.format("%02X", b3);
            mac += ":";
            mac += String.format("%02X", b4);
            mac += ":";
            mac += String.format("%02X", b5);

            return mac;
        }
    }

    private static boolean isCalterixLocatorNode(String uuid) {
        if (uuid.equalsIgnoreCase("3DCDD6CF-971C-4A91-AD1C-1013B398EC99"))
            return true;
        else
            return false;
    }

    /**
     * Formats bytes 9 to 24 as lowercase hex in 8-4-4-4-12 groups, so the record must hold at
     * least 25 bytes. The fixed-UUID check ignores case, so this output still matches it.
     */
    public static String getUUID(byte[] scanRecord) {
        // convert the whole proximity uid into a 32 characters long hex-string uid
        String uuid = String.format(GENERIC_UUID_FORMAT,
                (0xFF & scanRecord[9]), (0xFF & scanRecord[10]),
                (0xFF & scanRecord[11]), (0xFF & scanRecord[12]),
                (0xFF & scanRecord[13]), (0xFF & scanRecord[14]),
                (0xFF & scanRecord[15]), (0xFF & scanRecord[16]),
                (0xFF & scanRecord[17]), (0xFF & scanRecord[18]),
                (0xFF & scanRecord[19]), (0xFF & scanRecord[20]),
                (0xFF & scanRecord[21]), (0xFF & scanRecord[22]),
                (0xFF & scanRecord[23]), (0xFF & scanRecord[24]));

        return uuid;
    }
}
