/*
 * Orders authentication locations by ascending numeric locationID.
 */
package login;

import java.util.Comparator;

public class AuthLocationComparator implements Comparator<AuthLocation> {
    @Override
    public int compare(AuthLocation location1, AuthLocation location2) {
        return ((Integer) location1.locationID).compareTo((Integer) location2.locationID);
    }
}
