/*
 * Holds one key and value pair parsed for an authentication location.
 */
package login;

public class AuthProperty {
    public String key;
    public String value;

    public AuthProperty() {
    }
}
