package login;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The class represents an authentication location.
 */
public class AuthLocation {
    public UUID uid;
    public int locationID;
    public String name;
    public ArrayList<AuthProperty> properties;

    /**
     * properties is never null after construction, so the parser can add to it directly.
     */
    public AuthLocation() {
        properties = new ArrayList<AuthProperty>();
    }
    /**
     * @return A human understandable representation of the authentication location.
     */
    @Override
    public String toString() {
        // The id goes through ToLength with 6 before the name.
        return StringTools.ToLength(locationID, 6) + " - " + name;
    }

}
